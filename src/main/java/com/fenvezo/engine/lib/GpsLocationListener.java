/*
 * Location callback that keeps its own copy of the newest fix and turns GPS updates off through
 * GpsManager as soon as a fix arrives or the GPS provider is disabled.
 */
package com.fenvezo.engine.lib;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class GpsLocationListener implements LocationListener {
	private Context context;
	private Location lastLocation;
	
	protected GpsLocationListener(Context context) {
		this.context = context;
	}
	
	@Override
	public void onLocationChanged(Location location) {
		if(lastLocation==null) {
			// The first fix is copied rather than referenced, so later changes to the caller's
			// object do not alter it; later fixes overwrite that same copy via set.
			lastLocation = new Location(location);
		}
		lastLocation.set(location);
		GpsManager.disable(context);
	}

	@Override
	public void onProviderDisabled(String provider) {
		Log.w("[TEM]", "[GpsManager] Provider disabled ["+provider+"]");
		if(LocationManager.GPS_PROVIDER.equalsIgnoreCase(provider))
			GpsManager.disable(context);
	}

	@Override
	public void onProviderEnabled(String provider) {
		Log.w("[TEM]", "[GpsManager] Provider enabled ["+provider+"]");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
	
	public boolean hasLocation() {
		return (lastLocation!=null);
	}
	
	public Location getLastLocation() {
		return lastLocation;
	}
}
