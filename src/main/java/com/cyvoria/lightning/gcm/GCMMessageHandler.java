/*
 * Process-wide singleton that turns an incoming GCM intent into a notification and a saved status
 * for one location. receiveMessageFromGoogle reads the message extra and loads the saved locations
 * via getValueFromSharePre. It then acts on the first location whose name appears in the text. For
 * that location it may play a sound, shows a notification, files the message in one of four slots
 * chosen by its prefix, saves the location and calls every registered listener. Listeners join
 * through addReceiverGCMListener; destroy() drops the list and the singleton.
 */
package com.cyvoria.lightning.gcm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.cyvoria.lightning.MainActivity;
import com.cyvoria.lightning.R;
import com.cyvoria.lightning.app.configs.IntentConfig;
import com.cyvoria.lightning.app.configs.PreferenceConfigs;
import com.cyvoria.lightning.app.listener.ILightningReceiverGCMListener;
import com.cyvoria.lightning.app.model.LocationPreferenModel;
import com.cyvoria.lightning.app.model.NotificationMessage;
import com.cyvoria.lightning.app.notify.LightningNotificationManager;
import com.cyvoria.lightning.app.prefers.LightningPreferences;
import com.cyvoria.lightning.helper.DebugLog;
import com.cyvoria.lightning.helper.LogTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GCMMessageHandler {
	private static final String LOG_TAG = GCMMessageHandler.class
			.getSimpleName();

	public static final String GCM_MESSAGE_KEY = "message";
	public static final String GCM_SILENCE_KEY = "silence";
	public static final String GCM_TONE_KEY = "tone";

	/**
	 * Resource URI of the raw sound, used only by playAudioLightning.
	 */
	private static final Uri URI_LIGHTNING = Uri.parse("android.resource://"
			+ MainActivity.class.getPackage().getName() + "/" + R.raw.sound);

	private ArrayList<LocationPreferenModel> mAPreferenModels;

	private static GCMMessageHandler mInstance;
	/**
	 * Listeners told about each handled message. Adding a duplicate or removing an absent listener
	 * changes nothing.
	 */
	private List<ILightningReceiverGCMListener> listGCMReceiver = new ArrayList<ILightningReceiverGCMListener>();

	private GCMMessageHandler() {

	}

	/**
	 * Synchronized lazy creation; after destroy() clears it, the next call builds a fresh handler.
	 */
	public static synchronized GCMMessageHandler getInstance() {

		if (mInstance == null) {
			mInstance = new GCMMessageHandler();
		}
		return mInstance;
	}

	public void addReceiverGCMListener(
			ILightningReceiverGCMListener pReceiverGCMListener) {
		if (!listGCMReceiver.contains(pReceiverGCMListener)) {
			listGCMReceiver.add(pReceiverGCMListener);
		}
	}

	public void removeReceiverGCMListener(
			ILightningReceiverGCMListener pReceiverGCMListener) {
		if (listGCMReceiver.contains(pReceiverGCMListener)) {
			listGCMReceiver.remove(pReceiverGCMListener);
		}
	}

	@SuppressLint("NewApi")
	public void receiveMessageFromGoogle(Context pContext, Intent pIntent) {
		DebugLog.e("TGCM",
				"incomming gcm from server  "
						+ pIntent.getStringExtra(GCM_MESSAGE_KEY));

		LogTracker.writeLogToFile("incomming gcm from server  "
				+ pIntent.getStringExtra(GCM_MESSAGE_KEY));

		/* MESSAGE CONTENT */
		String msg = pIntent.getStringExtra(GCM_MESSAGE_KEY);

		/* ALERT TONE (not used) */
		pIntent.getStringExtra(GCM_TONE_KEY);

		/* SILENCE (not used) */
		pIntent.getStringExtra(GCM_SILENCE_KEY);

		// A missing or empty message ends handling with no notification.
		if (msg == null || msg.equals("")) {
			return;
		}

		mAPreferenModels = getValueFromSharePre();
		if (mAPreferenModels.size() <= 0) {
			return;
		}
		// handle the first saved location whose name is in the message
		for (int i = 0; i < mAPreferenModels.size(); i++) {
			LocationPreferenModel model = mAPreferenModels.get(i);
			String localName = model.getName();
			long timeReceived = System.currentTimeMillis();
			// Case-sensitive substring match: a location named Oslo matches "Lightning near Oslo".
			// The break below means only the first match in slot order is handled.
			if (!msg.contains(localName)) {
				continue;
			}

			/* TONE ALERT - the mode to enable/disable the alert tone */
			if (LightningPreferences.getOnOffMode("tone alert", PreferenceConfigs.ON) == PreferenceConfigs.ON) {

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					playAudioLightning(pContext, URI_LIGHTNING);
				}
			}

			LightningNotificationManager lNotify = LightningNotificationManager
					.getInstance();
			lNotify.setMessage(pIntent.getStringExtra(GCM_MESSAGE_KEY));
			lNotify.showNotify(pContext);
			
			NotificationMessage notifMessage = new NotificationMessage(msg,timeReceived);
					
			// The "No" prefixes are tested first, and matching is case-sensitive. "No thundery
			// showers near Oslo" goes to the no-thunder slot. Text with none of the four prefixes
			// changes no slot, but the location is still saved and listeners are still called.
			if (msg.startsWith("No lightning")) {
				Log.w("save no lightning", "1");
				model.setNoLightningMessage(notifMessage);
			} else {
				if (msg.startsWith("No thundery")) {
					Log.w("save no thundery", "1");
					model.setNoThunderMessage(notifMessage);
				} else if (msg.startsWith("Lightning")) {
					Log.w("save lightning", "1");
					model.setLightningMessage(notifMessage);
				} else if (msg.startsWith("Thundery")) {
					Log.w("save thundery", "1");
					model.setThunderMessage(notifMessage);
				}
			}
			// i is the position in the list returned by getValueFromSharePre, which leaves out
			// empty slots.
			LightningPreferences.saveLocationValue(model, i);
			for (ILightningReceiverGCMListener receiver : listGCMReceiver) {
				receiver.onLightningReceiver(localName, msg);
			}
			break;
		}

	}

	/**
	 * Reads each of the NUMBER_LOCATION_MAX stored slots in order and keeps those whose id is not
	 * DEFAULT_INT_VALUE.
	 */
	public ArrayList<LocationPreferenModel> getValueFromSharePre() {
		ArrayList<LocationPreferenModel> lst = new ArrayList<LocationPreferenModel>();
		for (int i = 0; i < PreferenceConfigs.NUMBER_LOCATION_MAX; i++) {
			LocationPreferenModel model = LightningPreferences
					.getLocationPreferenModel(i);
			if (model.getId() == IntentConfig.DEFAULT_INT_VALUE) {
				continue;
			}
			Log.d(LOG_TAG, "Name of Location:" + model.getName());
			lst.add(model);
		}
		return lst;
	}

	/**
	 * prepare() loads the sound synchronously before start; any caught failure releases the player
	 * at once.
	 */
	private void playAudioLightning(Context pContext, Uri pUri) {
		MediaPlayer media = new MediaPlayer();
		try {
			media.setDataSource(pContext, pUri);
			media.prepare();
			media.start();
			// The player is released when playback completes, or at once when it fails.
			media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
		} catch (IllegalArgumentException e) {
			media.release();
			e.printStackTrace();
		} catch (SecurityException e) {
			media.release();
			e.printStackTrace();
		} catch (IllegalStateException e) {
			media.release();
			e.printStackTrace();
		} catch (IOException e) {
			media.release();
			e.printStackTrace();
		}
	}

	/**
	 * Afterwards the old instance's listener list is null, so that instance must not be used to
	 * add or remove listeners; getInstance() returns a new handler.
	 */
	public void destroy() {
		listGCMReceiver = null;
		mInstance = null;
	}

}
