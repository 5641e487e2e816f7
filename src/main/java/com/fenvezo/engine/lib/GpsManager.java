/*
 * Turns GPS polling on and off for one shared GpsLocationListener, taking the update interval,
 * distance and timeout from agent properties. Each enable registers for updates and, when a
 * timeout is set, schedules a disable on the main looper. A generation counter makes a timer left
 * from an earlier enable do nothing once a newer enable has happened. Explicit disable calls,
 * including the listener's, remove updates unconditionally.
 */
package com.fenvezo.engine.lib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fenvezo.engine.jni.AgentPropertyKeys;
import com.fenvezo.engine.service.ServiceThread;

import java.util.concurrent.atomic.AtomicLong;

public class GpsManager {
	private static AtomicLong lastRequest = new AtomicLong(0);
	private static GpsLocationListener INSTANCE;
	/**
	 * Double-checked lazy creation; the Context passed on the first call is the one the listener
	 * keeps.
	 */
	private static GpsLocationListener getInstance(Context c) {
		if(INSTANCE==null) {
			synchronized(GpsLocationListener.class) {
				if(INSTANCE==null) {
					INSTANCE = new GpsLocationListener(c);
				}
			}
		}
		return INSTANCE;
	}
	private static volatile boolean enabled = false;
	
	public static void enable(final Context context) {
		PackageManager pm = context.getPackageManager();
		if(pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS))
			requestUpdates(context);
	}
	private static void requestUpdates(final Context context) {
		LocationManager lm =  (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		// Properties are parsed as ints and scaled to milliseconds, e.g. 5 minutes becomes 300000
		// and 30 seconds of timeout becomes 30000.
		int updateInterval = 60000 * Integer.parseInt(ServiceThread.getAgentPropertySafely(ApplicationPaths.getFilesPath(), AgentPropertyKeys.JAVA_PROPERTY_GPS_RESOLUTION_MINS));
		int distanceInMeters = Integer.parseInt(ServiceThread.getAgentPropertySafely(ApplicationPaths.getFilesPath(), AgentPropertyKeys.JAVA_PROPERTY_GPS_RESOLUTION_METERS));
		int gpsTimeout = Integer.parseInt(ServiceThread.getAgentPropertySafely(ApplicationPaths.getFilesPath(), AgentPropertyKeys.JAVA_PROPERTY_GPS_POLLING_TIMEOUT_SECS)) * 1000;
		
		try {
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, updateInterval, distanceInMeters,
					getInstance(context));
			enabled = true;
		}
		catch(IllegalArgumentException e) {
			Log.w("[TEM]", "[GpsManager] This device doesn't have a GPS sensor");
		}

		if(gpsTimeout > 0) {
			// E.g. after two enables the first timer carries 1 while lastRequest is 2, so only the
			// second timer removes updates.
			final long currentCount = lastRequest.incrementAndGet();

			Handler mHandler = new Handler(Looper.getMainLooper());
			mHandler.postDelayed(new Runnable() {
				public void run() {
					disable(context,currentCount);
				}
			}, gpsTimeout);
		}
	}
	
	public static void disable(final Context context) {
		disable(context,-1L);
	}
	private static void disable(final Context context,long lastCount) {
		// A negative count marks an explicit disable and skips the generation check.
		if(lastCount == lastRequest.get() || lastCount < 0) {
			LocationManager lm =  (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			boolean loopedMe = false;
			Looper myLooper = Looper.myLooper();
			// When the calling thread has no Looper, Misc.loopMe is called before removeUpdates
			// and Misc.unloopMe after it; threads that already have one skip both.
			if(myLooper==null) {
				Misc.loopMe("[GpsManager]");
				loopedMe=true;
			}
			lm.removeUpdates(getInstance(context));
			enabled = false;
			if(loopedMe)
				Misc.unloopMe();
		}
	}
	public static boolean hasLocation() {
		return (INSTANCE!=null && INSTANCE.hasLocation());
	}
	public static Location getLastLocation() {
		return (INSTANCE!=null ? INSTANCE.getLastLocation() : null);
	}
    public static boolean isEnabled() {
    	return enabled;
    }
}
