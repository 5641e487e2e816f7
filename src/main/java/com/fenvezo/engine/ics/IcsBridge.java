/*
 * Singleton bridge to an external app's bound service that supplies the package, service class and
 * log tag TemProcessBridge works with; getInstance creates the one instance lazily under a class
 * lock.
 */
package com.fenvezo.engine.ics;

import com.fenvezo.engine.bridges.TemProcessBridge;

public class IcsBridge extends TemProcessBridge
{
	private static IcsBridge INSTANCE;
	
	public static IcsBridge getInstance()
	{
		if ( INSTANCE == null )
			synchronized ( IcsBridge.class )
			{
				if ( INSTANCE == null )
					INSTANCE = new IcsBridge();
			}
		
		return INSTANCE;
	}
	
	@Override
	public String getPackage() 
	{
		return "com.lotus.sync.traveler";
	}

	@Override
	public String getServiceClass() 
	{
		return "com.lotus.sync.traveler.android.service.IEMService";
	}

	@Override
	public String getTag() 
	{
		return "[IcsBridge]";
	}	
}
