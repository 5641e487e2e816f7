/*
 * Reports whether the running Android API level is at least the given one.
 */
package com.fenvezo.engine.lib;

import android.os.Build;

public class DeviceVersion {
	public static boolean compatible(int capableVersion) {
		return capableVersion <= Build.VERSION.SDK_INT;
	}
}
