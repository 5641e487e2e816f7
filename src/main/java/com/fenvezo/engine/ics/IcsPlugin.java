/*
 * Plugin tagged "ICS" whose single capability sends a GetInfo request through IcsBridge; its
 * instances are built by IcsInformationListener, which registers them once that request is
 * answered.
 */
package com.fenvezo.engine.ics;

import android.content.Context;

import com.fenvezo.engine.plugins.TemPlugin;
import com.fenvezo.engine.results.TemResultsFuture;

public class IcsPlugin extends TemPlugin
{
	public static final String PLUGIN_TAG = "ICS";
	
	protected IcsPlugin( 
			long extVersionCode, String extVersionName, 
			long pluginVersionCode, String pluginVersionName, 
			String[] supportedCapabilities )
	{
		super( PLUGIN_TAG, 
				extVersionCode, extVersionName,
				pluginVersionCode, pluginVersionName, 
				supportedCapabilities );
	}

	@Override
	public boolean execute( Context context, String capability, String parameters, TemResultsFuture results ) 
	{
		// Any other capability returns false without sending anything; otherwise the result of
		// sendCommand is passed back to the caller.
		if ( capability.equals( "get.ics.information" ) )
			return IcsBridge.getInstance().sendCommand( 
				context, 
				IcsCommandFactory.getInstance().newGetInfo( context ),
				results );
		
		return false;
	}
}
