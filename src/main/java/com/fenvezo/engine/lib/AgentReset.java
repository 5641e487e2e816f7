/*
 * Wipes the agent's enrollment and stored state and then ends the process, and separately offers a
 * way to send the user to the app's uninstall screen. reset first sends a best-effort farewell to
 * the security server when both a token and a URL are stored. It then clears databases,
 * notifications, preferences, caches and the native engine, stops the log capture service, starts
 * deleting the files folder and exits. uninstallMyself opens the system uninstall screen only
 * after the security configuration has been disabled.
 */
package com.fenvezo.engine.lib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.fenvezo.engine.R;
import com.fenvezo.engine.enrollment.EnrollmentManager;
import com.fenvezo.engine.enrollment.EnrollmentSession;
import com.fenvezo.engine.handlers.HandlerMessageCodes;
import com.fenvezo.engine.inspectors.InspectorsCache;
import com.fenvezo.engine.preferences.TemSharedPreferences;
import com.fenvezo.engine.recommendedapps.RecommendedAppsController;
import com.fenvezo.engine.security.SecurityFunctions;
import com.fenvezo.engine.service.CaptureALogsService;
import com.fenvezo.engine.service.ServiceThread;
import com.fenvezo.engine.sqlite.EnrollmentDB;
import com.fenvezo.engine.sqlite.GcmDB;
import com.fenvezo.engine.sqlite.MessagesDB;
import com.fenvezo.engine.sqlite.RecommendedAppsDB;
import com.fenvezo.engine.sqlite.SecurityPoliciesDB;
import com.fenvezo.engine.ui.FancyNotifications;
import com.fenvezo.engine.ui.FancyToast;

import java.net.URL;

public class AgentReset {

	public static void reset(Context context, Handler resetHandler) {
        String secretToken = TemSharedPreferences.getStringFromOtherProcesses(context, "SecretToken", "");
        String securityUrlStr = TemSharedPreferences.getStringFromOtherProcesses(context, "SecurityUrl", "");

        // Both stored values must be non-blank; otherwise no farewell is sent and clearing starts
        // at once.
        if (!Misc.isBlankOrNull(secretToken) && !Misc.isBlankOrNull(securityUrlStr)) {
        	try {
        		// A malformed URL throws here and is swallowed, as is any failure while sending or
        		// sleeping, so the reset always goes on to the clearing steps.
        		URL mgmtExtenderSecurityUrl = new URL(securityUrlStr);
        		EnrollmentManager.sendByeBye(mgmtExtenderSecurityUrl, secretToken, EnrollmentSession.newGuid());
        		
            	// wait a while after sending the bye-bye message before clearing the DBs
	        	Thread.sleep(5000);
        	}
        	catch (Exception e) { }		// bye-bye is a best effort, ignore exceptions
        }
        
        ProcessedUrls.cleanup(true);
        GcmDB.clearAllAccounts(context);
        EnrollmentDB.clearAllAnswers(context);
        FancyNotifications.cancelAll(context);
        MessagesDB.clearAllMessages(context);
        SecurityFunctions.resetDeviceAdministrator(context);
        SecurityPoliciesDB.clearAllSecurityPolicies(context);
		RecommendedAppsDB.clearAll(context);
        TemSharedPreferences.getInstance(context).reset();
         
        InspectorsCache.getInstance().clear();
        RecommendedAppsController.reset();
		
		// shut down native engine
		ServiceThread.resetNative();

        // stop the ALogs capture service
        if (CaptureALogsService.isRunning(context)) {
            Intent captureALogsToStart = new Intent(context, com.fenvezo.engine.service.CaptureALogsService.class);
            context.stopService(captureALogsToStart);
        }

		// deltree is given resetHandler and MSG_DELTREE_COMPLETE to signal when it finishes; the
		// process exit below runs right after this call returns.
		FileUtils.deltree(ApplicationPaths.getFilesPath(), resetHandler, HandlerMessageCodes.MSG_DELTREE_COMPLETE);
		 
		try { 
			System.runFinalization(); 
		} catch (Throwable ignored) { }
		// exit(0) ends the whole process, so reset never returns to its caller.
		System.exit(0);
	}
     
	public static boolean uninstallMyself(Context context) {

		boolean executed = false;

		// If disabling the security configuration fails, a long toast reports that the device
		// administrator could not be removed and false is returned.
		if (SecurityFunctions.disableSecurityConfiguration(context)) {
			PackageInfo packageInfo;
			
			try {
				PackageManager pm = context.getPackageManager();
				packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			}
			catch (PackageManager.NameNotFoundException e) {
				return executed;
			}

			Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts( "package", packageInfo.packageName, null));
			context.startActivity(intent);
			// true means only that the uninstall screen was requested, not that the user confirmed
			// the removal.
			executed = true;
		}
		else {
			FancyToast.makeText(context, R.string.AgentResetErrorCannotRemoveDeviceAdmin, Toast.LENGTH_LONG).show();
		}

		return executed;
	}
}
