/*
 * Cache entry that pairs a value with its expiry time in epoch milliseconds.
 */
package com.fenvezo.engine.inspectors;

public class CachedItem 
{
//*****************************************************************************************************************	
//	Variables
//*****************************************************************************************************************

	public Object item;
	public long expireAt;
	
//*****************************************************************************************************************	
//	Constructors
//*****************************************************************************************************************
	
	/**
	 * Initialize a new cached item
	 */
	public CachedItem( Object item )
	{
		// Expiry is fixed at creation, 30 minutes ahead: an item created at 1,000,000 ms expires
		// at 2,800,000 ms, and InspectorsCache still serves it at exactly that time.
		this.expireAt = System.currentTimeMillis() + InspectorsCache.TIMEOUT;
		this.item = item;
	}
}
