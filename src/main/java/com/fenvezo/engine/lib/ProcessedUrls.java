/*
 * Remembers URLs together with an expiry time in milliseconds, so that a URL added with a TTL
 * reports as processed until that time passes. All methods synchronize on the class, and
 * wasProcessed prunes expired entries before it looks up a URL.
 */
package com.fenvezo.engine.lib;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ProcessedUrls
{
	/**
	 * Stored as Long.MAX_VALUE, so the entry never expires.
	 */
	public static final long TIMEOUT_NEVER = -1;
	/**
	 * One hour: 1000*60*60 = 3,600,000 ms.
	 */
	public static final long TIMEOUT_SHOW_APPS = 1000*60*60;

	private final static boolean USE_INTENT_REDELIVERY_HACK = true;
	private static Map<String, Long> processedUrls = new HashMap<String, Long>();
	
	public static synchronized boolean wasProcessed(String url)
	{
		cleanup(false);
		
		if(processedUrls.containsKey(url))
		{			
			long timeoutAt = processedUrls.get(url); 
			
			// An entry still counts when its expiry equals the current time.
			return timeoutAt >= System.currentTimeMillis();
		}
		else
			return false;
	}
	
	public synchronized static void add(String urlAsString, long ttl)
	{
		if(ttl == TIMEOUT_NEVER)
		{
			processedUrls.put(urlAsString, Long.MAX_VALUE);
		}
		else
		{
			// For example, ttl 5000 at time 1,000,000 stores an expiry of 1,005,000.
			processedUrls.put(urlAsString, System.currentTimeMillis()+ttl);
		}
	}
	
	public synchronized static void cleanup(boolean clearAll)
	{
		if (clearAll)
		{
			if (USE_INTENT_REDELIVERY_HACK)
			{
				processedUrls.clear();
			}
		}
		else
		{
			long currentTime = System.currentTimeMillis();
			// Keys are collected first and then removed, because removing from the map while
			// iterating its keySet would throw ConcurrentModificationException.
			List<String> markedForDeletion = new LinkedList<String>();
			
			for (String urlAsString : processedUrls.keySet())
			{
				long timeoutAt = processedUrls.get(urlAsString);
				
				if(timeoutAt < currentTime)
				{
					markedForDeletion.add(urlAsString);			
				}
			}
			
			for(String urlAsString: markedForDeletion)
			{
				processedUrls.remove(urlAsString);
			}	
		}
	}
}
