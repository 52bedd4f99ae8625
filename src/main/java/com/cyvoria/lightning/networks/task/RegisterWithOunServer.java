/*
 * Sends the registration id to the server on a background thread and parses the reply into an
 * ErrorModel. On the main thread it then sends one local broadcast on the splash action, flagging
 * success or error. A success also stores the registered flag in preferences. onPreExecute only
 * records whether the network was down. The request in doInBackground still runs, but
 * onPostExecute then stays silent.
 */
package com.cyvoria.lightning.networks.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.cyvoria.lightning.app.configs.ConfigBroadcast;
import com.cyvoria.lightning.app.configs.PreferenceConfigs;
import com.cyvoria.lightning.app.configs.RequestConfigs;
import com.cyvoria.lightning.app.dialog.DialogLoading;
import com.cyvoria.lightning.app.jsons.JsonUtil;
import com.cyvoria.lightning.app.model.ErrorModel;
import com.cyvoria.lightning.app.prefers.LightningPreferences;
import com.cyvoria.lightning.gcm.GCMRequester;
import com.cyvoria.lightning.helper.LightlingApplication;
import com.cyvoria.lightning.helper.NetworkUtility;

import java.io.IOException;

public class RegisterWithOunServer extends AsyncTask<Void, Void, ErrorModel> implements RequestConfigs,PreferenceConfigs{
	private static final String LOG_TAG = RegisterWithOunServer.class.getSimpleName();
	protected Context mContext;
	/**
	 * progress dialog.
	 */
	private DialogLoading mDialog;
	private ICancelDialogListener mCancelDialog;
	private String mRegistrationId;
	/**
	 * Set only in onPreExecute, from the network state at start. It never stops doInBackground.
	 */
	private boolean noConnected = false;
	
	public RegisterWithOunServer(Context pContext, String pRegistrationId){
		this.mContext = pContext;
		this.mRegistrationId = pRegistrationId;
	}

	@Override
	protected ErrorModel doInBackground(Void... params) {
		String response = null;
		try {
			// On IOException the response stays null and is still handed to JsonUtil.fromString.
			// If that yields a null result, onPostExecute broadcasts MSG_REGISTER_ERROR.
			response = GCMRequester.getInstance().registerWithOwnServer(mContext, mRegistrationId);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		ErrorModel result  = JsonUtil.fromString(response, ErrorModel.class);
		return result;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The network check uses the application context, so it does not depend on mContext being
		// present.
		if(!NetworkUtility.checkStatusNetwork(LightlingApplication.getApContext())) {
            noConnected = true;
        }
	}
	
	@Override
	protected void onPostExecute(ErrorModel result) {
		super.onPostExecute(result);
		
		// If the network was down at the start or there is no context, nothing is broadcast and no
		// preference is written.
		if (!noConnected && mContext != null) {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			if (result != null) {
				// An "already registered" reply counts as success just like a fresh registration.
				// Both set the FLAG_REGISTED preference and broadcast MSG_REGISTER_SUCCESS.
				if(result.getErrorCode() == RESULT_CODE_SUCCESS  || result.getErrorCode() == RESULT_CODE_ALREADY){
					LightningPreferences.setTeamOfUseValue("FLAG_REGISTED", true);
					Intent intent = new Intent("com.cyvoria.lightning.localbroadcast.splash");
					// Receivers tell success (MSG_REGISTER_SUCCESS) from failure (MSG_REGISTER_ERROR) by this extra on the
					// same action.
					intent.putExtra("completed regis gcm", ConfigBroadcast.MSG_REGISTER_SUCCESS);
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				}else {
					
					Intent intent = new Intent("com.cyvoria.lightning.localbroadcast.splash");
					intent.putExtra("completed regis gcm", ConfigBroadcast.MSG_REGISTER_ERROR);
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				}
			}else{
				Intent intent = new Intent("com.cyvoria.lightning.localbroadcast.splash");
				intent.putExtra("completed regis gcm", ConfigBroadcast.MSG_REGISTER_ERROR);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			}
		}
		
	}
	
	
	public void registerICancelDialogListner(ICancelDialogListener pCancelDialogListener){
		this.mCancelDialog = pCancelDialogListener;
	}
	
	public interface ICancelDialogListener{
		void onCancelDialog();
	}

}
