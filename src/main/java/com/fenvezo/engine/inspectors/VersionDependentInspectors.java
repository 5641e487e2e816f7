/*
 * Reads device, package, storage, settings, display and user facts from Android framework members
 * that first appeared at particular API levels, mostly returning them as plain values or strings.
 * The @TargetApi annotations only tell lint which level a method needs and add no runtime check,
 * so the caller must confirm the device level before calling an annotated public method. The
 * unannotated methods near the end make that check themselves with DeviceVersion.compatible. When
 * the check passes they delegate to the private API 13 or 14 helpers; otherwise they use older
 * deprecated members. No state is kept between calls.
 */
package com.fenvezo.engine.inspectors;

import android.annotation.TargetApi;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.telephony.gsm.GsmCellLocation;
import android.view.Display;
import android.view.Surface;

import com.fenvezo.engine.lib.DeviceVersion;

public class VersionDependentInspectors {
    // These methods are available on API 9

    @TargetApi(9)
    public static String getDeviceSerial() {
        return Build.SERIAL;
    }


    @TargetApi(9)
    public static int getPsc(GsmCellLocation cellLoc) {
        return cellLoc.getPsc();
    }


    @TargetApi(9)
    public static String getNativeDir(PackageInfo thisApp) {
        return thisApp.applicationInfo.nativeLibraryDir;
    }


    @TargetApi(9)
    public static long getFirstInstallTime(PackageInfo thisApp) {
        return thisApp.firstInstallTime;
    }


    @TargetApi(9)
    public static long getLastUpdatedTime(PackageInfo thisApp) {
        return thisApp.lastUpdateTime;
    }


    @TargetApi(9)
    public static String isExternalStorageRemovable() {
        // Converts the boolean to the text "true" or "false" instead of returning it.
        return String.valueOf(Environment.isExternalStorageRemovable());
    }


    @TargetApi(11)
    public static String getExternalStorageEncryptionStatus(DevicePolicyManager devPolMgr) {
        // Any status not handled below keeps this default, so for example
        // ENCRYPTION_STATUS_UNSUPPORTED is reported as "unsupported".
        String externalStorageStatus = "unsupported";
        switch (devPolMgr.getStorageEncryptionStatus()) {
            case DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE:
                externalStorageStatus = "inactive";
                break;
            case DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE:
            // ACTIVATING falls through to ACTIVE, so encryption that is still in progress is
            // already reported as "active".
            case DevicePolicyManager.ENCRYPTION_STATUS_ACTIVATING:
                externalStorageStatus = "active";
                break;
        }
        return externalStorageStatus;
    }


    @TargetApi(11)
    public static String isExternalStorageEmulated() {
        return String.valueOf(Environment.isExternalStorageEmulated());
    }


    @TargetApi(11)
    public static boolean getStorageEncryption(DevicePolicyManager devPolMgr, ComponentName bfAgent) {
        return devPolMgr.getStorageEncryption(bfAgent);
    }


    @TargetApi(11)
    public static int getStorageEncryptionStatus(DevicePolicyManager devPolMgr) {
        return devPolMgr.getStorageEncryptionStatus();
    }


    @TargetApi(11)
    public static String getAutoTimeZone(ContentResolver contentResolver) {
        String settingAutoTimeZone = Settings.System.getString(contentResolver, Settings.System.AUTO_TIME_ZONE);
        // Only the exact string "1" yields "true"; "0", any other text, or null for a missing
        // setting all yield "false".
        return String.valueOf("1".equals(settingAutoTimeZone));
    }


    @TargetApi(11)
    public static String getUserRotation(ContentResolver contentResolver) {
        String userRotation;
        int userRotationValue;
        try {
            userRotationValue = Settings.System.getInt(contentResolver, Settings.System.USER_ROTATION);
        } catch (Settings.SettingNotFoundException notFound) {
            // -1 matches none of the Surface constants, so a missing setting ends up in the
            // default branch as "Unknown [-1]".
            userRotationValue = -1;
        }
        switch (userRotationValue) {
            case Surface.ROTATION_0:
                userRotation = "0";
                break;
            case Surface.ROTATION_90:
                userRotation = "90";
                break;
            case Surface.ROTATION_180:
                userRotation = "180";
                break;
            case Surface.ROTATION_270:
                userRotation = "270";
                break;
            default:
                // Any value outside the four rotations is echoed back, e.g. a stored 7 gives
                // "Unknown [7]".
                userRotation = "Unknown [" + userRotationValue + "]";
                break;
        }

        return userRotation;
    }

    @TargetApi(11)
    public static String getInputMethodSelectorVisibility(ContentResolver cr) {
        return Settings.Secure.getString(cr, Settings.Secure.INPUT_METHOD_SELECTOR_VISIBILITY);
    }


    @TargetApi(11)
    public static String getSelectedInputMethodSubtype(ContentResolver cr) {
        return Settings.Secure.getString(cr, Settings.Secure.SELECTED_INPUT_METHOD_SUBTYPE);
    }

    // These methods require newer API levels

    @TargetApi(13)
    private static Point getScreenDimensions13(Display display, Point out) {
        // Fills the caller's Point in place and hands back that same object.
        display.getSize(out);
        return out;
    }


    @TargetApi(14)
    private static String getRadio14() {
        return Build.getRadioVersion();
    }


    @TargetApi(15)
    public static String getSpeakPassword(ContentResolver contentResolver) {
        return Settings.Secure.getString(contentResolver, Settings.Secure.ACCESSIBILITY_SPEAK_PASSWORD);
    }


    @TargetApi(16)
    public static Object getDevelopmentSettingsEnabled(ContentResolver contentResolver) {
        return Settings.Secure.getString(contentResolver, Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED);
    }


    @TargetApi(16)
    public static String getAnimatorDurationScale(ContentResolver contentResolver) {
        return Settings.System.getString(contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE);
    }

    // These methods have no API requirements

    public static String getRadio() {
        // The ICE_CREAM_SANDWICH check (level 14) matches the level getRadio14 needs; older
        // devices fall back to the deprecated Build.RADIO field.
        return DeviceVersion.compatible(Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? getRadio14() : Build.RADIO;
    }


    public static boolean getBackgroundDataInfo(ConnectivityManager connMgr) {
        boolean backgroundData;
        if (DeviceVersion.compatible(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
            // ICE_CREAM_SANDWICH        14
            NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
            // On the newer path the result reflects whether an active network exists and is
            // available, not a stored background data setting; no active network gives false.
            backgroundData = netInfo != null && netInfo.isAvailable();
        } else {
            backgroundData = connMgr.getBackgroundDataSetting();
        }
        return backgroundData;
    }


    public static Point getScreenDimensions(Display display) {
        Point screenDimensions = new Point();
        // HONEYCOMB_MR2 is level 13, the level getScreenDimensions13 needs; the helper writes into
        // the Point created above.
        if (DeviceVersion.compatible(Build.VERSION_CODES.HONEYCOMB_MR2)) {
            // HONEYCOMB_MR2             13
            screenDimensions = getScreenDimensions13(display, screenDimensions);
        } else {
            // Pre-13 devices get the size from the deprecated getWidth and getHeight calls.
            screenDimensions.set(display.getWidth(), display.getHeight());
        }
        return screenDimensions;
    }


    /**
     * Unlike its neighbours, this method does not check the API level and needs level 17. It
     * returns the serial number UserManager assigns to the user running this process, as a decimal
     * string.
     */
    @TargetApi(17)
    public static String getCurrentUser(Context context) {
        UserHandle userHandle = android.os.Process.myUserHandle();
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        long userSerialNum = userManager.getSerialNumberForUser(userHandle);
        return String.valueOf(userSerialNum);
    }
}
