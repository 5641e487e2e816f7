/*
 * Collects the battery state from ACTION_BATTERY_CHANGED broadcasts into string fields that
 * callers read through getters. A caller registers this receiver, waits on its monitor until
 * hasData turns true, then reads the values. clear and softClear reset it before the next wait, so
 * one instance can be reused for repeated reads.
 */
package com.fenvezo.engine.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.fenvezo.engine.lib.DeviceVersion;

/**
 * This is a wrapper aroud the Battery Intent. We made this a wrapper because the actions needed to be waited
 * on.
 */
public class BatteryInfoReceiver extends BroadcastReceiver {
	/**
	 * All readings are stored as strings. They stay null until the first broadcast arrives and
	 * after clear is called.
	 */
	private String mPercent;
	private String mLevel;
	private String mScale;
	private String mVoltage;
	private String mTemperature;
	private String mTechnology;
	private String mStatus;
	private String mHealth;
	/**
	 * Volatile so a thread polling hasData sees the update made on the broadcast thread without
	 * holding the lock.
	 */
	private volatile boolean hasData = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Other actions are ignored, so neither the fields nor hasData change for them.
		if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
	    	int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED,
					0);
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
			// Integer percentage, truncated. For example, level 199 and scale 200 give 99.5, which
			// becomes 99. With scale 0 the double division gives NaN or infinity, which the cast
			// turns into 0 or Integer.MAX_VALUE.
			int percent = (int) (((double) level / scale) * 100);

			mPercent = String.valueOf(percent);
			mLevel = String.valueOf(level);
			mScale = String.valueOf(scale);
			mVoltage = String.valueOf(intent
					.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0));
			mTemperature = String.valueOf(intent.getIntExtra(
					BatteryManager.EXTRA_TEMPERATURE, 0));
			mTechnology = String.valueOf(intent
					.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY));
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
					BatteryManager.BATTERY_STATUS_UNKNOWN);
			// Return status
			if (status == BatteryManager.BATTERY_STATUS_CHARGING)
				mStatus = "Charging";
			else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING)
				mStatus = "Discharging";
			else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING)
				mStatus = "Not Charging";
			else if (status == BatteryManager.BATTERY_STATUS_FULL)
				mStatus = "Full";
			else
				mStatus = "Status Unknown";
			// Append the power source if the device is plugged in
			if (plugged == BatteryManager.BATTERY_PLUGGED_AC)
				mStatus = mStatus + " AC";
			else if (plugged == BatteryManager.BATTERY_PLUGGED_USB)
				mStatus = mStatus + " USB";
			else if (DeviceVersion.compatible(17)){
				// The wireless plug value is checked only when DeviceVersion.compatible(17)
				// passes. Otherwise the status gets no power-source suffix.
				if (plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
					mStatus = mStatus + " Wireless";
				}
			}
			int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH,
					BatteryManager.BATTERY_HEALTH_UNKNOWN);
			// Return health
			if (health == BatteryManager.BATTERY_HEALTH_GOOD)
				mHealth = "Good";
			else if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT)
				mHealth = "Overheat";
			else if (health == BatteryManager.BATTERY_HEALTH_DEAD)
				mHealth = "Dead";
			else if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE)
				mHealth = "Over Voltage";
			else if (health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE)
				mHealth = "Unspecified Failure";
			else if (DeviceVersion.compatible(11) && health == BatteryManager.BATTERY_HEALTH_COLD)
				mHealth = "Cold";
			else
				mHealth = "Health Unknown";

			// Set before notifyAll so a woken waiter that re-checks hasData finds it true.
			// Notifying requires holding this object's monitor.
			hasData = true;
			synchronized (this) {
				notifyAll();
			}

		}
	}
	
	public void TraceBatteryStatus(){
		
		
	}

	/**
	 * Drops every reading as well as the data flag, so the getters return null until the next
	 * broadcast.
	 */
	public void clear() {
		mPercent = null;
		mLevel = null;
		mScale = null;
		mVoltage = null;
		mTemperature = null;
		mTechnology = null;
		mStatus = null;
		mHealth = null;
		softClear();
	}

	/**
	 * Keeps the old readings but marks them stale, so a waiter blocks until a fresh broadcast
	 * arrives.
	 */
	public void softClear() {
		hasData = false;
	}

	public String getMPercent() {
		return mPercent;
	}

	public String getMLevel() {
		return mLevel;
	}

	public String getMScale() {
		return mScale;
	}

	public String getMVoltage() {
		return mVoltage;
	}

	public String getMTemperature() {
		return mTemperature;
	}

	public String getMTechnology() {
		return mTechnology;
	}

	public String getMStatus() {
		return mStatus;
	}

	public String getMHealth() {
		return mHealth;
	}

	/**
	 * Reports whether a battery broadcast has been processed since the last clear or softClear.
	 */
	public boolean hasData() {
		return hasData;
	}
}
