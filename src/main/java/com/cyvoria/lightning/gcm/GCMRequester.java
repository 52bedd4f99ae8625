package com.cyvoria.lightning.gcm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.cyvoria.lightning.app.configs.IntentConfig;
import com.cyvoria.lightning.app.configs.PreferenceConfigs;
import com.cyvoria.lightning.app.configs.RequestConfigs;
import com.cyvoria.lightning.app.model.LocationPreferenModel;
import com.cyvoria.lightning.app.prefers.LightningPreferences;
import com.cyvoria.lightning.helper.HttpUtil;
import com.cyvoria.lightning.networks.task.RegisterWithOunServer;

import java.io.IOException;
import java.text.MessageFormat;

/**
 * GCMRequester for requesting a registration/unregistration to GCM.
 */
public class GCMRequester implements RequestConfigs {

	private static final String LOG_TAG = GCMRequester.class.getSimpleName();

	private String mRegistrationId;

	private static GCMRequester mInstance;

	private GCMRequester() {
	}

	public static GCMRequester getInstance() {
		if (mInstance == null) {
			mInstance = new GCMRequester();
		}
		return mInstance;
	}

	/**
	 * @return mRegistrationId
	 */
	public String getRegistrationId() {
		return mRegistrationId;
	}

	/**
	 * @param pId
	 *            the GCM registration id
	 */
	public void setRegistrationId(final String pId) {
		mRegistrationId = pId;
	}

	/**
	 * Register to GCM Server.
	 * 
	 * @param pContext
	 *            A context object
	 */
	public void register(final Context pContext, FragmentManager fm) {
		// An empty id means the device has no GCM registration yet. The result of the register
		// call arrives later in GCMService.onRegistered(). Otherwise the existing id is sent to
		// the app's server.
		mRegistrationId = GCMRegistrar.getRegistrationId(pContext);
		if (mRegistrationId.equals("")) {
			GCMRegistrar.register(pContext, GCMService.SENDER_ID);
		} else {
			RegisterWithOunServer regisTask = new RegisterWithOunServer(
					pContext, mRegistrationId) {

			};
			regisTask.execute();
		}
	}

	/**
	 * Unregister to GCM Server.
	 * 
	 * @param pContext
	 *            A context object
	 */

	public void unregister(final Context pContext) {
		GCMRegistrar.unregister(pContext);

	}

	/**
	 * Register to your own server.
	 * 
	 * @param pContext
	 *            A context object
	 * @param pRegisterID
	 *            the GCM registration id
	 * @return the server response, or null if no request was sent
	 * @throws IOException
	 */
	public String registerWithOwnServer(final Context pContext,
			final String pRegisterID) throws IOException {
		mRegistrationId = pRegisterID;

		String res = null;

		String oldRegisterID = LightningPreferences.getStringValue(
				"key gcm id", "");
		boolean registered = LightningPreferences.getGPSFirstShowValue(
				"FLAG_REGISTED", false);
		String url = MessageFormat.format(
				"/register?deviceToken={0}&deviceKind=android", pRegisterID);
		// The new id is stored before any request, so it stays recorded even if a request then
		// throws.
		LightningPreferences.setStringValue("key gcm id", pRegisterID);
		// A changed id clears all four location slots, unregisters the old token and registers the
		// new one.
		if (!oldRegisterID.equals("") && !oldRegisterID.equals(pRegisterID)) {
			// delete all old locations
			deleteAllOldLocation();
			unregisterWithOwnServer(pContext, oldRegisterID);
			res = HttpUtil.getStringResponseByGetMethod(
					BASE_URL + url, null);
			LightningPreferences.setGPSFirstShowValue("FLAG_REGISTED", res != null);
		} else/* no previous id, or the id is unchanged */{
			String version = LightningPreferences.getVersion();
			PackageInfo pInfo;
			try {
				pInfo = pContext.getPackageManager().getPackageInfo(
						pContext.getPackageName(), 0);
				// An unchanged id is re-registered only when no version is stored, the app version
				// changed, or the flag is not set (no earlier request got an answer). For example,
				// stored "1.0" against installed "1.1" sends the request.
				if (version == null || !version.equals(pInfo.versionName)
						|| !registered) {
					res = HttpUtil.getStringResponseByGetMethod(
							BASE_URL + url, null);
					LightningPreferences.setGPSFirstShowValue(
							"FLAG_REGISTED", res != null);
					LightningPreferences.saveVersion(pInfo.versionName);
				}

			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return res;
	}

	/**
	 * Unregister to your own server.
	 * 
	 * @param pContext
	 * @param pRegisterID
	 *            the GCM registration id
	 * @return the server response
	 * @throws IOException
	 */
	public String unregisterWithOwnServer(final Context pContext,
			final String pRegisterID) throws IOException {

		String url = MessageFormat.format("/unregister?deviceToken={0}",
				pRegisterID);
		return HttpUtil.getStringResponseByGetMethod(
				BASE_URL + url, null);
	}

	public void deleteAllOldLocation() {
		Log.w("*****************", "delete all old");
		// Marks every slot empty with -111, which getValueFromSharePre() skips.
		for (int i = 0; i < PreferenceConfigs.NUMBER_LOCATION_MAX; i++) {
			LocationPreferenModel model = LightningPreferences
					.getLocationPreferenModel(i);
			model.setId(IntentConfig.DEFAULT_INT_VALUE);
			LightningPreferences.saveLocationValue(model, i);
		}
	}

	public void destroy() {
		mRegistrationId = null;
		mInstance = null;
	}

}
