/*
 * Broadcast receiver from the GCM client library that sends each GCM intent to GCMService by
 * returning that class's name.
 */
package com.cyvoria.lightning.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * GCMReceiver for handling GCM messages.
 */
public class GCMReceiver extends GCMBroadcastReceiver {

	private static final String LOG_TAG = GCMReceiver.class.getSimpleName();

	private static final String GCM_SERVICE_CLASS_NAME = GCMService.class
			.getName();

	@Override
	protected String getGCMIntentServiceClassName(Context context) {

		return GCM_SERVICE_CLASS_NAME;
	}

}
