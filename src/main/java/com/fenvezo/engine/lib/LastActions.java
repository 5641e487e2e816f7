package com.fenvezo.engine.lib;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenvezo.engine.jni.AgentPropertyKeys;
import com.fenvezo.engine.nitrodesk.TouchdownBridge;
import com.fenvezo.engine.service.ServiceThread;
import com.fenvezo.engine.service.TemAgentService;

/**
 * Actions the agent performs at the end, driven by a comma- or semicolon-separated agent property.
 */
public class LastActions
{

	public static final String LAST_ACTION_WIPE_NITRODESK = "selectively wipe nitrodesk touchdown";
	
	/**
	 * Determines if a particular action type is supposed to be performed
	 * on this device.
	 * @param context The Android context
	 * @param lastAction The action to check
	 * @return <tt>true</tt> if the action applies to this device, or <tt>false</tt> if not
	 */
	public static boolean isLastAction(Context context, String lastAction)
	{
		boolean ret = false;
		
		// Paths and extracted files must exist before the agent property below can be read.
		ApplicationPaths.init(context, TempFiles.TempFileType.FILE_TYPE_ACTIVITY);
		RawResources.extractFiles(context, ApplicationPaths.getFilesPath());
		
		String property = ServiceThread.getAgentPropertySafely(ApplicationPaths.getFilesPath(), AgentPropertyKeys.JAVA_PROPERTY_LAST_ACTIONS_LIST);
		
		if(property != null)
		{
			// Entries are trimmed before comparison, so "a; b" matches "b".
			String[] lastActions = property.split(",|;");
			
			for(String anAction: lastActions)
			{
				if(lastAction.equals(anAction.trim()))
				{
					// There is no early exit; any matching entry sets the result to true.
					ret = true;
				}
			}
		}
		
		return ret;
	}
	
	public static void requestLastActions(Context context)
	{
		Log.i("[TEM]", "[LastActions] Asking service to execute last actions");
		
		Intent intent = new Intent(context, TemAgentService.class);
		// The service reads this extra to tell this request apart from other intents.
		intent.putExtra("IntentType", "LastActions");
		context.startService(intent);
	}
	
	public static void executeLastActions(Context context)
	{
		ApplicationPaths.init(context, TempFiles.TempFileType.FILE_TYPE_ACTIVITY);
		RawResources.extractFiles(context, ApplicationPaths.getFilesPath());
		
		String property = ServiceThread.getAgentPropertySafely(ApplicationPaths.getFilesPath(), AgentPropertyKeys.JAVA_PROPERTY_LAST_ACTIONS_LIST);
		
		if(property != null)
		{
			String[] lastActions = property.split(",|;");
			
			for(String anAction: lastActions)
			{
				// As in isLastAction, entries are trimmed here, and a repeated entry triggers the
				// wipe again.
				if(LAST_ACTION_WIPE_NITRODESK.equals(anAction.trim()))
				{
					Log.i("[TEM]", "[LastActions] Wiping Nitrodesk Touchdown");
					TouchdownBridge.wipe(context, false);
				}
			}
		}
	}
	
}
