/*
 * One-shot hand-off of a command's result between a thread waiting on this object's monitor and
 * the thread that delivers it.
 */
package com.fenvezo.engine.results;

public class TemResultsFuture {
	private long timeout;
	private long commandId;
	private boolean completed;
	private boolean success;
	private String jsonResults;

	public TemResultsFuture(long timeout) {
		this.timeout = timeout;
	}

	public synchronized boolean waitForResults() {
		if (completed) {
			return success;
		}

		try {
			// Waits once for at most timeout ms, or until notified when timeout is 0; a timeout,
			// spurious wake-up or interrupt returns false unless results arrived.
			wait(timeout);
		} catch (InterruptedException e) {
			// Continue with completed = false
		}

		return completed && success;
	}

	public synchronized void notifyWithResults(boolean success, String jsonResults) {
		this.completed = true;
		this.success = success;
		this.jsonResults = jsonResults;

		notifyAll();
	}

	public void setCommandId(long commandId) {
		this.commandId = commandId;
	}

	public long getCommandId() {
		return this.commandId;
	}

	public String getJsonResults() {
		return jsonResults;
	}
}
