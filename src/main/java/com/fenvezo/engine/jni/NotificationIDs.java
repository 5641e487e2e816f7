/*
 * Assigns notification ids to long tags, counting up from 7 so they never clash with the fixed ids
 * 1 to 6, and remembers which id each tag got. All methods lock on the class, so concurrent newId
 * calls never hand out the same value. Calling newId again for a tag gives a fresh id and replaces
 * the old mapping, which then drops out of getAllIds.
 */
package com.fenvezo.engine.jni;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class NotificationIDs {
	public static final int JAVA_NOTIFICATION_CHANGE_PASSWORD      = 1;
	public static final int JAVA_NOTIFICATION_INSTALL_DEVICE_ADMIN = 2;
	public static final int JAVA_NOTIFICATION_TOAST                = 3;
	public static final int JAVA_NOTIFICATION_INSTALL_APP          = 4;
	public static final int JAVA_NOTIFICATION_ENCRYPT_STORAGE      = 5;
	public static final int JAVA_NOTIFICATION_CHANGE_DISPLAY_SETTINGS = 6;
	private static final int JAVA_NOTIFICATION_END_MARKER          = 7; /* this is the last one. Do not use directly. */
	
	private static int nextId = JAVA_NOTIFICATION_END_MARKER;
	private static HashMap<Long, Integer> idMap = new HashMap<Long, Integer>();

	public synchronized static int newId(long tag)
	{
		int id = nextId++;
		NotificationIDs.idMap.put(tag, id);
		return id;
	}

	public synchronized static int getId(long tag)
	{
		// Unboxing throws NullPointerException for a tag with no id, so callers should check hasId
		// first.
		return NotificationIDs.idMap.get(tag);
	}

	public synchronized static boolean hasId(long tag)
	{
		return NotificationIDs.idMap.containsKey(tag);
	}
	
	public synchronized static List<Integer> getAllIds()
	{
		// The copy lets callers iterate without holding the lock.
		return new LinkedList<Integer>(idMap.values());
	}
}
