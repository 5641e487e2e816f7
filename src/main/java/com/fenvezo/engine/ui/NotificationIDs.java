package com.fenvezo.engine.ui;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * This class contains the ID used to send notifications to the user from the UI.
 * 
 * The only requirement is that the IDs are distinct.
 * 
 * We add the NEXT_ID to split the space. IDs with lower values are to be used by us, here.
 * IDs from NEXT_ID upward are assigned by {@link #newId(long)}.
 */
public class NotificationIDs {

	public static final int JAVA_NOTIFICATION_CHANGE_PASSWORD = 1;
	public static final int JAVA_NOTIFICATION_TYPE_DEVICE_ADMIN = 2;
	public static final int JAVA_NOTIFICATION_TOAST = 3;
	public static final int JAVA_NOTIFICATION_INSTALL_APP = 4;
	public static final int JAVA_NOTIFICATION_ENCRYPT_STORAGE = 5;
	public static final int JAVA_NOTIFICATION_CHANGE_DISPLAY_SETTINGS = 6;
	public static final int JAVA_NOTIFICATION_REQUEST_AUTHENTICATION = 7;
	public static final int JAVA_NOTIFICATION_TOUCHDOWN = 8;
	public static final int JAVA_NOTIFICATION_FOREGROUND_TEM_SERVICE = 9;
	public static final int JAVA_NOTIFICATION_FOREGROUND_ALOGS_SERVICE = 10;	
	/**
	 * The counter starts at 14, so 11 to 13 are not given out by newId.
	 */
	private static final int JAVA_NOTIFICATION_END_MARKER = 14;

	private static HashMap<Long, Integer> idMap = new HashMap<Long, Integer>();
	private static int NEXT_ID = JAVA_NOTIFICATION_END_MARKER;
	/**
	 * Every call hands out a fresh id, even for a clientNotId that is already mapped. The new id
	 * then replaces the old mapping.
	 */
	public static synchronized int newId(long clientNotId) {
		int newId = NEXT_ID++;
		idMap.put(clientNotId, newId);
		return newId;
	}

	public static synchronized int getId(long clientNotId) {
		// For an unknown clientNotId, unboxing the missing value throws NullPointerException, so
		// call hasId first.
		return idMap.get(clientNotId);
	}
	
	public static synchronized boolean hasId(long clientNotId) {
		return idMap.containsKey(clientNotId);
	}
	
	public static synchronized List<Integer> getAllIds() {
		// Returns a copy, so callers can iterate it without holding the class lock.
		return new LinkedList<Integer>(idMap.values());
	}

}
