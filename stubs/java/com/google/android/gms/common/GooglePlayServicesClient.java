// Stand-in for Google Play services (com.google.android.gms.common), for runs under Robolectric.
package com.google.android.gms.common;

import android.os.Bundle;

/**
 * Only the listener interfaces that clients such as LocationClient report to.
 */
public interface GooglePlayServicesClient {

	interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
