// Stand-in for the GCM client library (com.google.android.gcm), for runs under Robolectric.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes each GCM broadcast unchanged to the app's GCMBaseIntentService subclass.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.setClassName(context.getPackageName(), getGCMIntentServiceClassName(context));
		context.startService(intent);
	}

	/**
	 * The service that handles the broadcasts; by default the app package + ".GCMIntentService".
	 */
	protected String getGCMIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
