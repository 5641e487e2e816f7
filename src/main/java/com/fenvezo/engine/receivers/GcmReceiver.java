/*
 * GCM broadcast receiver that routes incoming messages to TemGcmIntentService instead of the
 * library's default service class.
 */
package com.fenvezo.engine.receivers;

import android.content.Context;

import com.fenvezo.engine.gcm.TemGcmIntentService;
import com.google.android.gcm.GCMBroadcastReceiver;

public class GcmReceiver extends GCMBroadcastReceiver {

	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return TemGcmIntentService.class.getName();
	}

}
