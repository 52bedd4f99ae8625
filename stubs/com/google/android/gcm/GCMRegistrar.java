// Stand-in for the GCM client library's GCMRegistrar: makes up ids and delivers them as the push service would.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class GCMRegistrar {

	private static final String KEY = "registration_id";

	/** The kept registration id, or "" if there is none. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(KEY, "");
	}

	/** Keeps a new random id and broadcasts it to the app's GCM receiver. */
	public static void register(Context context, String... senderIds) {
		// Sender ids are ignored and the id is made locally, so no error broadcast is ever sent,
		// unlike the library.
		String id = UUID.randomUUID().toString();
		prefs(context).edit().putString(KEY, id).commit();
		deliver(context, "registration_id", id);
	}

	/** Forgets the id and broadcasts it back as unregistered. */
	public static void unregister(Context context) {
		String id = getRegistrationId(context);
		prefs(context).edit().remove(KEY).commit();
		deliver(context, "unregistered", id);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
	}

	private static void deliver(Context context, String extra, String value) {
		context.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
				.setPackage(context.getPackageName()).putExtra(extra, value));
	}
}
