package com.cyvoria.lightning.gcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.cyvoria.lightning.app.configs.ConfigBroadcast;
import com.cyvoria.lightning.app.jsons.JsonUtil;
import com.cyvoria.lightning.app.model.ErrorModel;
import com.cyvoria.lightning.helper.DebugLog;

import java.io.IOException;

/**
 * GCMService for handling Google Cloud Messages (GCM).
 */
public class GCMService extends GCMBaseIntentService {

	private static final String LOG_TAG = GCMService.class.getSimpleName();

	/**
	 * The GCM sender id.
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	public GCMService() {
		super(SENDER_ID);
	}

	/**
	 * Message received from GCM.
	 * 
	 * @param pContext
	 *            Context object
	 * @param pIntent
	 *            Intent object
	 */
	@Override
	protected void onMessage(final Context pContext, final Intent pIntent) {

		GCMMessageHandler.getInstance().receiveMessageFromGoogle(pContext,
				pIntent);
	}

	/**
	 * GCM has registered - Unregister this first, and then register with own
	 * server.
	 * 
	 * @param pContext
	 *            Context object
	 * @param pRegisterID
	 *            RegisterID
	 * @see GCMRequester
	 */
	@Override
	protected void onRegistered(final Context pContext,
			final String pRegisterID) {
		try {
			// The token is first unregistered from the app's server and then registered again.
			if (!pRegisterID.equals("")) {
				String unRegis = GCMRequester.getInstance()
						.unregisterWithOwnServer(pContext, pRegisterID);
				ErrorModel resultUnRegister = JsonUtil.fromString(unRegis,
						ErrorModel.class);
				if (resultUnRegister != null) {
					Log.d("UNREGISTER - FIRST TIME: ",
							resultUnRegister.getErrorCode() + "  /  "
									+ resultUnRegister.getErrorMessage());
				}
			}

			String json = GCMRequester.getInstance()
					.registerWithOwnServer(pContext, pRegisterID);
			ErrorModel response = JsonUtil.fromString(json, ErrorModel.class);
			if (response != null) {
				Log.i("UNREGISTER", "Register - FIRST TIME: "
						+ response.getErrorCode() + "  /  "
						+ response.getErrorMessage());
				// MSG_REGISTER_SUCCESS tells the splash screen registration completed. It is sent only when the
				// register response parses. If it does not parse, no broadcast is sent.
				Intent intent = new Intent(
						"com.cyvoria.lightning.localbroadcast.splash");
				intent.putExtra("completed regis gcm", ConfigBroadcast.MSG_REGISTER_SUCCESS);
				LocalBroadcastManager.getInstance(pContext).sendBroadcast(
						intent);
				DebugLog.i("SERVICE GCM", "Send done!");
			}
		} catch (IOException e) {
			// An IOException from either request sends MSG_REGISTER_ERROR, the same failure value as
			// onError().
			Intent intent = new Intent(
					"com.cyvoria.lightning.localbroadcast.splash");
			intent.putExtra("completed regis gcm", ConfigBroadcast.MSG_REGISTER_ERROR);
			LocalBroadcastManager.getInstance(pContext).sendBroadcast(intent);
			DebugLog.i("SERVICE GCM", "Regis Nano fail.");
			e.printStackTrace();
		}
	}

	/**
	 * Handling error for GCM onError(..).
	 * 
	 * @param pContext
	 *            Context object
	 * @param pErrorMessage
	 *            ErrorMessage
	 */
	@Override
	protected void onError(final Context pContext, final String pErrorMessage) {

		DebugLog.e(LOG_TAG, "GCM ERROR: " + pErrorMessage);
		// tell the splash screen that registration failed
		Intent intent = new Intent(
				"com.cyvoria.lightning.localbroadcast.splash");
		intent.putExtra("completed regis gcm", ConfigBroadcast.MSG_REGISTER_ERROR);
		LocalBroadcastManager.getInstance(pContext).sendBroadcast(intent);
		DebugLog.i("SERVICE GCM", "Regis Nano fail.");

	}

	/**
	 * Unregistering GCM
	 * 
	 * @param pContext
	 *            Context object
	 * @param pRegisterID
	 *            RegisterID
	 * @see GCMRequester
	 */
	@Override
	protected void onUnregistered(final Context pContext,
			final String pRegisterID) {
		// A failure here is only printed. No broadcast is sent.
		try {
			GCMRequester.getInstance().unregisterWithOwnServer(pContext,
					pRegisterID);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
