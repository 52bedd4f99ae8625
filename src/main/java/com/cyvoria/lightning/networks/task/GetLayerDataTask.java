/*
 * Builds the layer request URL, which asks for several layer types and carries the registration
 * id, and logs that URL both to the debug log and to a file. HttpLightningTask tests for this
 * class by instanceof and gives it up to three fetch attempts instead of one.
 */
package com.cyvoria.lightning.networks.task;

import android.content.Context;

import com.cyvoria.lightning.app.model.ErrorModel;
import com.cyvoria.lightning.gcm.GCMRequester;
import com.cyvoria.lightning.helper.ApiUtils;
import com.cyvoria.lightning.helper.DebugLog;
import com.cyvoria.lightning.helper.LogTracker;
import com.cyvoria.lightning.networks.task.abs.HttpLightningTask;

public class GetLayerDataTask<Result extends ErrorModel> extends HttpLightningTask<Result> {

    public GetLayerDataTask(Context pContext, boolean pShowLoading) {
        super(pContext, pShowLoading);
    }

    /**
     * create url
     */
    @Override
    protected String createUrl() {
        String url = ApiUtils.getRequestUrl("/layer/get?type=forecast,cloud,ground,weather&deviceToken={0}",
                GCMRequester.getInstance().getRegistrationId());

        DebugLog.d("GetLayersTask<Result>  url: ", url);
        LogTracker.writeLogToFile("Url request layer data : " + url);
        return url;
    }

    /**
     * This override is empty and does not call super. It therefore suppresses the failure callback
     * that HttpLightningTask would otherwise send to its listener when there is no connection.
     */
    @Override
    protected void networkNoConnect() {

    }
}
