/*
 * Callback that a request runs with each response it receives.
 */
package com.fenvezo.engine.aidl;

public interface AidlResponseListener {
	
	void handleResponse(final AidlResponse response);
}
