// Stand-in for the GCM client library's GCMBroadcastReceiver: passes GCM broadcasts to the app's service.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(intent).setClassName(context, getGCMIntentServiceClassName(context)));
	}

	/**
	 * This method is abstract here; the library's default names the package's GCMIntentService
	 * class.
	 */
	protected abstract String getGCMIntentServiceClassName(Context context);
}
