/*
 * Starts, stops and probes TemAgentService through the Android Context. Start and stop share one
 * lazily created Intent, and a restart stops a running instance with a five-second wait before
 * starting again. Stopping can sleep for the rest of the wait or wait on a caller-supplied monitor
 * that another thread may notify early.
 */
package com.fenvezo.engine.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.fenvezo.engine.log.JavaLog;

import java.util.List;

public class ServiceController {
	/**
	 * Synchronized so that concurrent first calls create only one Intent; later calls return that
	 * same instance.
	 */
	private static synchronized Intent getIntentThatStartedTheService(Context context) {
		// should instantiate this intent only once in service lifetime
		if (intentThatStartedTheService == null) {
			intentThatStartedTheService = new Intent(context, TemAgentService.class);
		}
		return intentThatStartedTheService;
	}

	/**
	 * Returns only the start result. When the service is running it is first stopped with a 5000
	 * ms wait, and the result of that stop is ignored.
	 */
	public static boolean cleanAndStartService(Context context) {
		if (ServiceController.isServiceRunning(context)) {
			ServiceController.stopService(context, 5000);
		}
		
		boolean retVal = ServiceController.startService(context);		
		
		return retVal;
	}
	
	public static boolean startService(Context context) {
		boolean retVal = false;
		
		JavaLog.d("[ServiceController] Called startService()");
		try {
			ComponentName name = context.startService(ServiceController.getIntentThatStartedTheService(context));
			// A null ComponentName means no service was started, so false is returned.
			if (name == null) {
				JavaLog.w("[ServiceController] Cannot start service. startService() returned null");
			} else {
				JavaLog.i("[ServiceController] Service Started");
				retVal = true;

			}
		} catch (Exception ex) {
			JavaLog.w("[ServiceController] Got an exception while starting the service [%s]", ex.getMessage());
			JavaLog.w(ex);
		}
		
		return retVal;
	}
	

	public static boolean stopService(Context context, int waitInMillis) {
		return stopService(context, waitInMillis, null);
	}

	public static boolean stopService(Context context, int waitInMillis, Object contextObjectToNotify) {
		boolean retVal = false;
		JavaLog.i("[ServiceController] Called stopService()");
		try {
			long timeOfStopCall = System.currentTimeMillis();
			if (!context.stopService(ServiceController.getIntentThatStartedTheService(context))) {
				JavaLog.w("[ServiceController] Cannot stop service. stopService() return false");
			}
			else {
				JavaLog.i("[ServiceController] Service stopped");
				retVal = true;
			}
			
			long timeSpent = System.currentTimeMillis() - timeOfStopCall;
			// The wait is counted from before the stop call. With waitInMillis 5000 and a stop
			// taking 120 ms, 4880 ms remain; a stop that uses the whole budget skips waiting.
			long timeToSleep = waitInMillis - timeSpent;
			JavaLog.i("[ServiceController] Sleeping for [%d]", timeToSleep);
			
			if (timeToSleep > 0) {
				if (contextObjectToNotify == null) {
					Thread.sleep(timeToSleep);	
				}
				else {
					// Waiting on the caller's monitor lets another thread end the wait early by
					// notifying that object. An interrupt is caught below, and the stop result is
					// still returned.
					synchronized (contextObjectToNotify) {
						contextObjectToNotify.wait(timeToSleep);
						JavaLog.d("[ServiceController] Resuming");
					}
				}				
			}
			
		} catch (Exception ex) {
			JavaLog.w("[ServiceController] Got an exception in stopService(). %s", ex.getMessage());
			JavaLog.w(ex);
		}	
		
		return retVal;
	}

	public static boolean isServiceRunning(Context context) {
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, and a match is made on the class name
		// of TemAgentService.
		List<RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
		String serviceClassName = TemAgentService.class.getName();

		for (RunningServiceInfo runningServiceInfo : services) {
			if (serviceClassName.equals(runningServiceInfo.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	private static Intent intentThatStartedTheService;

}
