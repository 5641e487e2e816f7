/*
 * Handles boot, screen-on and user-present broadcasts. It first makes sure application paths and
 * raw resource files are ready. For a matching action it starts two services, each only when its
 * preference flag is set and it is not already running: the ALogs capture service, then the TEM
 * agent service. The two checks are independent, so a failure in the first does not stop the
 * second.
 */
package com.fenvezo.engine.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvezo.engine.lib.ApplicationPaths;
import com.fenvezo.engine.lib.Misc;
import com.fenvezo.engine.lib.RawResources;
import com.fenvezo.engine.lib.TempFiles;
import com.fenvezo.engine.log.JavaLog;
import com.fenvezo.engine.preferences.TemSharedPreferences;
import com.fenvezo.engine.service.CaptureALogsService;
import com.fenvezo.engine.service.ServiceController;

public class StartupReceiver extends BroadcastReceiver {

    /**
     * Only these actions cause services to start. Any other action only initialises paths and
     * files.
     */
    private static final String[] WAKE_ON_THESE_INTENTS = {
	Intent.ACTION_BOOT_COMPLETED,
	Intent.ACTION_SCREEN_ON,
	Intent.ACTION_USER_PRESENT,
    };

    @Override
    public void onReceive(Context context, Intent intent) {
	ApplicationPaths.init(context, TempFiles.TempFileType.FILE_TYPE_SERVICE);
	RawResources.extractFiles(context, ApplicationPaths.getFilesPath());
	JavaLog.d("[StartupReceiver] Called onReceive(%s, %s)", context, intent);
	String action = intent.getAction();
	if (action != null) {
	    boolean startService = false;
	    int i = 0;
	    // On a match the loop breaks with i still pointing at that entry, which the log line below
	    // reads. Without a match, startService ends false.
	    for (i = 0; i < WAKE_ON_THESE_INTENTS.length; i++) {
		startService = action.equals(WAKE_ON_THESE_INTENTS[i]);
		if (startService) {
		    break;
		}
	    }
	    if (startService) {
		JavaLog.d("[StartupReceiver] Called onReceive [%s]", WAKE_ON_THESE_INTENTS[i]);
		// Reads the flag through TemSharedPreferences.getBooleanFromOtherProcesses, defaulting to
		// false. A missing "CaptureALogs" preference therefore keeps the capture service off.
		if (!TemSharedPreferences.getBooleanFromOtherProcesses(context, "CaptureALogs", false)) {
		    JavaLog.d("[StartupReceiver] ALogs service is disabled in " +
			      "troubleshooting so service will not start");
		} else if (CaptureALogsService.isRunning(context)) {
		    JavaLog.d("[StartupReceiver] ALogs service is already running");
		} else if (context.startService(new Intent(context, CaptureALogsService.class)) != null) {
		    JavaLog.i("[StartupReceiver] Started ALogs service");
		    Misc.sleep(1000);
		} else {
		    JavaLog.w("[StartupReceiver] Could not start ALogs service");
		}
		// Runs whatever happened to the ALogs service. A missing "AgentRunning" preference counts
		// as disabled.
		if (!TemSharedPreferences.getBooleanFromOtherProcesses(context, "AgentRunning", false)) {
		    JavaLog.w("[StartupReceiver] Service is disabled in " +
			      "troubleshooting so service will not start");
		} else if (ServiceController.isServiceRunning(context)) {
		    JavaLog.w("[StartupReceiver] Service is already running");
		} else if (ServiceController.startService(context)) {
		    JavaLog.i("[StartupReceiver] Started TEM service");
		} else {
		    JavaLog.w("[StartupReceiver] Could not start TEM service");
		}
	    }
	}
	return;
    }
}
