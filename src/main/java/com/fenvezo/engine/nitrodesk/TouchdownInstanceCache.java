/*
 * Finds which Touchdown client package is installed and keeps the answer in a lazily created
 * singleton. The constructor runs refresh, which probes the candidate package names in order
 * through PackageManager. It keeps the first one found, or null when none is installed. clear
 * drops the singleton so the next getInstance probes again.
 */
package com.fenvezo.engine.nitrodesk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class TouchdownInstanceCache
{
    // The first installed package in this list is the one used
    private static final String[] TOUCHDOWN_PACKAGE_NAMES = new String[] {
            "com.nitrodesk.droid20.nitroid",
            "com.nitrodesk.nd3lm.nitroid",
            "com.nitrodesk.mi.nitroid",
            "com.nitrodesk.honey.nitroid",
    };

    private static TouchdownInstanceCache INSTANCE;

    /**
     * The method already holds the class lock, so the inner block re-enters the same lock. Only
     * the Context from the call that creates the instance is used for probing.
     */
    public static synchronized TouchdownInstanceCache getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (TouchdownInstanceCache.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TouchdownInstanceCache(context);
                }
            }
        }
        return INSTANCE;
    }

    public static synchronized void clear() {
        INSTANCE = null;
    }

    private String packageName;

    private TouchdownInstanceCache(Context context) {
        refresh(context);
    }

    public boolean isInstalled() {
        return packageName != null;
    }

    public String getTouchdownPackageName() {
        return packageName;
    }

    public void refresh(Context context) {
        String foundPackageName = null;
        PackageManager packageManager = context.getPackageManager();
        for (String candidateName : TOUCHDOWN_PACKAGE_NAMES) {
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // so reaching the next line means this candidate is present.
                packageManager.getPackageInfo(candidateName, 0);
                foundPackageName = candidateName;
                break;
            } catch (PackageManager.NameNotFoundException e) {
                /* Ignored */
            }
        }
        // Assigned even when null, so a re-probe after the client is removed makes isInstalled
        // return false.
        this.packageName = foundPackageName;
        if (foundPackageName == null) {
            Log.w("[TEM]", "[TouchdownInstanceCache] Cound not find an installed Touchdown package");
        }
    }
}
