/*
 * Answers capability and package questions about the device through PackageManager, and combines
 * them in getOfferInstallStatus to classify a recommended app offer. Market availability is cached
 * in one static Boolean shared by both isMarketAvailable overloads. Whichever call runs first
 * fixes the answer for the process, and later calls return it without looking at the intent they
 * pass. Applicability expressions go to RelevanceBridge. The version and name helpers return -1 or
 * null instead of throwing when a package is missing.
 */
package com.fenvezo.engine.relevance;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.fenvezo.engine.inspectors.Inspectors;
import com.fenvezo.engine.jni.RecommendedApp;
import com.fenvezo.engine.lib.Misc;
import com.fenvezo.engine.recommendedapps.RecommendedAppsInstallStatus;

import java.util.List;

public class Relevance {

	// Don't need to recompute these values over and over...
	private static Boolean marketAvailable;
	
    public static boolean isMarketAvailable(Context context) {
    	
    	boolean availability;
    	
    	if (marketAvailable == null) {
    		// Only whether some activity handles a market VIEW intent matters here; the query does
    		// not check for the package named in the URI.
    		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.android.example"));
    		availability = isMarketAvailable(context, intent);
    	} else {
    		availability = marketAvailable;
    	}
    	
    	return availability;
    }
    
    public static boolean isMarketAvailable(Context context, Intent intent) {
    	
    	if (marketAvailable == null) {
    		PackageManager packageManager = context.getPackageManager();
    		// MATCH_DEFAULT_ONLY limits the result to activities that accept CATEGORY_DEFAULT, the
    		// ones an implicit startActivity can reach; an empty list caches false.
    		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    		marketAvailable = list.size() > 0;
    	}
        
    	return marketAvailable;
    }
    
    public static boolean isEmailClientAvailable(Context context) {
    	
        Intent testIntent = new Intent(Intent.ACTION_SEND);
        testIntent.setType("text/plain");
        Intent resultIntent = Intent.createChooser(testIntent, "");
        
        // The query uses the raw text/plain SEND intent, so any activity that accepts shared text
        // counts as an email client here.
        boolean available = resultIntent != null && !context.getPackageManager().queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
        
        return available;
    }
    
    public static boolean canInstallNonMarketApps(Context context){
    	
    	// Read on every call and not cached; Misc.isTrue interprets the inspector value.
    	String value = Inspectors.getValue(context, "UserConfigNonMarketApps");
    	boolean canInstallNonMarketApps = Misc.isTrue(value);
    	
    	return canInstallNonMarketApps;
    }
    
    /**
     * Scans all installed packages in order and returns the first whose name matches, or null;
     * packageIdentifier must not be null, since equals is called on it.
     */
    private static PackageInfo getInstalledApp(Context context, String packageIdentifier){
    	
    	final PackageManager packageManager = context.getPackageManager();
    	final List<PackageInfo> apps = packageManager.getInstalledPackages(0);
    	
    	PackageInfo installedApp = null;
		for (PackageInfo pi : apps) {
			
			if (packageIdentifier.equals(pi.packageName)){
				installedApp = pi;
				break;
			}
		}
		
		return installedApp;
    }
    
    public static boolean isApplicable(String applicabilityExpression){ 

    	// Null, empty or whitespace-only expressions mean no restriction, so the offer applies
    	// without calling native code.
    	if (applicabilityExpression == null || applicabilityExpression.trim().length() == 0){
    		return true;
    	} else {
    		return RelevanceBridge.evaluateBooleanExpression(applicabilityExpression);
    	}	
    }
    
    public static RecommendedAppsInstallStatus getOfferInstallStatus(Context context, RecommendedApp offer) {
    	
    	RecommendedAppsInstallStatus status;

    	// Type 2 offers only need a market and are judged just installed or not; any other type
    	// needs non-market installs enabled and also compares version codes.
    	if (offer.getOfferType() == 2){
        	if (!isMarketAvailable(context)){
        		status = RecommendedAppsInstallStatus.MarketNotAvailable;
        	} else {
        		final PackageInfo installedApp = getInstalledApp(context, offer.getIdentifier());
        		status = installedApp == null ? RecommendedAppsInstallStatus.Available : RecommendedAppsInstallStatus.Installed;
        	} 
    	} else {
        	if (!canInstallNonMarketApps(context)){
        		status = RecommendedAppsInstallStatus.NonMarketAppsDisabled;
        	} else {

        		final PackageInfo installedApp = getInstalledApp(context, offer.getIdentifier());
        		
        		if (installedApp == null){
        			status = RecommendedAppsInstallStatus.Available;
        		} else { 
        			
        			final int requiredVersion = offer.getVersionCode();
        			
        			// Example: installed versionCode 5 with offer version 7 gives UpdateAvailable;
        			// an installed version of 7 or higher gives Installed.
        			status = installedApp.versionCode < requiredVersion ? RecommendedAppsInstallStatus.UpdateAvailable : RecommendedAppsInstallStatus.Installed;   			
        		}
        	}
    	}

    	return status;
    }
    
    public static boolean isAppInstalled(Context context, String appPkg) {
		try{
			// A missing package surfaces as NameNotFoundException and maps to false.
			return context.getPackageManager().getPackageInfo(appPkg, 0) != null;
		}catch (PackageManager.NameNotFoundException e) {
			return false;
		}
    }

    public static int getAppVersionCode(Context context, String appPkg) {
    	try{
    		PackageInfo packageInfo = context.getPackageManager().getPackageInfo(appPkg, 0);
    		// -1 means not installed, and TemSafeMethods relies on this value.
    		return packageInfo != null ? packageInfo.versionCode : -1;
		}catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
    }
    
    public static String getAppName(Context context, String appPkg) {
    	try{
    		ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(appPkg, 0);
    		// Returns the display label, or null when the package is not installed.
    		return applicationInfo != null ? applicationInfo.loadLabel(context.getPackageManager()).toString() : null;
		}catch (PackageManager.NameNotFoundException e) {
			return null;
		}
    }
}
