/*
 * Builds the thunderstorm forecast layer from the forecast entries of the shared LayersModel. The
 * pre-execute step sets the completion flag when the forecast location count is not below the
 * sizes of the enabled lightning layers. The background step splits the forecasts into groups,
 * collapses each forecast's locations to one centre point and sorts each group by time. It then
 * creates or refreshes the layer, and the post-execute step draws it or reports completion.
 */
package com.cyvoria.lightning.component;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.cyvoria.lightning.app.configs.PreferenceConfigs;
import com.cyvoria.lightning.app.model.LayersModel;
import com.cyvoria.lightning.app.prefers.LightningPreferences;
import com.cyvoria.lightning.fragment.MapFrament;
import com.cyvoria.lightning.helper.DateTimeUtil;
import com.cyvoria.lightning.helper.MapUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class InitTSForeCastDataTask extends BaseInitMapDataTask<ArrayList<LayersModel.Forecast>> implements PreferenceConfigs {

    private static final String LOG_TAG = InitTSForeCastDataTask.class.getSimpleName();

    public InitTSForeCastDataTask(MapFrament pMapFragment, IDataLayer<ArrayList<LayersModel.Forecast>> pLayer, LayersModel pLayersModel, boolean isSendBroadCastWhenDone) {
        super(pMapFragment, pLayer, pLayersModel, isSendBroadCastWhenDone);
    }

    @Override
    protected void onPreExecute() {
        Log.e(LOG_TAG, "updateData Forecast Begin");
        // Unlike the cloud and ground tasks, this task does not reset the flag, so the constructor
        // value stays when no branch below sets it.
        LayersModel.Layers layer = mLayerModel.getLayers();
        int forecastSize = 0;
        for (LayersModel.Forecast marker : layer.getForecast()) {
            forecastSize += marker.getLoc().size();
        }
        int totalMode = LightningPreferences.getOnOffMode("total", ON);
        int cloud = LightningPreferences.getOnOffMode("cloud", OFF);
        int ground = LightningPreferences.getOnOffMode("ground", OFF);

        // Modes are tested in the order total, cloud, ground, and only the first one found on is
        // used. With total on, cloud 3, ground 2 and forecast locations 4, both sizes are at most
        // 4, so the flag is set.
        if (mMapFragment.isOnMode(totalMode)) {
            if (layer.getCloud().size() <= forecastSize && layer.getGround().size() <= forecastSize) {
                isSendBroadCastWhenDone = true;
            }
        } else if (mMapFragment.isOnMode(cloud)) {
            if (layer.getCloud().size() <= forecastSize) {
                isSendBroadCastWhenDone = true;
            }
        } else if (mMapFragment.isOnMode(ground)) {
            if (layer.getGround().size() <= forecastSize) {
                isSendBroadCastWhenDone = true;
            }
        }
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.e(LOG_TAG, "updateData forecast Begin");
        ArrayList<ArrayList<LayersModel.Forecast>> arrForeCast = new ArrayList<>();
        arrForeCast.addAll(DateTimeUtil.splitWeatherCast(mLayerModel.getLayers().getForecast()));

        for (ArrayList<LayersModel.Forecast> arrayList : arrForeCast) {
            for (LayersModel.Forecast forecast : arrayList) {
                // Each forecast's location list is replaced in place by one string for the centre
                // of its points, written longitude first, then a comma, then latitude.
                LatLng center = MapUtils.getCenterCoordinateFromPoints(forecast.getLoc());

                forecast.getLoc().clear();
                String newLatLog = new StringBuilder()
                        .append(center.longitude)
                        .append(",")
                        .append(center.latitude)
                        .toString();
                forecast.getLoc().add(newLatLog);
            }
        }

        for (ArrayList<LayersModel.Forecast> arrayListMarker : arrForeCast) {
            Collections.sort(arrayListMarker, new Comparator<LayersModel.Forecast>() {
                @Override
                public int compare(LayersModel.Forecast o1, LayersModel.Forecast o2) {
                    // Times are compared as HH:mm, so 09:30 sorts before 10:05. If either time
                    // contains an asterisk or fails to parse, the pair counts as equal and the
                    // result is 0.
                    int result = 0;
                    if (!o1.getTime().contains("*") && !o2.getTime().contains("*")) {
                        String format = "HH:mm";
                        Date d1 = DateTimeUtil.convertStringToDate(o1.getTime(), format);
                        Date d2 = DateTimeUtil.convertStringToDate(o2.getTime(), format);
                        if (d1 != null && d2 != null) {
                            result = d1.compareTo(d2);
                        }
                    }
                    return result;
                }
            });
        }

        // The first run builds a TSForecastLayer with the main activity and the fragment; later
        // runs pass the new groups to the existing layer.
        if (mLayer == null) {
            mLayer = new TSForecastLayer(arrForeCast, mMapFragment.getMainActivity(), mMapFragment);
        } else {
            mLayer.updateData(arrForeCast);
        }

        return super.doInBackground(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        Log.e(LOG_TAG, "updateData forecast done");
        // The task reports completion instead of drawing only when it is flagged and the forecast
        // list is empty.
        if (isSendBroadCastWhenDone && mLayerModel.getLayers().getForecast().isEmpty()) {
            mMapFragment.onDrawIconToMapCompleted();
        } else {
            mLayer.drawLayer();
        }
        super.onPostExecute(result);
    }
}
