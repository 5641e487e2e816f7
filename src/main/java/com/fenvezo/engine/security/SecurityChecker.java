package com.fenvezo.engine.security;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.fenvezo.engine.inspectors.Inspectors;
import com.fenvezo.engine.inspectors.VersionDependentInspectors;
import com.fenvezo.engine.lib.DeviceVersion;
import com.fenvezo.engine.log.JavaLog;
import com.fenvezo.engine.ui.FancyNotifications;
import com.fenvezo.engine.ui.NotificationIDs;

/**
 * Compares actual state to the requested state.
 */
public class SecurityChecker {

    /**
     * An umbrella method to check all actual states againsed the requested state.
     * Stops at the first property that is not compliant.
     *
     * @param context                 The application context
     * @param showReenforcementDialog Whether to prompt the user directly when the context is an Activity.
     * @return A boolean representing the compliance status of all properties.
     */
    public static boolean checkEverything(Context context, boolean showReenforcementDialog) {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Device admin goes first because the later checks return false without any prompt or
        // notification when the admin is inactive. Checking stops at the first failure, so at most
        // one prompt or notification is raised per call.
        if (!checkIfDeviceAdminIsEnabled(context, devicePolicyManager, showReenforcementDialog)){
            return false;
        }


        if (!checkIfPasswordIsCompliant(context, devicePolicyManager,
                showReenforcementDialog)) { //Device admin should exists on this point, no need for its own check
            return false;
        }

        if (!checkIfScreenLockTimeoutIsCompliant(context, devicePolicyManager,
                showReenforcementDialog)) {
            return false;
        }

        if (!checkIfStorageEncryptionIsCompliant(context, devicePolicyManager,
                showReenforcementDialog)) {
            return false;
        }
        return true;
    }

    /**
     * An umbrella method to check all actual states againsed the requested state.
     *
     * @param context The application context
     * @return A boolean representing the compliance status of all properties.
     */
    public static boolean isEverythingCompliant(Context context) {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context
                .getSystemService(Context.DEVICE_POLICY_SERVICE);

        // This gives the same overall result as checkEverything but raises no prompts. Its only
        // side effect is the notification isPasswordCompliant posts on a SecurityException.
        ComponentName temsecurity = SecurityFunctions.getTemSecurityComponentName(context);
        if (!isDeviceAdminCompliant(devicePolicyManager, temsecurity)) {
            return false;
        }

        if (!isPasswordCompliant(context, devicePolicyManager)) {
            return false;
        }

        if (!isStorageEncryptionCompliant(devicePolicyManager, temsecurity)) {
            return false;
        }

        if (!isScreenLockTimeoutCompliant(context, devicePolicyManager, temsecurity)) {
            return false;
        }
        return true;
    }

    /**
     * Checks whether device administrator is enabled or not.
     *
     * @param context The application context
     * @param isActivity whether to prompt directly when the context is an Activity
     * @return True if device administrator is active, false otherwise
     */
    public static boolean checkIfDeviceAdminIsEnabled(Context context, boolean isActivity) {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        return checkIfDeviceAdminIsEnabled(context, devicePolicyManager, isActivity);
    }

    /**
     * Checks whether device administrator is enabled or not.
     *
     * @param context The application context
     * @param devicePolicyManager The device policy manager
     * @param isActivity whether to prompt directly when the context is an Activity
     * @return True if device administrator is active, false otherwise
     */
    private static boolean checkIfDeviceAdminIsEnabled(Context context, DevicePolicyManager devicePolicyManager, boolean isActivity) {
        ComponentName temsecurity = SecurityFunctions.getTemSecurityComponentName(context);

        // On success notification 2 is cancelled, so an earlier request clears once the admin is
        // enabled.
        if (isDeviceAdminCompliant(devicePolicyManager, temsecurity)) {
            FancyNotifications.cancel(context, NotificationIDs.JAVA_NOTIFICATION_TYPE_DEVICE_ADMIN);
            return true;
        }

        // A prompt needs both an Activity context and the flag. Any other caller gets a
        // notification instead, so background callers never start a prompt.
        if (context instanceof Activity && isActivity) {
            Activity activity = (Activity) context;
            SecurityPrompts.promptDeviceAdmin(activity);
        } else {
            FancyNotifications.createInstallDeviceAdminNotification(context);
        }
        return false;
    }

    /**
     * @param devicePolicyManager The device policy manager
     * @param temsecurity         The TEM Security component name
     * @return True if device administrator is active, false otherwise
     */
    public static boolean isDeviceAdminCompliant(DevicePolicyManager devicePolicyManager,
                                                 ComponentName temsecurity) {
        return devicePolicyManager.isAdminActive(temsecurity);
    }

    /**
     * Checks whether the user configured password conforms to the active password requirements.
     * Returns false if the administrator is not active.
     *
     * @param context The application context
     * @param isActivity whether to prompt directly when the context is an Activity
     * @return True if all the requirements are met, false otherwise
     */
    public static boolean checkIfPasswordIsCompliant(Context context, boolean isActivity) {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        return checkIfPasswordIsCompliant(context, devicePolicyManager, isActivity);
    }

    /**
     * Checks whether the user configured password conforms to the active password requirements.
     * Returns false if the administrator is not active.
     *
     * @param context The application context
     * @param devicePolicyManager The device policy manager.
     * @param isActivity whether to prompt directly when the context is an Activity
     * @return True if all the requirements are met, false otherwise
     */
    protected static boolean checkIfPasswordIsCompliant(Context context, DevicePolicyManager devicePolicyManager, boolean isActivity) {
        ComponentName temsecurity = SecurityFunctions.getTemSecurityComponentName(context);
        // With the admin inactive this returns false silently, with no prompt or notification.
        // Callers rely on the admin check having run first.
        if (devicePolicyManager.isAdminActive(temsecurity)) {
            if (isPasswordCompliant(context, devicePolicyManager)) {
                // Each check cancels its own id on success: 1 here, 6 for the screen timeout, 5
                // for encryption and 2 for the admin.
                FancyNotifications.cancel(context, NotificationIDs.JAVA_NOTIFICATION_CHANGE_PASSWORD);
                return true;
            } else if (context instanceof Activity && isActivity) {
                Activity activity = (Activity) context;
                SecurityPrompts.promptPasswordChange(activity);
            } else {
                FancyNotifications.createChangePasswordNotification(context);
            }
        }
        return false;
    }

    /**
     * Checks the current password against the active password policy. Shows a notification
     * if the state cannot be accessed.
     *
     * @param context The application context
     * @param devicePolicyManager The device policy manager.
     * @return True if password is compliant, false otherwise
     */
    public static boolean isPasswordCompliant(Context context, DevicePolicyManager devicePolicyManager) {
        boolean passwordSufficient = false;
        try {
            // A SecurityException counts as non-compliant and also posts a notification, so even
            // isEverythingCompliant can show something to the user.
            passwordSufficient = devicePolicyManager.isActivePasswordSufficient();
        } catch (SecurityException e) {
            JavaLog.w("[SecurityChecker] Got a security exception accessing password comliance state. %s", e.getMessage());
            FancyNotifications.createDeviceAdminRecycleNotification(context);
            JavaLog.w(e);
        }
        return passwordSufficient;
    }

    /**
     * Checks whether the screen lock timeout is smaller or equal than the maximum time to lock.
     * Returns false if the administrator is not active.
     *
     * @param context The application context
     * @param isActivity whether to prompt directly when the context is an Activity
     * @return True if the screen lock timeout is compliant, false otherwise
     */
    public static boolean checkIfScreenLockTimeoutIsCompliant(Context context, boolean isActivity) {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        return checkIfScreenLockTimeoutIsCompliant(context, devicePolicyManager, isActivity);
    }

    /**
     * Checks whether the screen lock timeout is smaller or equal than the maximum time to lock.
     * Returns false if the administrator is not active.
     *
     * @param context The application context
     * @param devicePolicyManager The device policy manager.
     * @param isActivity whether to prompt directly when the context is an Activity
     * @return True if the screen lock timeout is compliant, false otherwise
     */
    protected static boolean checkIfScreenLockTimeoutIsCompliant(Context context, DevicePolicyManager devicePolicyManager, boolean isActivity) {
        ComponentName temsecurity = SecurityFunctions.getTemSecurityComponentName(context);
        // As with the password check, an inactive admin yields false with no prompt or
        // notification.
        if (devicePolicyManager.isAdminActive(temsecurity)) {
            if (isScreenLockTimeoutCompliant(context, devicePolicyManager, temsecurity)) {
                FancyNotifications.cancel(context, NotificationIDs.JAVA_NOTIFICATION_CHANGE_DISPLAY_SETTINGS);
                return true;
            } else if (context instanceof Activity && isActivity) {
                Activity activity = (Activity) context;
                SecurityPrompts.promptChangeScreenTimeout(activity);
            } else {
                FancyNotifications.createChangeScreenLockTimeoutNotification(context);
            }
        }
        return false;
    }

    /**
     * Checks whether the screen lock timeout is smaller or equal than the maximum time to lock.
     *
     * @param context The application context
     * @param devicePolicyManager The device policy manager.
     * @param temsecurity The TEM Security component name
     * @return True if no maximum is set or the timeout does not exceed it, false otherwise
     */
    public static boolean isScreenLockTimeoutCompliant(Context context,
                                                       DevicePolicyManager devicePolicyManager,
                                                       ComponentName temsecurity) {
        // A maximum of 0 means no limit is set, which always passes.
        long maxLockPeriod = devicePolicyManager.getMaximumTimeToLock(temsecurity);
        // Long.valueOf throws NumberFormatException on a null or non-numeric value. It is not
        // caught here and reaches the caller.
        long currentLockPeriod = Long.valueOf(Inspectors
                .getValue(context, "UserConfigScreenOffTimeout"));
        // For example, a maximum of 60000 with a configured timeout of 30000 passes, while a
        // timeout of 120000 fails.
        return (maxLockPeriod == 0 || currentLockPeriod <= maxLockPeriod);
    }

    /**
     * Checks whether the flag indicating that the storage is encrypted is set or not.
     * Returns false if the administrator is not active.
     *
     * @param context The application context
     * @param isActivity whether to prompt directly when the context is an Activity
     * @return True if storage encryption is compliant, false otherwise
     */
    public static boolean checkIfStorageEncryptionIsCompliant(Context context, boolean isActivity) {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        return checkIfStorageEncryptionIsCompliant(context, devicePolicyManager, isActivity);
    }

    /**
     * Checks whether the flag indicating that the storage is encrypted is set or not.
     * Returns false if the administrator is not active.
     *
     * @param context The application context
     * @param devicePolicyManager The device policy manager.
     * @param isActivity whether to prompt directly when the context is an Activity
     * @return True if storage encryption is compliant, false otherwise
     */
    protected static boolean checkIfStorageEncryptionIsCompliant(Context context, DevicePolicyManager devicePolicyManager, boolean isActivity) {
        ComponentName temsecurity = SecurityFunctions.getTemSecurityComponentName(context);
        // As with the other checks, an inactive admin yields false with no prompt or notification.
        if (devicePolicyManager.isAdminActive(temsecurity)) {
            if (isStorageEncryptionCompliant(devicePolicyManager, temsecurity)) {
                FancyNotifications.cancel(context, NotificationIDs.JAVA_NOTIFICATION_ENCRYPT_STORAGE);
                return true;
            } else if (context instanceof Activity && isActivity) {
                Activity activity = (Activity) context;
                SecurityPrompts.promptEncryptStorage(activity);
            } else {
                FancyNotifications.createEncryptExternalStorageNotification(context);
            }
        }
        return false;
    }

    /**
     * Checks the storage encryption status requested versus the actual state.
     *
     * @param devicePolicyManager The device policy manager.
     * @param temsecurity The TEM Security component name
     * @return False if encryption is requested but the storage is not encrypted, true otherwise.
     */
    @TargetApi(11)
    public static boolean isStorageEncryptionCompliant(DevicePolicyManager devicePolicyManager,
                                                       ComponentName temsecurity) {
        boolean storageEncryptionCompliant = true;
        // When DeviceVersion.compatible(11) is false, encryption is always reported compliant.
        if (DeviceVersion.compatible(11)) {
            boolean storageEncryptionEnabled = VersionDependentInspectors
                    .getStorageEncryption(devicePolicyManager, temsecurity);
            boolean storageEncryptionInactive = VersionDependentInspectors
                    .getStorageEncryptionStatus(devicePolicyManager) == DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE;
            // Storage is non-compliant only when this admin requests encryption and the status is
            // inactive; without a request it always passes.
            if (storageEncryptionEnabled && storageEncryptionInactive) {
                storageEncryptionCompliant = false;
            }
        }
        return storageEncryptionCompliant;
    }
}
