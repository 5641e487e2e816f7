/*
 * Process-wide cache of inspector results keyed by InspectorCacheItem, each entry valid for
 * TIMEOUT after it is put. Every public method synchronizes on the single instance, so the HashMap
 * is only touched under that lock. A read that finds an expired entry sweeps out all expired
 * entries and returns null.
 */
package com.fenvezo.engine.inspectors;

import java.util.HashMap;
import java.util.Set;

public class InspectorsCache 
{
//*****************************************************************************************************************	
//	Types and constants
//*****************************************************************************************************************
	
	public static enum InspectorCacheItem
	{
		ITEM_BLUETOOTH_POLICY,
		ITEM_BROWSER_POLICY,
		ITEM_CREDENTIALS_STORE,
		ITEM_DEVICE_RESTRICTIONS,
		ITEM_ENABLED_BLACKLIST,
		ITEM_ENTERPRISE_VPN,
		ITEM_EXCHANGE_ACTIVESYNC,
		ITEM_INSTALL_BLACKLIST,
		ITEM_KIOSK_POLICY,
		ITEM_ROAMING_POLICY,
		ITEM_UNINSTALL_BLACKLIST,
		ITEM_VPN,
		ITEM_WIFI_SSID_BLACKLIST,
		ITEM_WIFI_SSID_WHITELIST,
		ITEM_ICS_INFORMATION,
	}
	
	/**
	 * 1000 * 60 * 30 = 1,800,000 ms, that is 30 minutes.
	 */
	public static final long TIMEOUT = 1000 * 60 * 30;
	
//*****************************************************************************************************************	
//	Singleton members
//*****************************************************************************************************************

	private static volatile InspectorsCache INSTANCE;
	
	/**
	 * Get an instance of the class
	 */
	public static InspectorsCache getInstance()
	{
		// INSTANCE is volatile, so the unlocked first check sees either null or a fully built
		// instance.
		if ( INSTANCE == null )
			synchronized ( InspectorsCache.class )
			{
				if ( INSTANCE == null )
					INSTANCE = new InspectorsCache();
			}
		
		return INSTANCE;
	}	
	
//*****************************************************************************************************************	
//	Variables
//*****************************************************************************************************************
	
	private HashMap<InspectorCacheItem, CachedItem> map;
	
//*****************************************************************************************************************	
//	Constructor
//*****************************************************************************************************************
	
	private InspectorsCache()
	{
		map = new HashMap<InspectorCacheItem, CachedItem>();
	}
	
//*****************************************************************************************************************	
//	Core methods
//*****************************************************************************************************************
	
	/**
	 * Read an item from the cache
	 */
	public synchronized Object get( InspectorCacheItem item )
	{
		// A missing key, an expired entry and a stored null all give null, so callers cannot tell
		// them apart.
		CachedItem ci = map.get( item );
		if ( ci != null )
		{
			// Item found, check expiration
			if ( System.currentTimeMillis() <= ci.expireAt )
				return ci.item;
			else
				clearExpiredItems();
		}
		
		return null;
	}
	
	/**
	 * Add an item to the cache
	 */
	public synchronized <T> T put( InspectorCacheItem key, T item )
	{
		// Putting an existing key replaces its entry and restarts its expiry from now.
		CachedItem ci = new CachedItem( item );
		map.put( key, ci );
		// Returning the item lets a caller store a computed value and return it in one expression.
		return item;
	}
	
	/**
	 * Clear the entire cache
	 */
	public synchronized void clear()
	{
		map.clear();
	}
	
	/**
	 * Clear one of the items
	 */
	public synchronized void clear( InspectorCacheItem item )
	{
		// Removing a key that is absent does nothing.
		map.remove( item );
	}

	/**
	 * Clear all expired items
	 */
	private void clearExpiredItems()
	{
		// One timestamp is taken for the whole sweep, so every entry is judged against the same
		// moment.
		long time = System.currentTimeMillis();
		
		Set<InspectorCacheItem> keys = map.keySet();
		// Keys are copied to an array first so entries can be removed while looping without a
		// ConcurrentModificationException; this private method takes no lock and relies on being
		// called from the synchronized get.
		for ( InspectorCacheItem key : keys.toArray( new InspectorCacheItem[ keys.size() ] ) )
		{
			CachedItem ci = map.get( key );
			if ( ci != null )
			{
				// The test is strictly greater, so an entry at exactly its expireAt survives,
				// matching the <= test in get.
				if ( time > ci.expireAt )
					map.remove( key );
			}
		}
	}
}
