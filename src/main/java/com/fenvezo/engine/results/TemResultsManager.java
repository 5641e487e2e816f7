/*
 * Process-wide registry of result futures keyed by command ID that holds at most ten, evicting by
 * registration order kept in the list. The static register also attaches a TemCommandListener for
 * the same ID to the request. All instance access to the two collections is synchronized on the
 * singleton.
 */
package com.fenvezo.engine.results;

import com.fenvezo.engine.aidl.AidlRequest;
import com.fenvezo.engine.aidl.TemCommandListener;
import com.fenvezo.engine.log.JavaLog;

import java.util.HashMap;
import java.util.LinkedList;

// Keeps a sliding window (map with max 10 elements)
public class TemResultsManager {

	private static TemResultsManager INSTANCE;

	private HashMap<Long, TemResultsFuture> resultsFuturesMap;
	private LinkedList<Long> resultsFuturesList;

	private static final int SLIDING_WINDOW_SIZE = 10;

	public static TemResultsManager getInstance() {
		if (INSTANCE == null) {
			synchronized (TemResultsManager.class) {
				if (INSTANCE == null) {
					INSTANCE = new TemResultsManager();
				}
			}
		}

		return INSTANCE;
	}

	public static void register(AidlRequest aidlRequest, TemResultsFuture resultsFuture) {
		JavaLog.d("[TemPluginResultsManager] Registering results future for command ID [%d]", aidlRequest.commandId);

		getInstance().register(aidlRequest.commandId, resultsFuture);

		aidlRequest.addListener(new TemCommandListener(aidlRequest.commandId));
	}

	private TemResultsManager() {
		resultsFuturesMap = new HashMap<Long, TemResultsFuture>();
		resultsFuturesList = new LinkedList<Long>();
	}

	public synchronized void register(long commandId, TemResultsFuture resultsFuture) {

		// Drop the oldest entries once the window is full
		while (resultsFuturesList.size() >= SLIDING_WINDOW_SIZE) {
			// Index 0 is the oldest registration; with ten IDs held, registering an eleventh
			// evicts the first before the new one is added.
			Long toRemove = resultsFuturesList.remove(0);
			JavaLog.d("[TemPluginResultsManager] Removing command ID [%d]", toRemove);

			resultsFuturesMap.remove(toRemove);
		}

		resultsFuturesMap.put(commandId, resultsFuture);
		resultsFuturesList.addLast(commandId);
	}

	public synchronized TemResultsFuture get(long commandId) {
		return resultsFuturesMap.get(commandId);
	}

	public synchronized TemResultsFuture remove(long commandId) {
		TemResultsFuture ret = resultsFuturesMap.remove(commandId);

		if (ret != null) {
			// The list is only touched when the map held the ID, and removal is by value, keeping
			// both collections in step.
			resultsFuturesList.remove(Long.valueOf(commandId));
		}

		return ret;
	}

}
