package com.fenvezo.engine.inspectors;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.fenvezo.engine.jni.AgentPropertyKeys;
import com.fenvezo.engine.jni.GpsLocationData;
import com.fenvezo.engine.lib.ApplicationPaths;
import com.fenvezo.engine.lib.GpsManager;
import com.fenvezo.engine.service.ServiceThread;

public class GPSInspectors {

	/**
	 * Tries to scan the device and returns the latest location available or null if not available
	 */
	public static GpsLocationData getGpsLocation( Context context, boolean requestFix )
	{
		//
		// Check for GPS - data is considered useful only if it is not older than double the fix interval
		//

		long currentTime = System.currentTimeMillis();
		// The agent property at index 17 is a whole number of minutes, and a non-numeric value
		// throws NumberFormatException that nothing here catches. For example, "5" gives 300,000
		// ms, so fixes older than 600,000 ms count as stale.
		long fixInterval = 60000 * Integer.parseInt( ServiceThread.getAgentPropertySafely( 
			ApplicationPaths.getFilesPath(), AgentPropertyKeys.JAVA_PROPERTY_GPS_RESOLUTION_MINS ) );
		long endValidCoord = currentTime - fixInterval * 2;
		
		// Check for last update of GpsManager

		Location bestLoc = null;
		if ( GpsManager.hasLocation() )
		{ 
			bestLoc = GpsManager.getLastLocation(); 
		}

		// A fresh GpsManager fix is returned without touching LocationManager. A stale one is kept
		// and returned unless a newer GPS fix replaces it.
		if ( bestLoc == null || bestLoc.getTime() < endValidCoord )
		{
			try 
			{
				//
				// Obtain Location Manager
				//

				LocationManager locMan = ( LocationManager ) context.getSystemService( Context.LOCATION_SERVICE );

				Location lastGpsLoc = null;
				Location lastNetworkLoc = null;
				Location lastPassiveLoc = null;

				// Check if at least one of the location providers is enabled
				boolean bGps = locMan.isProviderEnabled( LocationManager.GPS_PROVIDER );
				boolean bNetwork = locMan.isProviderEnabled( LocationManager.NETWORK_PROVIDER );
				boolean bPassive = locMan.isProviderEnabled( LocationManager.PASSIVE_PROVIDER );

				// With no provider enabled, the stale or null bestLoc is returned as is.
				if ( bGps || bNetwork || bPassive )
				{
					lastGpsLoc = locMan.getLastKnownLocation( LocationManager.GPS_PROVIDER );
					if ( lastGpsLoc != null &&
						( bestLoc == null
						|| bestLoc.getTime() < lastGpsLoc.getTime() ) )
					{
						// If valid coordinates provided by LocationManager
						bestLoc = lastGpsLoc;
					}

					// If the known location is missing or outdated, we try to obtain new GPS coordinates

					if ( ( bestLoc == null
							|| bestLoc.getTime() < endValidCoord ) )
					{
						// Try to acquire new data if requested and if device has gps feature
						if ( requestFix )
						{
							PackageManager pm = context.getPackageManager();				
							// enable only starts acquisition. The new fix is not awaited, so this
							// call still returns the stale or missing location.
							if ( pm.hasSystemFeature( PackageManager.FEATURE_LOCATION_GPS ) )
							{
								GpsManager.enable( context );
							}
						}
					}
					
					// Use network data
					if ( bestLoc == null )
					{
						// If coord not set by GPS and network OK
						lastNetworkLoc = locMan.getLastKnownLocation( LocationManager.NETWORK_PROVIDER );
						// Network and passive locations are used only when nothing was found at
						// all, never to replace a stale one, and their age is not checked.
						if ( lastNetworkLoc != null )
						{
							// If network coordinates provided by LocationManager
							bestLoc = lastNetworkLoc;                    
						}
					}

					// Use passive data
					if ( bestLoc == null )
					{
						// If coord not set by GPS or Network and passive OK
						lastPassiveLoc = locMan.getLastKnownLocation( LocationManager.PASSIVE_PROVIDER );
						if ( lastPassiveLoc != null ) bestLoc = lastPassiveLoc;                    
					}              
				}
			} 
			catch ( Throwable t )
			{
				Log.w( "[TEM]", "[Inspectors] Could not scan GPS coordinates from device", t );
				// Any failure returns null, even when GpsManager had already supplied a location.
				return null;
			}
		}

		//
		// Check if acquired new data and report if there is some
		//

		GpsLocationData ret = null;
		if ( bestLoc != null )
		{
			ret = new GpsLocationData();
			try 
			{
				ret.setProvider( bestLoc.getProvider() );
				ret.setLongitude( bestLoc.getLongitude() );
				ret.setLatitude( bestLoc.getLatitude() );
				ret.setTime( bestLoc.getTime() );
				// Bit flags for the optional fields are 1 altitude, 2 accuracy, 4 bearing and 8
				// speed. A location with altitude and speed gives 9.
				byte flags = 0;
				if ( bestLoc.hasAltitude() )
				{
					ret.setAltitude( bestLoc.getAltitude() );
					flags |= 1;
				}
				if ( bestLoc.hasAccuracy() )
				{
					ret.setAccuracy( bestLoc.getAccuracy() );
					flags |= 2;
				}
				if ( bestLoc.hasBearing() )
				{
					ret.setBearing( bestLoc.getBearing() );
					flags |= 4;
				}
				if ( bestLoc.hasSpeed() )
				{
					ret.setSpeed( bestLoc.getSpeed() );
					flags |= 8;
				}
				ret.setDataFlags( flags );

			} 
			catch ( Throwable t )
			{
				Log.w( "[TEM]", "[Inspectors] Could not get content of GPS coordinates from device", t );
				ret = null;
			}
		}
		return ret;
	}
}
