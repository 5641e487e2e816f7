/*
 * TemActivityHandler calls setStatus on each status reply or failed query, and calls stopActivity
 * on MSG_DIE_UI_DIE.
 */
package com.fenvezo.engine.handlers;

public interface ServiceStatusMonitor {
	void setStatus(int status, boolean initialized, long lastSuccessfulReportTimeMillis);
	void stopActivity();
}
