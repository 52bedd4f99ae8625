/*
 * Runs a request whose full URL the caller supplies. The inherited HttpLightningTask handles the
 * fetch, the parsing and the callbacks.
 */
package com.cyvoria.lightning.networks.task;

import android.content.Context;

import com.cyvoria.lightning.app.model.ErrorModel;
import com.cyvoria.lightning.networks.task.abs.HttpLightningTask;

public class UpdateRingTask<Result extends ErrorModel> extends HttpLightningTask<Result>{
	private static final String LOG_TAG = UpdateRingTask.class.getSimpleName();
	String mUrl = "";
	public UpdateRingTask(Context pContext, boolean pShowLoading,String pUrl) {
		super(pContext, pShowLoading);
		mUrl = pUrl;
	}
	
	@Override
	protected String createUrl() {
		
		// Returned unchanged. Unlike the sibling tasks, nothing here adds the registration id or
		// passes the URL through ApiUtils.
		return mUrl;
	}
}
