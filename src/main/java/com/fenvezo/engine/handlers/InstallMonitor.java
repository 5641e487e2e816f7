/*
 * TemActivityHandler calls these when an app-offer download ends or when offers become available.
 */
package com.fenvezo.engine.handlers;

import com.fenvezo.engine.jni.AppOfferDownloadStatus;

public interface InstallMonitor {
	void processInstalledApp(String name, AppOfferDownloadStatus result, String destination, String errorMessage);
	void appOffersAvailable();
}
