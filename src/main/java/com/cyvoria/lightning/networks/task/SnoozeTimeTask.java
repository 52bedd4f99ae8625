/*
 * Sends the snooze value with the device's registration id. The inherited HttpLightningTask
 * handles the request, the parsing and the listener callback.
 */
package com.cyvoria.lightning.networks.task;

import android.content.Context;

import com.cyvoria.lightning.app.model.ErrorModel;
import com.cyvoria.lightning.gcm.GCMRequester;
import com.cyvoria.lightning.helper.ApiUtils;
import com.cyvoria.lightning.networks.task.abs.HttpLightningTask;

public class SnoozeTimeTask<Result extends ErrorModel> extends
HttpLightningTask<Result> {
	private int mStatus = 0;

	public SnoozeTimeTask(Context pContext, boolean pShowLoading, int pStatus) {
		super(pContext, pShowLoading);
		mStatus = pStatus;
	}

	@Override
	protected String createUrl() {
		// The int mStatus fills placeholder {1}, and the registration id fills {0}.
		String url = ApiUtils.getRequestUrl("/alert/snooze?deviceToken={0}&value={1}", GCMRequester.getInstance().getRegistrationId() , mStatus);
		return url;
	}
}
