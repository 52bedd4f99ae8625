/*
 * Rebuilds the cloud-to-cloud marker layer from the cloud entries of the shared LayersModel.
 * Before the work starts, it decides whether this task should be the one to signal completion. The
 * background step groups and time-sorts the markers and creates or refreshes the layer. The final
 * step either draws the layer or, when flagged with nothing to draw, tells the map fragment that
 * drawing is complete.
 */
package com.cyvoria.lightning.component;

import android.util.Log;

import com.cyvoria.lightning.app.configs.PreferenceConfigs;
import com.cyvoria.lightning.app.model.LayersModel;
import com.cyvoria.lightning.app.model.map.MarkerObject;
import com.cyvoria.lightning.app.prefers.LightningPreferences;
import com.cyvoria.lightning.fragment.MapFrament;
import com.cyvoria.lightning.helper.DateTimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class InitCloudDataTask extends BaseInitMapDataTask<ArrayList<MarkerObject>> {

    private static final String LOG_TAG = InitCloudDataTask.class.getSimpleName();

    protected boolean isTotal;

    public InitCloudDataTask(MapFrament pMapFragment, IDataLayer<ArrayList<MarkerObject>> pLayer, LayersModel pLayersModel, boolean isTotal, boolean isSendBroadCastWhenDone) {
        super(pMapFragment, pLayer, pLayersModel, isSendBroadCastWhenDone);
        this.isTotal = isTotal;
    }

    @Override
    protected void onPreExecute() {
        Log.e(LOG_TAG, "updateData Cloud Begin");
        // The value passed to the constructor is discarded here; the flag is recomputed from the
        // current layer sizes before the superclass step runs.
        isSendBroadCastWhenDone = false;
        LayersModel.Layers layer = mLayerModel.getLayers();
        int forecast = LightningPreferences.getOnOffMode("forecast", PreferenceConfigs.ON);
        if (mMapFragment.isOnMode(forecast)) {
            int forecastSize = 0;
            for (LayersModel.Forecast marker : layer.getForecast()) {
                forecastSize += marker.getLoc().size();
            }

            // With forecast shown, cloud must be at least as large as ground and strictly larger
            // than the total forecast location count: cloud 5, ground 3 and forecast locations 4
            // sets the flag.
            if (layer.getCloud().size() >= layer.getGround().size() && layer.getCloud().size() > forecastSize) {
                isSendBroadCastWhenDone = true;
            }
        } else {
            if (layer.getCloud().size() >= layer.getGround().size()) {
                isSendBroadCastWhenDone = true;
            }
        }

        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.e(LOG_TAG, "updateData Cloud process");

        ArrayList<ArrayList<MarkerObject>> arr = new ArrayList<>();
        // Markers arrive as the groups returned by DateTimeUtil.reorderByCurrentTime, and each
        // group is sorted on its own below.
        arr.addAll(DateTimeUtil.reorderByCurrentTime(mLayerModel.getLayers().getCloud()));

        for (ArrayList<MarkerObject> arrayListMarker : arr) {
            // Each group is put in ascending order of marker time, parsed with a
            // millisecond-precision pattern.
            Collections.sort(arrayListMarker, new Comparator<MarkerObject>() {
                @Override
                public int compare(MarkerObject o1, MarkerObject o2) {
                    Date d1 = DateTimeUtil.convertStringToDate(o1.getTime(), "yyyy-MM-dd HH:mm:ss.SSS");
                    Date d2 = DateTimeUtil.convertStringToDate(o2.getTime(), "yyyy-MM-dd HH:mm:ss.SSS");
                    return d1.compareTo(d2);
                }
            });
        }

        // The first run builds a CloudToCloudLayer; later runs reuse it and pass the new groups
        // and the isTotal setting.
        if (mLayer == null) {
            mLayer = new CloudToCloudLayer(arr, mMapFragment, isTotal);
        } else {
            mLayer.updateData(arr, isTotal);
        }

        return super.doInBackground(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        Log.e(LOG_TAG, "updateData Cloud done");

        // Only a flagged task with an empty cloud list skips drawing and reports completion
        // directly.
        if (isSendBroadCastWhenDone && mLayerModel.getLayers().getCloud().isEmpty()) {
            mMapFragment.onDrawIconToMapCompleted();
        } else {
            mLayer.drawLayer();
        }

        super.onPostExecute(result);
    }
}
