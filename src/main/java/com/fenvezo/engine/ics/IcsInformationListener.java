/*
 * Turns a reply to the GetInfo command into a registered IcsPlugin. The reply itself is only
 * logged, while the version data comes from the package manager for the package IcsBridge names.
 * If that package is not installed, the plugin gets version 0 and name "Unknown". The same version
 * code and name fill both the external and the plugin version slots.
 */
package com.fenvezo.engine.ics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fenvezo.engine.aidl.AidlResponse;
import com.fenvezo.engine.aidl.AidlResponseListener;
import com.fenvezo.engine.log.JavaLog;
import com.fenvezo.engine.plugins.TemPluginManager;

public class IcsInformationListener implements AidlResponseListener
{
//*****************************************************************************************************************	
//	Variables
//*****************************************************************************************************************
	
	private static final String[] SUPPORTED_FEATURES;
	
	/**
	 * Held from construction until the response arrives and used only to reach the package
	 * manager.
	 */
	private Context context;
	
//*****************************************************************************************************************	
//	Static constructor
//*****************************************************************************************************************
	
	static
	{
		// Capabilities advertised by the plugin; the one string here must match the one
		// IcsPlugin.execute accepts, or the advertised capability would be refused there.
		SUPPORTED_FEATURES = new String[]
		{
			"get.ics.information",
		};
	}
	
//*****************************************************************************************************************	
//	Constructors
//*****************************************************************************************************************	
	
	/**
	 * Initializes an instance by a context
	 */
	public IcsInformationListener( Context context )
	{
		this.context = context;
	}
	
//*****************************************************************************************************************	
//	Implemented methods
//*****************************************************************************************************************	
	
	@Override
	public void handleResponse( AidlResponse response ) 
	{
		JavaLog.d( "[IcsInformationListener] Processing a response [%s]", response );

		// Read version info of the installed ICS package
		PackageInfo packageInfo = null;
		// Flags 0 asks for basic package info only; a missing package throws
		// NameNotFoundException, which leaves packageInfo null and selects the fallback below.
		try { packageInfo = context.getPackageManager().getPackageInfo( IcsBridge.getInstance().getPackage(), 0 ); }
		catch ( PackageManager.NameNotFoundException ignore ) {}
		
		// Create ICS plugin with data (known or not)		
		IcsPlugin plugin;
		// For example, an installed package with versionCode 42 and versionName "4.2" gives a
		// plugin with 42 and "4.2" as both its external and its plugin version.
		if ( packageInfo != null )
			plugin = new IcsPlugin(
				packageInfo.versionCode, packageInfo.versionName, 
				packageInfo.versionCode, packageInfo.versionName,
				SUPPORTED_FEATURES );
		else
			plugin = new IcsPlugin( 0, "Unknown", 0, "Unknown", SUPPORTED_FEATURES );
		
		// Finally, register plugin
		TemPluginManager.registerPlugin( plugin );
	}
}
