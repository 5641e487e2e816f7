/*
 * Launches system screens that ask the user to activate the device administrator, set a new
 * password, encrypt storage or change display settings. Each prompt starts an activity for result
 * with its own request code from HandlerMessageCodes, so the answer comes back to the given
 * activity's onActivityResult. Each returns false only when an exception was caught and logged.
 * clearAll cancels three notifications by ID and does not depend on the prompts.
 */
package com.fenvezo.engine.security;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.fenvezo.engine.R;
import com.fenvezo.engine.handlers.HandlerMessageCodes;
import com.fenvezo.engine.log.JavaLog;
import com.fenvezo.engine.ui.FancyNotifications;
import com.fenvezo.engine.ui.NotificationIDs;

public class SecurityPrompts
{

    protected static boolean promptDeviceAdmin(Activity currentActivity)
    {
        // Called outside the try, so any exception from the component lookup reaches the caller
        // instead of producing false.
        ComponentName adminReceiver = SecurityFunctions.getTemSecurityComponentName(currentActivity);

        try
        {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminReceiver);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                    currentActivity.getString(R.string.SecurityReceiverExtra));
            // A failure to start the screen is only logged here, and the method still returns
            // true; false comes only from the outer catch, for example when the explanation string
            // cannot be loaded.
            try
            {
                currentActivity.startActivityForResult(intent, HandlerMessageCodes.INTENT_ADD_SECURITY_DEVICE);
            } catch (Exception e)
            {
                JavaLog.w("[SecurityActions] Could not find an activity to handle [ACTION_ADD_DEVICE_ADMIN]. " +
                        "Security configuration will be disabled!");
            }
        } catch (Exception e)
        {
            JavaLog.w("[SecurityActions] Could not prompt for installing the device admin. %s", e.getMessage());
            JavaLog.w(e);
            return false;
        }

        return true;
    }

    protected static boolean promptPasswordChange(Activity currentActivity)
    {
        try
        {
            final Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
            currentActivity.startActivityForResult(intent, HandlerMessageCodes.INTENT_CHANGE_PASSWORD);
        } catch (Exception e)
        {
            JavaLog.w("[SecurityActions] Could not prompt for a new password. %s", e.getMessage());
            JavaLog.w(e);
            return false;
        }

        return true;
    }

    /**
     * The annotation only silences the API-level lint check; there is no version test at run time,
     * so the caller must check the device version first.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected static boolean promptEncryptStorage(Activity currentActivity)
    {
        try
        {
            final Intent intent = new Intent(DevicePolicyManager.ACTION_START_ENCRYPTION);
            currentActivity.startActivityForResult(intent, HandlerMessageCodes.INTENT_STORAGE_ENCRYPTION);
        } catch (Exception e)
        {
            JavaLog.w("[SecurityActions] Could not prompt to encrypt storage. %s", e.getMessage());
            JavaLog.w(e);
            return false;
        }

        return true;
    }

    protected static boolean promptChangeScreenTimeout(Activity currentActivity)
    {
        try
        {
            // Opens the general display settings screen rather than one specific to the timeout.
            final Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
            currentActivity.startActivityForResult(intent, HandlerMessageCodes.INTENT_DISPLAY_SETTINGS);
        } catch (Exception e)
        {
            JavaLog.w("[SecurityActions] Could not prompt to change display settings. %s",
                    e.getMessage());
            JavaLog.w(e);
            return false;
        }

        return true;
    }

    /**
     * Cancels only these three notification IDs through FancyNotifications; any screen already
     * started by a prompt stays open.
     */
    public static void clearAll(Context context)
    {
        FancyNotifications.cancel(context, NotificationIDs.JAVA_NOTIFICATION_CHANGE_DISPLAY_SETTINGS);
        FancyNotifications.cancel(context, NotificationIDs.JAVA_NOTIFICATION_CHANGE_PASSWORD);
        FancyNotifications.cancel(context, NotificationIDs.JAVA_NOTIFICATION_ENCRYPT_STORAGE);
    }
}
