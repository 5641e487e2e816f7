/*
 * Static helpers over the default Bluetooth adapter and the system settings. Two methods write
 * integer discoverability values into Settings.System, and two switch the adapter on or off.
 * getBluetoothInfo reads the adapter and those same settings into a BluetoothInfo and uses the
 * private converters to turn numeric codes into readable strings. Every method gets the adapter
 * from BluetoothAdapter.getDefaultAdapter() and treats a null result as a device without
 * Bluetooth. No state is kept between calls.
 */
package com.fenvezo.engine.lib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.fenvezo.engine.jni.BluetoothInfo;

import java.util.Set;

public class Bluetooth {
    /**
     * Stores the value under the Settings.System key "bluetooth_discoverability" and returns
     * putInt's success flag after logging it. getBluetoothInfo reads the same key back, where only
     * 1 and 2 get their own description.
     */
    public static boolean setBluetoothDiscoverability(Context context, int value) {
    	boolean ret = Settings.System.putInt(context.getContentResolver(), "bluetooth_discoverability", value);
    	
		Log.d("[TEM]", "[Bluetooth] Settings Bluetooth discoverability to [" + value + "] returned [" + ret + "]");
	
    	return ret;
    }
    
    /**
     * Stores the value under "bluetooth_discoverability_timeout"; getBluetoothInfo reports it
     * unchanged as the discovery timeout in seconds.
     */
    public static boolean setBluetoothDiscoverabilityTimeout(Context context, int value) {
        boolean ret = Settings.System.putInt(context.getContentResolver(), "bluetooth_discoverability_timeout", value);
        
    	Log.d("[TEM]", "[Bluetooth] Settings Bluetooth discoverability timeout to [" + value + "] returned [" + ret + "]");
    	
    	return ret;
    }
    
	/**
	 * Returns true at once when the adapter is already on, without calling enable(). Otherwise it
	 * returns enable()'s result, which says the switch-on was started, not that it has finished.
	 * It returns false when there is no adapter.
	 */
	public static boolean enableBluetoothAdapter(Context context) {
		boolean ret = false;
		
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		
		if (ba != null) {
			if (ba.isEnabled()) {
				ret = true;
				
				Log.d("[TEM]", "[Bluetooth] Bluetooth device is already enabled");
			} else {
				ret = ba.enable();
				
				Log.d("[TEM]", "[Bluetooth] Enable Bluetooth returned [" + ret + "]");
			}
		} else {
			Log.d("[TEM]", "[Bluetooth] Device doesn't seem to have a Bluetooth adapter");
		}

		return ret;
	}
	
	/**
	 * Mirrors enableBluetoothAdapter: true if already off, else disable()'s result, and false with
	 * no adapter.
	 */
	public static boolean disableBluetoothAdapter(Context context) {
		boolean ret = false;
		
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		
		if (ba != null) {
			if (!ba.isEnabled()) {
				ret = true;
				
				Log.d("[TEM]", "[Bluetooth] Bluetooth device is already disabled");
			} else {
				ret = ba.disable();
				
				Log.d("[TEM]", "[Bluetooth] Disable Bluetooth returned [" + ret + "]");
			}
		} else {
			Log.d("[TEM]", "[Bluetooth] Device doesn't seem to have a Bluetooth adapter");
		}

		return ret;
	}
	
	/**
	 * Always returns a non-null BluetoothInfo. Without an adapter only supported=false is set, and
	 * every other field keeps the BluetoothInfo default.
	 */
	public static BluetoothInfo getBluetoothInfo(Context context) {
		BluetoothInfo info = new BluetoothInfo();
		
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		
		info.setSupported(ba != null);
		
		if (ba != null) {
			boolean value = false;
			
			try {
				// The allowed flag comes from a Settings.Secure key resolved through
				// SettingsIndex. It is true only for the value 1, and a missing key is logged and
				// counts as false.
				value = Settings.Secure.getInt(context.getContentResolver(), SettingsIndex.get(SettingsIndex.SettingIndex.BLUETOOTH_ON)) == 1;
			} catch (Settings.SettingNotFoundException e) {
				Log.w("[TEM]", "[Bluetooth] Could not resolve property [" + SettingsIndex.get(SettingsIndex.SettingIndex.BLUETOOTH_ON) + "]");
				value = false;
			}

			info.setAllowed(value);

			info.setName(ba.getName());
			info.setState(bluetoothStateToString(ba.getState()));
			info.setScanMode(bluetoothScanModeToString(ba.getScanMode()));
			
			value = ba.isEnabled();
			
			info.setEnabled(value);
			
			// -1 is what bluetoothDiscoveryToString sees when the discoverability key is missing,
			// so it falls to the default "not connectable and not discoverable" text.
			int ivalue = -1;
			
			try {
				ivalue = Settings.System.getInt(context.getContentResolver(), "bluetooth_discoverability");
			} catch (Settings.SettingNotFoundException e) {
				Log.w("[TEM]", "[Bluetooth] Could not resolve property [bluetooth_discoverability]");
			}
			
			info.setDiscoveryAllowed(bluetoothDiscoveryToString(ivalue));
			
			try {
				ivalue = Settings.System.getInt(context.getContentResolver(), "bluetooth_discoverability_timeout");
			} catch (Settings.SettingNotFoundException e) {
				Log.w("[TEM]", "[Bluetooth] Could not resolve property [bluetooth_discoverability_timeout]");
				// This reset is needed because ivalue still holds the discoverability value read
				// above. Without it, a missing timeout key with discoverability 2 would report a
				// timeout of 2.
				ivalue = -1;
			}
			
			info.setDiscoveryTimeoutSecs(ivalue);
			
			value = ba.isDiscovering();
			
			info.setDiscovering(value);
			
			info.setMacAddress(ba.getAddress());
		}
		
		return info;
	}
	
    /**
     * STATE_OFF and any unrecognised state code both give "off".
     */
    private static String bluetoothStateToString(int state) {
    	String ret;
    	
    	switch (state) {
    	case BluetoothAdapter.STATE_TURNING_ON:
    		ret = "turning on";
    		break;
    	case BluetoothAdapter.STATE_ON:
    		ret = "on";
    		break;
    	case BluetoothAdapter.STATE_TURNING_OFF:
    		ret = "turning off";
    		break;
    	case BluetoothAdapter.STATE_OFF:
    	default:
    		ret = "off";
    		break;
    	}
    	
    	return ret;
    }

    /**
     * SCAN_MODE_NONE and any code other than the two connectable modes give "none".
     */
    private static String bluetoothScanModeToString(int scanMode) {
    	String ret;
    	
    	switch (scanMode) {
    	case BluetoothAdapter.SCAN_MODE_CONNECTABLE:
    		ret = "connectable but not discoverable";
    		break;
    	case BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE:
    		ret = "connectable and discoverable";
    		break;
    	case BluetoothAdapter.SCAN_MODE_NONE:
    	default:
    		ret = "none";
    		break;
    	}
    	
    	return ret;
    }

    /**
     * Maps the raw "bluetooth_discoverability" setting, not an adapter constant. 1 and 2 reuse the
     * wording of the two connectable scan modes, while 0, -1 or any other number gives the default
     * text.
     */
    private static String bluetoothDiscoveryToString(int discovery) {
    	String ret;
    	
    	switch (discovery) {
    	case 1:
    		ret = "connectable but not discoverable";
    		break;
    	case 2:
    		ret = "connectable and discoverable";
    		break;
    	default:
    		ret = "not connectable and not discoverable";
    		break;
    	}
    	
    	return ret;
    }

	public static void getBoundedDevices(final BluetoothAdapter ba) {
		Set<BluetoothDevice> bondedDevices = ba.getBondedDevices();
		
		for (BluetoothDevice device: bondedDevices) {
			String btAddress = device.getAddress();
			int btBondState = device.getBondState();
			String btName = device.getName();
			
			BluetoothClass btClass = device.getBluetoothClass();
		}
	}
}
