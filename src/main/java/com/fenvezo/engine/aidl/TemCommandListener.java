/*
 * Completes the pending results future registered under one command id when that command's
 * response arrives.
 */
package com.fenvezo.engine.aidl;

import com.fenvezo.engine.log.JavaLog;
import com.fenvezo.engine.results.TemResultsFuture;
import com.fenvezo.engine.results.TemResultsManager;

public class TemCommandListener implements AidlResponseListener {

	private long commandId;
	
	public TemCommandListener(long commandId) {
		this.commandId = commandId;
	}
	
	@Override
	public void handleResponse(final AidlResponse safeResponse) {
		
		// The future is removed before it is notified, so a second response for the same id only
		// logs a warning; success means the code equals SUCCESS.
		TemResultsFuture f = TemResultsManager.getInstance().get(commandId);
		
		if (f != null) {
			TemResultsManager.getInstance().remove(commandId);
			f.notifyWithResults(safeResponse.responseCode == AidlResponse.SUCCESS, safeResponse.responseJson);
		} else {
			JavaLog.w("[TemPluginCommandListener] Could not find a ResultsFuture for command [%d]", commandId);
		}
	}
}
