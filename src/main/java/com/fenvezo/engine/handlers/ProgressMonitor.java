/*
 * TemActivityHandler calls setProgress for each zip or deltree message it receives.
 */
package com.fenvezo.engine.handlers;

public interface ProgressMonitor {
	void setProgress(int messageId, int current, int total);
}
