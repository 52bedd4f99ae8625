/*
 * Builds the request URL that creates a ring from the given mLatLog and location name, using the
 * device's registration id. HttpLightningTask does the background request, the JSON parsing and
 * the listener callback.
 */
package com.cyvoria.lightning.networks.task;

import android.content.Context;

import com.cyvoria.lightning.app.model.ErrorModel;
import com.cyvoria.lightning.gcm.GCMRequester;
import com.cyvoria.lightning.helper.ApiUtils;
import com.cyvoria.lightning.networks.task.abs.HttpLightningTask;

public class CreateRingTask<Result extends ErrorModel> extends HttpLightningTask<Result>{
	private static final String LOG_TAG = CreateRingTask.class.getSimpleName();
	private String mLatLog ;
	private String mLocationName;
	public CreateRingTask(Context pContext, boolean pShowLoading,String pLatLog, String pLocationName) {
		super(pContext, pShowLoading);
		mLatLog = pLatLog;
		mLocationName = pLocationName;
	}
	/**
	 * create url
	 */
	@Override
	protected String createUrl(){
		// The values fill placeholders {0} to {4} in order. DEFAULT_LOCATION_RADIUS and ON are not
		// declared in this class or in BaseTaskv2, so they come from the config interfaces that
		// HttpLightningTask implements.
		String url = ApiUtils.getCreateRingUrl("/ring/create?deviceToken={0}&loc={1}&radius={2}&name={3}&toggle={4}",
				GCMRequester.getInstance().getRegistrationId(), mLatLog ,
				DEFAULT_LOCATION_RADIUS, mLocationName , ON);
		return url;
	}

}
