package com.fenvezo.engine.app;

import android.content.Context;
import android.os.Handler;

import com.fenvezo.engine.lib.FileUtils;
import com.fenvezo.engine.offers.OffersController;
import com.fenvezo.engine.preferences.TemSharedPreferences;
import com.fenvezo.engine.service.ServiceThread;
import com.fenvezo.engine.ui.FancyNotifications;

/**
 * Reset to factory defaults 
 */
public class AgentReset {
	/**
	 * Reset to "factory" settings.
	 * This includes:
	 * - reset shared preferences
	 * - delete all files in the app files folder: masthead, properties, content folder etc.
	 * - delete the log files.
	 * - delete all pending offers and forget about all offers.
	 * 
	 * @param context Android application context
	 * @param handler Handler callback that may receive status events 
	 * 				  while files are deleted (optional)
	 */
	public static void reset(final Context context, final Handler handler) {
		// reset shared preferences
		TemSharedPreferences.getInstance(context).reset();
		
		// delete all files, including the log files
		FileUtils.deltree(ApplicationPaths.getFilesPath(), handler);
		
		// delete all offers and forget about them
		OffersController.reset();
		
		// reset native code
		ServiceThread.resetNative();
		
		// delete all existing notifications
		FancyNotifications.cancelAll(context);
	}
}
