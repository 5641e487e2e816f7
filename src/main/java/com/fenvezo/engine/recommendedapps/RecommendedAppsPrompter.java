/*
 * Turns space-separated parameter strings into user-facing prompts. promptToInstallApp looks up a
 * recommended app in the local database and posts an install or upgrade notification depending on
 * the installed version. promptToRemoveApp posts a removal notification for an installed package,
 * and launchUnknownSourcesIntent opens a settings screen, falling back to the main settings. Each
 * method returns true only when a notification was posted or an activity was started.
 */
package com.fenvezo.engine.recommendedapps;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.fenvezo.engine.jni.RecommendedApp;
import com.fenvezo.engine.lib.DeviceVersion;
import com.fenvezo.engine.lib.Misc;
import com.fenvezo.engine.lib.StringUtils;
import com.fenvezo.engine.log.JavaLog;
import com.fenvezo.engine.relevance.Relevance;
import com.fenvezo.engine.sqlite.RecommendedAppsDB;
import com.fenvezo.engine.ui.FancyNotifications;

public class RecommendedAppsPrompter {
    /**
     * params is expected as "<type> <package> [versionCode]", split on whitespace while respecting
     * quotes, for example "hosted com.example.app 12". The type token is mapped to a code by
     * RecommendedApp.whatIsTheCodeForThis, and -1 means it was not recognised.
     */
    public static boolean promptToInstallApp(Context context, String params) {
        if (Misc.isBlankOrNull(params)) {
            JavaLog.w("[OffersPrompter] Install app was called with no parameters");
            return false;
        }
        
        String[] values = StringUtils.splitWithQuotes(params, "\\s");
        if (values.length < 2) {
            JavaLog.w("[OffersPrompter] Could not parse parameters [%s] for install", params);
            return false;
        }
        
        String recommendedApptypeString = values[0];
        int recommendedAppType = RecommendedApp.whatIsTheCodeForThis(recommendedApptypeString);
        if (recommendedAppType == -1) {
            JavaLog.w("[OffersPrompter] Could not parse the recommended app type [%s] for install", recommendedApptypeString);
            return false;
        }
        
        
        String packageName      = values[1];
        // Stays null when no third token is given, and that null is passed unchanged to the
        // database lookup.
        String versionCode      = null;
        if (values.length > 2) {
            versionCode = values[2];
        }
        
        // If we can find it - great
        RecommendedApp toPromptFor = RecommendedAppsDB.getApp(context, recommendedAppType, packageName, versionCode);
        if (toPromptFor == null) {
            JavaLog.w("[OffersPrompter] Application [%s] is not in the recommended apps list", packageName);
            return false;
        }
        
        // If app is installed, check whether we want to prompt for an install
        int installedAppVersion = Relevance.getAppVersionCode(context, packageName);
        // A version code of -1 from Relevance is treated as "not installed", which leads to the
        // install prompt below.
        if (installedAppVersion != -1) {
            // Linked offers are not prompted for when already installed
            if (toPromptFor.getOfferType() == 2) {
                JavaLog.w("[OffersPrompter] Application [%s] is already installed. Will not recommend to install this linked app", packageName);
                return false;
            }

            // For example, an installed version 5 against a recommended 7 gives an upgrade prompt,
            // while an installed 7 or 8 gives no prompt.
            if (installedAppVersion >= toPromptFor.getVersionCode()) {
                JavaLog.w("[OffersPrompter] Application [%s] is already installed and its version is equal or newer than the recommended app. Will not recommend installing this app", packageName);
                return false;
            }

            FancyNotifications.createPromptToUpgradeAppNotification(context, toPromptFor._id, toPromptFor.getName());
            return true;
        }
    
        FancyNotifications.createPromptToInstallAppNotification(context, toPromptFor._id, toPromptFor.getName());
        return true;
    }
    
    public static boolean promptToRemoveApp(Context context, String params) {
        if (Misc.isBlankOrNull(params)) {
            JavaLog.w("[OffersPrompter] Remove app was called with no parameters");
            return false;
        }
        
        String[] values = StringUtils.splitWithQuotes(params, "\\s");
        if (values.length < 1) {
            JavaLog.w("[OffersPrompter] Could not parse parameters [%s] for remove", params);
            return false;
        }
        
        if (!Relevance.isAppInstalled(context, values[0])) {
            JavaLog.w("[OffersPrompter] Application [%s] is not installed", values[0]);
            return false;
        }
        
        // When no display name is found, the package name itself is shown in the notification.
        String name = Relevance.getAppName(context, values[0]);
        String packageName = values[0];
        if (name == null) {
            name = values[0];
        }
        
        FancyNotifications.createPromptToRemoveAppNotification(context, packageName, name);
        return true;
    }
    
    public static boolean launchUnknownSourcesIntent(Context context) {
        Intent intent;
        // API level 11 and above opens the security settings screen; older levels open the
        // application settings screen.
        if (DeviceVersion.compatible(11)) {
            intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
        }
        
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            JavaLog.w("[OffersPrompter] Could not launch intent [%s]. Defaulting to system settings", intent);
        }
        
        // Reached only when the first intent could not be started; the method returns false only
        // if this general settings screen also fails to launch.
        intent = new Intent(Settings.ACTION_SETTINGS);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            JavaLog.w("[OffersPrompter] Could not launch intent [%s]. Not launching settings", intent);
            return false;
        }
    }
}
