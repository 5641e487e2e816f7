/*
 * Helpers around the separately installed SAFE extension package: detecting it and its version,
 * opening its main activity or store page, checking and toggling its device admin state, and
 * starting its uninstall. Device admin changes go through TemPluginManager.executeAction on newly
 * started named threads. Activity launches catch and log failures instead of throwing, except the
 * store launch.
 */
package com.fenvezo.engine.safe;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.fenvezo.engine.R;
import com.fenvezo.engine.plugins.TemPluginManager;
import com.fenvezo.engine.relevance.Relevance;
import com.fenvezo.engine.ui.FancyToast;

public class TemSafeMethods {
	public static final String EXTENSION_PACKAGE_NAME = "com.fenvezo.engine.safe";
	/**
	 * Installed versions below this code count as upgradable.
	 */
	public static final int EXTENSION_UPGRADE_VERSION_CODE = 80240076;
	public static void showSafeMainActivity(Context context) {
		final Intent safeMainActivityIntent = new Intent(Intent.ACTION_MAIN);
		// unflattenFromString turns the package/class form into an explicit component, so only
		// that activity in the extension can receive the intent; if it is missing, startActivity
		// throws and the error is only logged.
		safeMainActivityIntent.setComponent(ComponentName.unflattenFromString("com.fenvezo.engine.safe/com.fenvezo.engine.safe.activities.TemSafeMainActivity"));
		safeMainActivityIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		try{
			context.startActivity(safeMainActivityIntent); 
		}catch(Exception e){
			Log.w("[TEM]","[TemSafeBridge] Could not open TemSAFE main activity: "+ e.getMessage());
		}
	}
	
	public static boolean isSafeExtensionInstalled(Context context){
		return Relevance.isAppInstalled(context, EXTENSION_PACKAGE_NAME);
	}
	
	public static int getSafeExtensionVersionCode(Context context){
		return Relevance.getAppVersionCode(context, EXTENSION_PACKAGE_NAME);
	}
	
	public static boolean canSafeExtensionBeUpgraded(Context context){		
		final int installedVersionCode = getSafeExtensionVersionCode(context);
		// Relevance.getAppVersionCode returns -1 when the extension is absent, so a missing
		// extension is never reported as upgradable; for example 80240000 returns true and
		// 80240076 returns false.
		return installedVersionCode != -1 && installedVersionCode <  EXTENSION_UPGRADE_VERSION_CODE;
	}
	
	public static void enableSafeDeviceAdmin(final Context context) {

		// NOTE: must launch this method in a background thread to 
		// not block the UI Thread

		Thread enableDeviceAdminThread = new Thread() {
			@Override
			public void run() {
				TemPluginManager.executeAction(context, "action.enable.device.admin", null); 
			}		
		};

		enableDeviceAdminThread.setName("EnableSafeDeviceAdmin thread");
		enableDeviceAdminThread.start();
	}
	
	public static boolean isSafeDeviceAdminEnabled(Context context) {
		final DevicePolicyManager devicePolicyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// Checks whether that specific receiver in the extension package is an active device
		// admin.
		return devicePolicyManager.isAdminActive(new ComponentName(EXTENSION_PACKAGE_NAME, "com.fenvezo.engine.safe.receivers.TemSafeSecurityReceiver"));
	}
	
	public static void uninstallExtension(final Context context){
		
        Thread disableSafeExtensionThread = new Thread() {
            @Override
            public void run(){
				// Runs on this thread before the uninstall intent is started, so the disable
				// request is issued first; Android refuses to uninstall a package while it is an
				// active device admin.
				TemPluginManager.executeAction(context, "action.disable.device.admin", null); 
				final Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", EXTENSION_PACKAGE_NAME, null));				

				try{
					context.startActivity(uninstallIntent); 
				}catch(Exception e){
					Log.w("[TEM]","[TemSafeBridge] Could not uninstall SAFE extension. " + e.getMessage());
				}
            }
        };

        disableSafeExtensionThread.setName("Uninstall SAFE Extension thread");
        disableSafeExtensionThread.start();
	}

	public static void tryToOpenInMarket(Context context){
		boolean success = false;

		if (Relevance.isMarketAvailable(context)){
			success = openSafeExtensionInAndroidMarket(context);	
		}

		// A toast is shown both when no market handler exists and when opening the page did not
		// succeed.
		if (!success){
			FancyToast.makeText(context, R.string.SafeScreenNoAndroidMarketMessage, Toast.LENGTH_LONG).show();
		}
	}

	private static boolean openSafeExtensionInAndroidMarket(Context context){

		boolean success = false;
		final Uri safeMarketUri = Uri.parse("market://details?id=" + TemSafeMethods.EXTENSION_PACKAGE_NAME);

		if (safeMarketUri != null){
			final Intent intent = new Intent(Intent.ACTION_VIEW, safeMarketUri);
			// The shared cache in Relevance answers this check once any market check has run.
			if (Relevance.isMarketAvailable(context, intent)){
				context.startActivity(intent);
				success = true;
			}
		} else {
			Log.w("[TEM]", "[SafeScreen] URL [" + safeMarketUri + "] could not be parsed");
		}

		return success;
	}
}
