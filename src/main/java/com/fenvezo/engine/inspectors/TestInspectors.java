/*
 * Manual check that calls the inspectors in a fixed order: APN data, inspector key names,
 * installed apps, network adapters, time zones, Wi-Fi scan data, GPS location and Wi-Fi profiles.
 * runTestWithThread runs this sequence on a new thread, while runTestWithoutThread runs it on the
 * caller's thread. The results are only held in locals so they can be examined in a debugger.
 */
package com.fenvezo.engine.inspectors;

import android.content.Context;

import com.fenvezo.engine.jni.ApnData;
import com.fenvezo.engine.jni.InstalledApp;
import com.fenvezo.engine.jni.NetworkAdapterInfo;
import com.fenvezo.engine.jni.TimezoneData;
import com.fenvezo.engine.jni.WifiProfile;
import com.fenvezo.engine.lib.ApnFunctions;

public class TestInspectors {

	/**
	 * Runs runTestWithoutThread on a separate thread so the caller doesn't block while the inspectors run.
	 * Breakpoints can be put in the test to check the inspector results.
	 */
	public static void runTestWithThread( final Context context )
	{
		// The context is captured by the anonymous Thread subclass and used later on the new
		// thread, and the method returns right after start.
		Thread t = new Thread()
		{
			@Override
			public void run()
			{
				runTestWithoutThread( context );
			}
		};
		// The name identifies this thread in thread dumps and in the debugger.
		t.setName( "TestInspectors" );
		t.start();
	}

	/**
	 * Synchronous version of the inspectors test. Some inspectors take time, so avoid calling it on the main UI thread.
	 */
	public static void runTestWithoutThread( Context context )
	{
		{	// Getting all APN data
			// ALL requests every APN entry, and the next block asks for PREFERRED ones only, so
			// the two results can be compared.
			ApnData[] data = Inspectors.getApnData( context, ApnFunctions.ApnDataType.ALL );
			for ( ApnData apn : data )
			{
			}
		}
		{	// Getting preferred APNs
			ApnData[] data = Inspectors.getApnData( context, ApnFunctions.ApnDataType.PREFERRED );
			for ( ApnData apn : data )
			{
			}
		}
		{	// Names of most inspectors - check them live
			// These strings are inspector key names listed for looking at live; the loop below
			// only walks over them.
			String[] info = new String[]
			{
				"OpSysVendor",
				"OpSysName",
				"OpSysSdk",
				"OpSysRelease",
				"OpSysCodename",
				"DeviceProduct",
				"DeviceBrand",
				"DeviceModel",
				"DeviceId",
				"DeviceUser",
				"DeviceUuid",
				"DeviceGuid",
				"DeviceBoard",
				"DeviceBootloader",
				"DeviceCpuabi",
				"DeviceCpuabi2",
				"DeviceDevice",
				"DeviceDisplay",
				"DeviceFingerprint",
				"DeviceHardware",
				"DeviceHost",
				"DeviceManufacturer",
				"DeviceRadio",
				"DeviceTags",
				"DeviceType",
				"DeviceSerial",
				"MemoryAvailable",
				"MemoryLow",
				"MemoryThreshold",
				"ScreenWidth",
				"ScreenHeight",
				"ScreenRefreshRate",
				"ScreenDensity",
				"ScreenBitsPerPixel",
				"SimNetworkOperator",
				"SimNetworkOperatorName",
				"SimNetworkOperatorCountry",
				"SimState",
				"SimSerialNo",
				"SecAdminEnabled",
				"SecPasswordSufficient",
				"SecInternalStorageEncrypted",
				"SecExternalStorageEncrypted",
				"TemSecPwRequired",
				"TemSecPwMinLen",
				"TemSecPwAlpha",
				"TemSecPwQuality",
				"TemSecPwCurFailedAttempts",
				"TemSecPwMaxFailedAttempts",
				"TemSecMaxTimeToLockMinutes",
				"TemSecPwExpirationTimeMillis",
				"TemSecPwExpirationIntervalMillis",
				"TemSecPwHistoryLen",
				"TemSecStorageEncrypt",
				"TemSecPwMinLetters",
				"TemSecPwMinLowercase",
				"TemSecPwMinNonLetter",
				"TemSecPwMinNumeric",
				"TemSecPwMinSymbols",
				"TemSecPwMinUppercase",
				"TemSecCameraDisabled",
				"GlobalSecPwRequired",
				"GlobalSecPwMinLen",
				"GlobalSecPwAlpha",
				"GlobalSecPwQuality",
				"GlobalSecPwCurFailedAttempts",
				"GlobalSecPwMaxFailedAttempts",
				"GlobalSecMaxTimeToLockMinutes",
				"GlobalSecPwExpirationTimeMillis",
				"GlobalSecPwExpirationIntervalMillis",
				"GlobalSecPwHistoryLen",
				"GlobalSecStorageEncrypt",
				"GlobalSecPwMinLetters",
				"GlobalSecPwMinLowercase",
				"GlobalSecPwMinNonLetter",
				"GlobalSecPwMinNumeric",
				"GlobalSecPwMinSymbols",
				"GlobalSecPwMinUppercase",
				"GlobalSecCameraDisabled",
				"BatteryRemainingLife",
				"BatteryVoltage",
				"BatteryScale",
				"BatteryTemperature",
				"BatteryTechnology",
				"BatteryStatus",
				"BatteryHealth",
				"BatteryPercent",
				"SystemClockUpTime",
				"SystemClockElapsedTime",
				"UserConfigGpsLocationAllowed",
				"UserConfigNetworkLocationAllowed",
				"UserConfig3gAllowed",
				"UserConfig3gRoamingAllowed",
				"UserConfigBackgroundData",
				"UserConfigWimaxAllowed",
				"UserConfigAirplaneMode",
				"UserConfigAirplaneModeRadios",
				"UserConfigAccessibilityEnabled",
				"UserConfigNonMarketApps",
				"UserConfigLockPattern",
				"UserConfigLockPatternVisible",
				"UserConfigLockPatternTactile",
				"UserConfigWifiAllowed",
				"UserConfigUsbMassStorage",
				"UserConfigLocationProvidersAllowed",
				"UserConfigBluetoothAllowed",
				"UserConfigBluetoothDiscoverability",
				"UserConfigBluetoothDiscoverabilityTimeout",
				"UserConfigAutoTime",
				"UserConfigDateFormat",
				"UserConfigTimeIs12or24",
				"UserConfigDimScreen",
				"UserConfigScreenBrightness",
				"UserConfigScreenBrightnessMode",
				"UserConfigScreenOffTimeout",
				"UserConfigDtmfWhenDialing",
				"UserConfigFontScale",
				"UserConfigHttpProxy",
				"UserConfigName",
				"UserConfigWindowAnimationScale",
				"UserConfigSoundEffectsEnabled",
				"UserConfigWallpaperActivity",
				"UserConfigWifiUseStaticIp",
				"UserConfigWifiStaticIp",
				"UserConfigWifiStaticNetmask",
				"UserConfigWifiStaticGateway",
				"UserConfigWifiStaticDns1",
				"UserConfigWifiStaticDns2",
				"UserConfigWifiSleepPolicy",
				"FeatureBluetooth",
				"FeatureCamera",
				"FeatureCameraAutoFocus",
				"FeatureCameraFlash",
				"FeatureLiveWallpaper",
				"FeatureLocation",
				"FeatureLocationGps",
				"FeatureLocationNetwork",
				"FeatureMicrophone",
				"FeatureSensorAccelerometer",
				"FeatureSensorCompass",
				"FeatureSensorLight",
				"FeatureSensorProximity",
				"FeatureTelephony",
				"FeatureTelephonyCdma",
				"FeatureTelephonyGsm",
				"FeatureTouchscreen",
				"FeatureTouchscreenMultitouch",
				"FeatureTouchscreenMultitouchDistinct",
				"FeatureWifi",
				"TemVersionName",
				"TemVersionCode",
				"NetworkIsMobile",
				"NetworkIsRoaming",
				"ExternalFileSystemPath",
				"ExternalFileSystemState",
				"ExternalFileSystemTotalSize",
				"ExternalFileSystemFreeSize",
				"ExternalFileSystemRemovable",
				"ExternalFileSystemEmulated",
				"InternalFileSystemPath",
				"InternalFileSystemTotalSize",
				"InternalFileSystemFreeSize",
				"CarrierOperator",
				"CarrierOperatorName",
				"CarrierOperatorCountry",
				"TelephonyNetworkType",
				"TelephonyCellLocation",
				"TelephonyDeviceId",
				"TelephonyLastNumberDialed",
				"TelephonyLine1Number",
				"TelephonySoftwareVersion",
				"TelephonySubscriberId",
				"TelephonyType",
				"TelephonyVoiceMailAlphanumTag",
				"TelephonyVoiceMailNumber",
			};
			for ( String key : info )
			{
			}
		}
		{	// Getting installed apps info (watch for proper SD card data)
			InstalledApp[] data = Inspectors.getInstalledApps( context );
			for ( InstalledApp ia : data )
			{
			}
		}
		{	// Getting all network adapter info
			NetworkAdapterInfo[] data = Inspectors.getNetworkAdapters( context );
			for ( NetworkAdapterInfo ni : data )
			{

			}
		}
		{	// Getting timezone information in both styles
			// Styles 1 and 2 are requested side by side so both results can be compared.
			TimezoneData[] data = new TimezoneData[] { Inspectors.getTimezoneInfo( 1 ), Inspectors.getTimezoneInfo( 2 ) };
			for ( TimezoneData tz : data )
			{
			}
		}
		{	// Getting all available networks from WIFI interface
			// The return value is not kept.
			Inspectors.getWifiData( context );
		}
		{	// Getting GPS location information if available
			// Passing true means that when no location newer than twice the fix interval is known
			// and the device has the GPS feature, GpsManager is enabled to get a new fix, so this
			// step can start location updates.
			GPSInspectors.getGpsLocation( context, true );
		}
		{	// Getting all Wifi profiles if any
			// Each returned profile is visited in turn.
			WifiProfile[] data = Inspectors.getWifiProfiles( context );
			for ( WifiProfile wp : data )
			{
			}
		}
	}

}
