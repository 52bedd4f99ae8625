/*
 * Draws forecast markers on the map from a nested list: each entry of listOverlay is a list of
 * forecasts, and each forecast holds "lon,lat" location strings. drawLayer stops any earlier load,
 * builds a handler on the calling thread and starts a loader thread. The loader walks the lists,
 * skips any location within MAX_DISTANE of one already kept, and posts one DRAW_MARKER message per
 * kept location; the handler then adds that marker to the map. The two threads share the stop,
 * pause and removal flags, the list of kept positions and each forecast's marker list. showChild
 * only relabels the time for the shown position.
 */
package com.cyvoria.lightning.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.cyvoria.lightning.R;
import com.cyvoria.lightning.app.configs.ConfigBroadcast;
import com.cyvoria.lightning.app.configs.MapConstants;
import com.cyvoria.lightning.app.configs.PreferenceConfigs;
import com.cyvoria.lightning.app.model.LayersModel;
import com.cyvoria.lightning.app.prefers.LightningPreferences;
import com.cyvoria.lightning.fragment.MapFrament;
import com.cyvoria.lightning.helper.BitmapContainer;
import com.cyvoria.lightning.helper.DateTimeUtil;
import com.cyvoria.lightning.helper.MapUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class contain info of layer
 *
 */
public class TSForecastLayer extends AnimatesOverlay<ArrayList<LayersModel.Forecast>> implements IDataLayer<ArrayList<LayersModel.Forecast>> {
    private final static String LOG_TAG = TSForecastLayer.class.getSimpleName();
    /**
     * Message code for the messages that each carry one location to draw.
     */
    private final static int DRAW_MARKER = 6564463;
    /**
     * Milliseconds slept between posted markers and between checks while a removal runs.
     */
    private final int SLEEP_TIME = 150;
    /**
     * Raised by removeLayer while it removes markers; the loader waits on it before walking the
     * lists.
     */
    private volatile boolean isRemoveMaker = false;
    private volatile boolean isStopLoadData = false;
    /**
     * Position strings kept in this load. A location matching one exactly, or lying within
     * MAX_DISTANE of one, is skipped.
     */
    private volatile List<String> arrLocDrawted = Collections.synchronizedList(new ArrayList<String>());
    private Thread thLoadData;
    private TextView txtDateTime;
    protected volatile Handler mHandler;
    protected MapFrament mMapFragment;
    private String mTimeStamp;
    /**
     * A finished load broadcasts MSG_DRAW_MARKER_DONE only when this has been set through
     * setSenBroadCastDone.
     */
    private boolean isSenBroadCastDone = false;
    /**
     * Static, so pausing applies to the loader of every instance. While it is set and the load is
     * not stopped, the loader holds in place.
     */
    private static boolean isPause = false;

    public TSForecastLayer(ArrayList<ArrayList<LayersModel.Forecast>> pInitialization, Context pContext,
                           MapFrament pMapFragment) {
        super(pInitialization);
        mMapFragment = pMapFragment;
        txtDateTime = mMapFragment.getTxtDateTime();
        // The timestamp is read once here, and showChild computes every label from it.
        mTimeStamp =  mMapFragment.getMainActivity().getLayersModel().getTimestamp();
        isDataReady = true;
    }

    @Override
    public void updateData(ArrayList<ArrayList<LayersModel.Forecast>> pArr) {
        // Only swaps the reference and does not stop or restart a load in progress; drawLayer is
        // what draws the new data.
        this.listOverlay = pArr;
    }


    @Override
    public void updateData(ArrayList<ArrayList<LayersModel.Forecast>> pArr, boolean isTotal) {}



    /**
     * method get opacity of layer base on option
     *
     * @return value of opacity layer
     */
    public int getOpacity() {
        // get opacity from pre
        int opacityBase = LightningPreferences.getOnOffMode("opacity forecast", PreferenceConfigs.MEDIUM);
        // Starts at the medium value, so an unknown level from preferences also yields
        // MEDIUM_OPACITY.
        int opacityCustome = MapConstants.MEDIUM_OPACITY;

        switch (opacityBase) {
            case PreferenceConfigs.LOW:
                opacityCustome = MapConstants.LOW_OPACITY;
                break;
            case PreferenceConfigs.MEDIUM:
                opacityCustome = MapConstants.MEDIUM_OPACITY;
                break;
            case PreferenceConfigs.HIGH:
                opacityCustome = MapConstants.HIGHT_OPACITY;
                break;
            default:
                break;
        }

        return opacityCustome;
    }

    /**
     * get bitmap for thundery showers
     *
     * @return return bitmap
     */
    public Bitmap getBitmaps() {
        // Decoded from resources on each call; getBitmapAndadjustOpacity caches the adjusted
        // result.
        return MapUtils.getBitMapFromResoure(mMapFragment.getMainActivity(), R.drawable.thundery_showers_icon);
    }

    /**
     * draw layer on map
     */
    @Override
    public void drawLayer() {
        // Stopping the previous load first drops its queued messages and waits for its loader,
        // before the old markers are removed and the new handler replaces the old one.
        stopLoadData();
        // Removal is only needed when the last load kept at least one position.
        if (!arrLocDrawted.isEmpty()) {
            removeLayer();
        }
        mHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message pMessage) {
                // Messages arriving after a stop are ignored, so no marker is added to the map.
                if (isStopLoadData) {
                    return false;
                }

                switch (pMessage.what) {
                    case DRAW_MARKER:
                        LayersModel.Forecast locModel = (LayersModel.Forecast) pMessage.obj;
                        ArrayList<Marker> markerList = locModel.getMarkers();
                        ArrayList<Bitmap> bitmapList = locModel.getBitmaps();
                        String forecastTime = locModel.getTime();
                        // A time containing a star is shown with the stars turned into dashes; any
                        // other time is formatted by getHHmmThundery.
                        if (forecastTime.contains("*")) {
                            forecastTime = forecastTime.replace("*", "-");
                        } else {
                            forecastTime = DateTimeUtil.getHHmmThundery(forecastTime);
                        }

                        int index = pMessage.arg1;
                        // get marker and add to listmarker, at the position of location k itself
                        String[] arrLog = locModel.getLoc().get(index).split(",");
                        // The location string is read back at index k with longitude first and
                        // latitude second, and the formatted forecast time is passed with it.
                        Marker marker = MapUtils.drawMarker(mMapFragment.getMap(),
                                new LatLng(Double.parseDouble(arrLog[1]), Double.parseDouble(arrLog[0])),
                                forecastTime, bitmapList.get(index));
                        // arg1 is the location index k, so the marker is inserted at the same
                        // position as its bitmap. The loader adds to the same list.
                        synchronized (markerList) {
                            markerList.add(index, marker);
                        }
                        // remove the marker if loading was stopped meanwhile
                        if (isStopLoadData) {
                            marker.remove();
                            return false;
                        }
                        break;
                    default:
                        break;
                }

                return true;
            }
        });
        // Cleared only after stopLoadData has joined the old loader and before the new loader
        // starts, since the loader leaves at its first check while the flag is true.
        isStopLoadData = false;

        thLoadData = new Thread(new Runnable() {

            @Override
            public void run() {

                // lock the overlay list while loading markers
                synchronized (listOverlay) {
                    // waiting remove marker
                    while (isRemoveMaker) {
                        Log.e(LOG_TAG, "watting remove marker done !");
                        try {
                            Thread.sleep(SLEEP_TIME);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }

                    // Loops i over the outer list, j over its forecasts and k over each forecast's
                    // locations. Every level checks the stop flag before and after holding on
                    // pause, so a stop breaks out of each level in turn.
                    for (int i = 0; i < listOverlay.size(); i++) {
                        if (isStopLoadData) {
                            break;
                        }
                        // Holds here without sleeping while paused; a stop also ends the wait.
                        while (isPause && !isStopLoadData) {
                        }
                        if (isStopLoadData) {
                            break;
                        }
                        ArrayList<LayersModel.Forecast> arrLoc = listOverlay.get(i);
                        for (int j = 0; j < arrLoc.size(); j++) {
                            if (isStopLoadData) {
                                break;
                            }
                            while (isPause && !isStopLoadData) {
                            }
                            if (isStopLoadData) {
                                break;
                            }
                            LayersModel.Forecast locModel = arrLoc.get(j);
                            ArrayList<String> locList = locModel.getLoc();
                            ArrayList<Marker> markerList = locModel.getMarkers();
                            ArrayList<Bitmap> bitmapList = locModel.getBitmaps();

                            for (int k = 0; k < locList.size(); k++) {
                                if (isStopLoadData) {
                                    break;
                                }
                                while (isPause && !isStopLoadData) {
                                }
                                if (isStopLoadData) {
                                    break;
                                }
                                // Each location adds one placeholder to both lists, whether it is
                                // drawn or not. The bitmap is later inserted at k, ahead of the
                                // placeholder: for k 0, bitmaps [null] become [bm, null], and the
                                // handler's get(0) returns bm. If k 0 was skipped, k 1 turns
                                // [null, null] into [null, bm, null], and get(1) still returns bm.
                                synchronized (markerList) {
                                    markerList.add(null);
                                }
                                bitmapList.add(null);
                                // get location to draw
                                String strLoc = locList.get(k);
                                // check condition draw
                                if (arrLocDrawted.contains(strLoc)) {
                                    continue;
                                }

                                String[] arrLog = strLoc.split(",");
                                boolean isDrawted = true;
                                double lat = Double.parseDouble(arrLog[1]);
                                double log = Double.parseDouble(arrLog[0]);
                                // check 2KM from other marker
                                for (String strTempLoc : new ArrayList<>(arrLocDrawted)) {
                                    if (isStopLoadData) {
                                        break;
                                    }
                                    while (isPause && !isStopLoadData) {
                                    }
                                    if (isStopLoadData) {
                                        break;
                                    }
                                    String[] arrlocTemp = strTempLoc.split(",");
                                    double latTemp = Double.parseDouble(arrlocTemp[1]);
                                    double logTemp = Double.parseDouble(arrlocTemp[0]);
                                    // check distance
                                    float results[] = new float[2];
                                    // results[0] is the distance in metres. At or within
                                    // MAX_DISTANE the new location is dropped, so the first of two
                                    // close locations is the one kept.
                                    Location.distanceBetween(lat, log, latTemp, logTemp, results);
                                    if (results[0] <= MapConstants.MAX_DISTANE) {
                                        isDrawted = false;
                                        break;
                                    }
                                }
                                if (!isDrawted) {
                                    continue;
                                }
                                // Recorded before the message is sent, so later locations in this
                                // load are measured against it.
                                arrLocDrawted.add(strLoc);

                                // draw marker
                                Bitmap bitmap = getBitmapAndadjustOpacity();
                                bitmapList.add(k, bitmap);
                                // The model keeps the last position drawn; the handler reads each
                                // marker's own from locList, as the next location overwrites this.
                                locModel.setLat(lat);
                                locModel.setLog(log);
                                // arg1 carries k, so the handler reads this location and its
                                // bitmap; arg2 carries j.
                                Message msg = mHandler.obtainMessage(DRAW_MARKER);
                                msg.arg1 = k;
                                msg.arg2 = j;
                                msg.obj = locModel;
                                // Check the main activity status
                                if (!isStopLoadData) {
                                    mHandler.sendMessage(msg);
                                } else {
                                    break;
                                }
                                // wait before drawing the next marker
                                try {
                                    // Spaces the posts by SLEEP_TIME milliseconds, so markers
                                    // appear one after another.
                                    Thread.sleep(SLEEP_TIME);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // The done broadcast waits out any pause. It is skipped if the load was
                    // stopped, including a stop that cut the walk short.
                    if (isSenBroadCastDone) {
                        while (isPause && !isStopLoadData) {
                        }
                        if (!isStopLoadData) {
                            mMapFragment.getMainActivity().sendBroadcastMessage(ConfigBroadcast.MSG_DRAW_MARKER_DONE);
                        }
                    }
                }

            }
        });
        thLoadData.start();
    }

    /**
     * remove layer on map
     */
    @Override
    public void removeLayer() {
        Log.i(LOG_TAG, "begin remove marker");
        // The kept positions are cleared so the next load can draw them again; the marker lists
        // themselves are not emptied.
        isRemoveMaker = true;
        arrLocDrawted.clear();
        for (ArrayList<LayersModel.Forecast> forecaseList : listOverlay) {
            for (LayersModel.Forecast forecast : forecaseList) {
                ArrayList<Marker> markerList = forecast.getMarkers();
                for (Marker marker : markerList) {
                    if (marker != null) {
                        marker.remove();
                    }
                }
            }
        }
        isRemoveMaker = false;
        Log.i(LOG_TAG, "end remove marker");
    }

    /**
     * show child of array list
     */
    @Override
    protected void showChild(int pPosOnShow) {
        // Positions count back from the newest entry. With four entries, showing 3 gives pos 0 and
        // mTimeStamp itself, while showing 1 gives pos 2, two DATA_MINUTE_DIFFERENCE steps
        // earlier.
        int pos = listOverlay.size() - 1 - pPosOnShow;
        String strCurrentTime = DateTimeUtil.reformatTimestamp(mTimeStamp, -pos * MapConstants.DATA_MINUTE_DIFFERENCE);
        if (txtDateTime != null) {
            txtDateTime.setText(strCurrentTime);
        } else {
            Log.e(LOG_TAG, "Error txtDateTime null can't update time !");
        }
    }

    /**
     * stop methode draw layer
     */
    @Override
    public void stopLoadData() {
        // Queued draw messages are dropped and the loader is interrupted so it leaves any sleep;
        // the busy waits end through the flag, and the loader is waited for.
        isStopLoadData = true;
        if (mHandler != null) {
            mHandler.removeMessages(DRAW_MARKER);
        }
        if (thLoadData != null) {
            Log.e(LOG_TAG, "Stop Draw layer !");
            try {
                thLoadData.interrupt();
                thLoadData.join();
            } catch (Exception e) {
                if (e != null) {
                    e.printStackTrace();
                }
            }
            // Cleared after the join, so a repeat call only sets the flag and drops messages.
            thLoadData = null;
        }

    }

    public void stopAnimateLayer() {
        super.stopAnimate();
        // Showing the last child puts the label back on mTimeStamp.
        showChild(listOverlay.size() - 1);
    }

    /**
     * method set visible for all markers
     */
    private void visibleLayer() {
        for (ArrayList<LayersModel.Forecast> forecaseList : listOverlay) {
            for (LayersModel.Forecast forecast : forecaseList) {
                if (forecast == null) {
                    continue;
                }
                ArrayList<Marker> markerList = forecast.getMarkers();
                for (Marker marker : markerList) {
                    if (marker != null) {
                        marker.setVisible(true);
                    }
                }
            }
        }
    }

    private Bitmap getBitmapAndadjustOpacity() {
        int opacity = getOpacity();
        // Each opacity gives a distinct cache key, so the icon is adjusted once per opacity level
        // and reused from BitmapContainer after that.
        int cacheIndex = opacity - 33291854;
        Bitmap bitmap;
        if (!BitmapContainer.isContain(cacheIndex)) {
            bitmap = MapUtils.adjustOpacity(getBitmaps(), opacity);
            BitmapContainer.addToCache(cacheIndex, bitmap);
        } else {
            bitmap = BitmapContainer.getBitmapCache(cacheIndex);
        }
        return bitmap;
    }

    /**
     * methode check controler send message done ?
     */
    @Override
    public boolean isSenBroadCastDone() {
        return isSenBroadCastDone;
    }

    /**
     * methode set controler send message done or not?
     */
    @Override
    public void setSenBroadCastDone(boolean pIsSenCastDone) {
        isSenBroadCastDone = pIsSenCastDone;

    }

    /**
     * Reads the static flag shared by all instances.
     */
    public boolean isPause() {
        return isPause;
    }

    public static void setPause(boolean pIsPause) {
        isPause = pIsPause;
    }
}
