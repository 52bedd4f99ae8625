package com.cyvoria.lightning.app.notify;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.cyvoria.lightning.MainActivity;
import com.cyvoria.lightning.R;
import com.cyvoria.lightning.app.configs.PreferenceConfigs;
import com.cyvoria.lightning.app.prefers.LightningPreferences;

public class LightningNotificationManager {

	private static final String LOG_TAG = LightningNotificationManager.class.getSimpleName();

	private static final int ICON = R.drawable.ico_app;
	private static final String TEXT_TITLE = "Lightning@SG";
	private static final Uri URI_LIGHTNING = Uri.parse("android.resource://" + MainActivity.class.getPackage().getName() + "/" + R.raw.sound);
	private static final Uri URI_SLIENCE = Uri.parse("android.resource://" + MainActivity.class.getPackage().getName() + "/" + R.raw.silence);
	private static final long[] VIBRATE = new long[] {1000, 2000, 3000};
	/**
	 * Store Data to dispay in Notification
	 * */
	private String mMessage;

	/**
	 * @return the mMessage
	 */
	public String getMessage() {
		return mMessage;
	}

	/**
	 * @param mMessage
	 *            the mMessage to set
	 */
	public void setMessage(String mMessage) {
		this.mMessage = mMessage;
	}

	private static class SingletonHolder {
		public static final LightningNotificationManager INSTANCE = new LightningNotificationManager();
	}

	private LightningNotificationManager() {
	}

	public static LightningNotificationManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Show notify.
	 * 
	 * @param pContext
	 *            the context
	 */
	public void showNotify(Context pContext) {
		int isTone = getOptionToneSilece();

		NotificationCompat.Builder builder = new NotificationCompat.Builder(pContext);
		// Set small icon (To show on status bar and top of notification)
		builder.setSmallIcon(ICON);

		// Set title
		builder.setContentTitle(TEXT_TITLE);

		// Set content text
		String content = getMessage();
		// mMessage is shared singleton state and is never cleared, so the last value set is shown.
		builder.setContentText(content);

		// Mark as autocancel
		builder.setAutoCancel(true);

		// Set tone
		if (isTone == PreferenceConfigs.ON) {
			// Tone mode (1) sets sound only from API 14 up, so below that it has neither sound nor
			// vibration. Any other value vibrates: wait 1 s, on 2 s, off 3 s.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				builder.setSound(URI_LIGHTNING);
			}
		} else {
			builder.setVibrate(VIBRATE);
		}
		// Creates an explicit intent for an Activity in your app
		Intent intent = new Intent(pContext, MainActivity.class);

		// Pass the message to the activity
		intent.putExtra("message", content);

		// Create notifyID
		int requestId = LightningPreferences.getOnOffMode("id notify", 1);
		Log.i("notify ID", "ID  = " + requestId);
		// Each call takes a fresh id from "id notify" (default 1) as both request code and
		// notification id, so earlier notifications and their PendingIntents keep their own
		// "message" extra.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(pContext, requestId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		builder.setContentIntent(resultPendingIntent);

		// Show notification
		NotificationManager notificationService = getNotificationService(pContext);
		// The next id is saved only after notify succeeds; past Integer.MAX_VALUE it wraps
		// negative.
		notificationService.notify(requestId, builder.build());

		// Save ID notify
		LightningPreferences.setOnOffMode("id notify", requestId + 1);

		try {
			// Blocks the calling thread 500 ms, spacing back-to-back notifications.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Get notification manager
	 * */
	private NotificationManager getNotificationService(Context pContext) {
		return (NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Get System option sound or not
	 * */
	private int getOptionToneSilece() {
		return LightningPreferences.getOnOffMode("tone alert", PreferenceConfigs.ON);
	}

}
