/*
 * Detects which SAFE enterprise API the device offers and caches the answer in one static field
 * that the other methods read. init loads the enterprise device manager class by reflection,
 * checks the platform package signature, then looks for and calls its SDK-version method, stopping
 * at the first step that fails with a matching SafeVersions code. getSafeVersion and compatible
 * only read the cached value, so init must run first. isSafeExtensionInstalled is separate and
 * only checks whether a package is installed.
 */
package com.fenvezo.engine.safe.ipc;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fenvezo.engine.log.JavaLog;
import com.fenvezo.engine.plugins.SignatureChecker;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class SafeVersion {
    /**
     * Holds UNKNOWN until init stores a result. It is volatile so a value written by one thread is
     * seen by others.
     */
    private static volatile int SAFE_VERSION = SafeVersions.UNKNOWN;

    /**
     * Get the SAFE version available on the device.
     *
     * @return -1 if no SAFE, otherwise one of the values in [OLD_SIGNING_KEY; NEWER_THAN_3_0] range, depending on the SAFE version found.
     */
    public static int init(Context context) {
        // Every outcome init stores differs from UNKNOWN, so later calls skip probing and return
        // the cached value.
        if (SAFE_VERSION == SafeVersions.UNKNOWN) {
            JavaLog.d("[SafeVersion] Looking for SAFE");
            Class edmClass;
            Object edm;
            try {
                // Any failure here counts as no SAFE: a missing class, no Context constructor, or
                // a constructor that throws.
                edmClass = Class.forName("android.app.enterprise.EnterpriseDeviceManager");
                Constructor cons = edmClass.getConstructor(new Class[]{Context.class});
                edm = cons.newInstance(new Object[]{context});
                JavaLog.d("[SafeVersion] Successfully instantiated an EnterpriseDeviceManager");
            } catch (Exception e) {
                JavaLog.w("[SafeVersion] Could not find SAFE on this device");
                SAFE_VERSION = SafeVersions.NO_SAFE;
                return SAFE_VERSION;
            }
            // A mismatch with these two values for the "android" package ends the probe before any
            // version lookup.
            if (!SignatureChecker.signatureMatches(context, "android", new long[]{1163209722L, 1233557622L})) {
                JavaLog.w("[SafeVersion] This device supports SAFE but requires the old platform key");
                SAFE_VERSION = SafeVersions.OLD_SIGNING_KEY;
                return SAFE_VERSION;
            }
            Method methodGetSDKVersion;
            try {
                // A manager without getEnterpriseSdkVer is treated as the earliest SAFE release.
                methodGetSDKVersion = edmClass.getMethod("getEnterpriseSdkVer");
                JavaLog.d("[SafeVersion] Acquired getEnterpriseSdkVer() method");
            } catch (Exception e) {
                JavaLog.i("[SafeVersion] Device supports SAFE 1.0");
                SAFE_VERSION = SafeVersions.VERSION_1_0;
                return SAFE_VERSION;
            }

            try {
                JavaLog.d("[SafeVersion] Invoking getEnterpriseSdkVer() method");
                Class enumClass = Class.forName("android.app.enterprise.EnterpriseDeviceManager$EnterpriseSdkVersion");
                Object result = methodGetSDKVersion.invoke(edm);
                // If the name cannot be mapped, this sentinel stays in place and the switch
                // default stores NEWER_THAN_3_0.
                int returnValue = -999;
                try {
                    // The result is matched to the enum by its name and its ordinal is used. A
                    // null result throws here and is caught just below.
                    Enum enumResult = Enum.valueOf(enumClass, result.toString());
                    returnValue = enumResult.ordinal();
                } catch (Exception ex) {
                    JavaLog.w("[SafeVersion] Method getEnterpriseSdkVer() an unhandled value. %s", ex.getMessage());
                }
                JavaLog.d("[SafeVersion] Method getEnterpriseSdkVer() returned [%s]", returnValue);
                // Ordinals map to codes one step higher: ordinal 2 gives VERSION_2_2, which is 4.
                // Any ordinal above 3 gives 6.
                switch (returnValue) {
                    case 0:
                        SAFE_VERSION = SafeVersions.VERSION_2_0;
                        break;
                    case 1:
                        SAFE_VERSION = SafeVersions.VERSION_2_1;
                        break;
                    case 2:
                        SAFE_VERSION = SafeVersions.VERSION_2_2;
                        break;
                    case 3:
                        SAFE_VERSION = SafeVersions.VERSION_3_0;
                        break;
                    default:
                        SAFE_VERSION = SafeVersions.NEWER_THAN_3_0;
                        break;
                }
            } catch (Exception e) {
                // if the version could not be queried, fall back to 1.0
                JavaLog.i("[SafeVersion] Defaulting to using SAFE 1.0");
                // This branch is reached if the enum class is missing or the call throws. The
                // literal 1 equals VERSION_1_0.
                SAFE_VERSION = 1;
            }
        }
        return SAFE_VERSION;
    }

    /**
     * Returns the stored SAFE version can be one of
     * @return -999 (not yet initialized), -1/-500, 1/2/3/4/5/6
     */
    public static int getSafeVersion(){
        // Reads only the cache and returns UNKNOWN (-999) if init has not run.
        return SAFE_VERSION;
    }

    /**
     * Check if the SAFE version is >= a given SAFE version
     */
    public static boolean compatible(int minSafeVersion) {
        // This is a plain integer comparison, so the negative codes fail any minimum of 1 or more.
        // For example, a stored 4 with minimum VERSION_2_0 (2) gives true.
        return SAFE_VERSION >= minSafeVersion;
    }

    public static boolean isSafeExtensionInstalled(final Context context) {
        final PackageManager pm = context.getPackageManager();
        boolean ret = false;

        try {
            // Only the package's presence matters, so flags are 0. NameNotFoundException leaves
            // ret false.
            final PackageInfo packageInfo = pm.getPackageInfo("com.fenvezo.engine.safe", 0);

            if (packageInfo != null) {
                ret = true;
            }
        } catch (final PackageManager.NameNotFoundException e) {
        }

        JavaLog.i("[SafeVersion] TemSafe installed [%b]", ret);
        return ret;
    }
}
