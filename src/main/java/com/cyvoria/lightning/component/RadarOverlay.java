/*
 * A weather radar animation layer. It downloads one image per weather URL in a background task and
 * stamps each image with a time offset from the model timestamp. It then turns the images into
 * hidden ground overlays in reverse URL order. When the weather preference is on, the last frame
 * is shown after loading, and showChild also writes each frame's timestamp into an optional
 * TextView. isDataReady is set to false when a load is rejected or finishes, and back to true only
 * after frames are built while the fragment still has an activity.
 */
package com.cyvoria.lightning.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.cyvoria.lightning.app.configs.MapConstants;
import com.cyvoria.lightning.app.configs.PreferenceConfigs;
import com.cyvoria.lightning.app.configs.RequestConfigs;
import com.cyvoria.lightning.app.model.LayersModel;
import com.cyvoria.lightning.app.model.map.TimestampBitmap;
import com.cyvoria.lightning.app.model.map.TimestampGroundOverlay;
import com.cyvoria.lightning.app.prefers.LightningPreferences;
import com.cyvoria.lightning.fragment.MapFrament;
import com.cyvoria.lightning.helper.BitmapHelper;
import com.cyvoria.lightning.helper.DateTimeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RadarOverlay extends LightningGroundOverlay {
    /**
     * The fragment is held weakly so the pending task does not keep it reachable. The reference
     * starts empty, so get() returns null until a fragment is supplied.
     */
    private WeakReference<MapFrament> weakRefMapFrag = new WeakReference<>(null);
    private TextView date;

    public RadarOverlay(GoogleMap map, ArrayList<TimestampGroundOverlay> list) {
        super(map, list);
    }

    public void updateData(MapFrament mapFrag, LayersModel layersModel) {
        weakRefMapFrag = new WeakReference<>(mapFrag);

        // Loading starts only for a successful model that has weather URLs and a map; otherwise
        // isDataReady is cleared and the existing frames stay as they are.
        if (layersModel != null && layersModel.getErrorCode() == RequestConfigs.RESULT_CODE_SUCCESS && layersModel.getLayers() != null && layersModel.getLayers().getWeather() != null && map != null) {
            AsyncTask<LayersModel, Void, ArrayList<TimestampBitmap>> task = new AsyncTask<LayersModel, Void, ArrayList<TimestampBitmap>>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    MapFrament mapFrag = weakRefMapFrag.get();
                    if (mapFrag != null)
                        mapFrag.showHideProgress(true, 0);
                }

                @Override
                protected ArrayList<TimestampBitmap> doInBackground(LayersModel... params) {
                    LayersModel layersModel = params[0];
                    ArrayList<TimestampBitmap> bitmaps = new ArrayList<>();
                    ArrayList<String> urls = layersModel.getLayers().getWeather();
                    MapFrament mapFrag = weakRefMapFrag.get();
                    // A null result, returned when the fragment or its activity is gone, is
                    // treated like an empty list in onPostExecute and leaves the existing frames
                    // untouched.
                    if (mapFrag == null) {
                        bitmaps = null;
                    } else {
                        Context context = mapFrag.getActivity();
                        if (context == null) {
                            bitmaps = null;
                        } else {
                            Bitmap bm = null;
                            TimestampBitmap tb = null;
                            String timestamp = null;
                            for (int i = 0; i < urls.size(); i++) {
                                bm = BitmapHelper.cropBitmapFromUrl(context, urls.get(i));

                                // The timestamp for URL i is produced by reformatting the model
                                // timestamp with an offset of -i times DATA_MINUTE_DIFFERENCE.
                                // That offset is 0 for the first URL and -2 times the constant for
                                // the third.
                                timestamp = DateTimeUtil.reformatTimestamp(layersModel.getTimestamp(), -i * MapConstants.DATA_MINUTE_DIFFERENCE);
                                tb = new TimestampBitmap(timestamp, bm);
                                bitmaps.add(tb);
                            }
                        }
                    }
                    return bitmaps;
                }

                @Override
                protected void onPostExecute(ArrayList<TimestampBitmap> result) {
                    super.onPostExecute(result);
                    isDataReady = false;
                    MapFrament mapFrag = weakRefMapFrag.get();
                    if (mapFrag != null) {
                        mapFrag.showHideProgress(false, 0);
                        if (result == null || result.isEmpty()) {
                            return;
                        }

                        // Old frames are replaced before the preference check, so new data loads
                        // even while the radar is switched off, but it stays hidden.
                        updateOverlay(result);

                        if (mapFrag != null && mapFrag.getActivity() != null) {
                            boolean isRadarOn = false;
                            if (LightningPreferences.getOnOffMode("weather", PreferenceConfigs.OFF) == PreferenceConfigs.ON)
                                isRadarOn = true;
                            if (isRadarOn) {
                                showLastChild();
                            }

                            isDataReady = true;
                        }
                    }
                }
            };

            task.execute(layersModel);
        } else {
            isDataReady = false;
        }
    }

    public void updateMapFragment(MapFrament mapFrag, GoogleMap map) {
        weakRefMapFrag = new WeakReference<>(mapFrag);
        setMap(map);
    }

    public void stopAnimate(boolean isShow) {
        // Stops the animation and then shows the last frame, if there is one.
        stopAnimate();
        showLastChild();
    }

    /**
     * Synchronized on this overlay; it removes all current frames first and then rebuilds the
     * list.
     */
    private synchronized void updateOverlay(ArrayList<TimestampBitmap> bitmaps) {
        remove();

        if (bitmaps != null && map != null) {
            // Reversing moves the first URL, whose offset is zero, to the end so that
            // showLastChild displays it. With three URLs, the frame order becomes offsets -2, -1
            // and 0 steps.
            Collections.reverse(bitmaps);

            for (TimestampBitmap bitmap : bitmaps) {
                if (bitmap != null) {
                    listOverlay.add(new TimestampGroundOverlay(createListOverlays(bitmap), bitmap.getTimestamp()));
                } else {
                    // A null entry still takes a slot, with a null piece list and timestamp, so
                    // positions stay aligned; the loops in LightningGroundOverlay skip its null
                    // piece list.
                    listOverlay.add(new TimestampGroundOverlay(null, null));
                }
            }
        }
    }

    private List<GroundOverlay> createListOverlays(TimestampBitmap bitmap) {
        Bitmap bm;
        List<GroundOverlay> ret = new ArrayList<>();
        GroundOverlay layer = null;

        if (bitmap.getBitmap() != null) {
            Bitmap oriBitmap = bitmap.getBitmap();
            GroundOverlayOptions goo;

            // The loop covers one cell, index 0. A null cell bitmap adds a null entry, so the list
            // keeps one slot per cell.
            for (int i = 0, length = 1; i < length; i++) {
                bm = BitmapHelper.getCellBitmap(oriBitmap, i);
                if (bm != null) {
                    goo = new GroundOverlayOptions();
                    goo.positionFromBounds(MapConstants.getRadarBound(i));
                    goo.anchor(0, 0);
                    goo.image(BitmapDescriptorFactory.fromBitmap(bm));
                    // Pieces start hidden and take the current opacity, so only showChild reveals
                    // them.
                    goo.visible(false);
                    goo.transparency(MapConstants.getOpacityValue(opacity));
                    layer = map.addGroundOverlay(goo);
                }
                ret.add(layer);
            }

            // The source bitmap is recycled once its cells are cut, so it cannot be used
            // afterwards.
            oriBitmap.recycle();
            return ret;
        }

        return ret;
    }

    public void setDateDisplay(TextView tv) {
        date = tv;
    }

    @Override
    protected void showChild(int position) {
        super.showChild(position);
        TextView tv = date;
        // The label is updated only for an in-range position, and only when a TextView was set
        // through setDateDisplay.
        if (tv != null && position >= 0 && position < listOverlay.size()) {
            TimestampGroundOverlay layer = listOverlay.get(position);
            tv.setText(layer.getTimestamp());
        }
    }

}
