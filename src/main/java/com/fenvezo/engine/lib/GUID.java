/*
 * Produces 32-character identifiers from random UUIDs, and a device identifier that prefers the
 * telephony device ID and falls back to a new random uppercase one.
 */
package com.fenvezo.engine.lib;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.UUID;

public class GUID {
	/**
	 * A UUID string has 36 characters including 4 hyphens, so removing them leaves 32 hex digits;
	 * the random-digit padding and the truncation only act if that length differs.
	 */
	public static String generateRandomUUID() {
		UUID uuid = java.util.UUID.randomUUID();
		String multiPartId = uuid.toString().toLowerCase(Locale.getDefault()).replaceAll("-", "");
		for(int i = multiPartId.length(); i < 32; ++ i)
			multiPartId += (int)(Math.random() * 10);
		if(multiPartId.length() > 32)
			multiPartId = multiPartId.substring(0,32);
		return multiPartId;
	}
	public static String generateRandomGUID() {
		UUID uuid = java.util.UUID.randomUUID();
		String multiPartId = uuid.toString().toUpperCase(Locale.getDefault()).replaceAll("-", "");
		for(int i = multiPartId.length(); i < 32; ++ i)
			multiPartId += (int)(Math.random() * 10);
		if(multiPartId.length() > 32)
			multiPartId = multiPartId.substring(0,32);
		return multiPartId;
	}
	public static String findMyGUID(Context context) {
		String part1 = getImei(context);
		if(part1==null)
			part1 = generateRandomGUID();
		return part1;
	}
	public static String getImei(Context context) {
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String id = tm.getDeviceId();
		return id;
	}
}
