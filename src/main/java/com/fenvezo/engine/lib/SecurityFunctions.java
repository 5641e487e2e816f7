package com.fenvezo.engine.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.fenvezo.engine.R;
import com.fenvezo.engine.inspectors.Inspectors;
import com.fenvezo.engine.receivers.TemSecurityReceiver;
import com.fenvezo.engine.ui.FancyNotifications;
import com.fenvezo.engine.ui.FancyToast;

public class SecurityFunctions {

   /**
    * Private and never reassigned here, so only the stealthy flag skips the confirmation dialogs.
    */
   private static boolean ASK_BEFORE_DOING_ANYTHING = true;

   private static ComponentName securityComponentName;

   /**
    * Built once from the first context passed in and cached for all later callers, since the
    * component only depends on the app package and receiver class.
    */
   public static ComponentName getSecurityComponentName(Context context) {
      if (securityComponentName == null) {
         synchronized (SecurityFunctions.class) {
            if (securityComponentName == null) {
               securityComponentName = new ComponentName(context,
                     TemSecurityReceiver.class);
            }
         }
      }
      return securityComponentName;
   }

   /** Open Device Administrator activation screen, or notify when not called from an activity */
   public static void enableSecurityConfiguration(Context context) {
      // Does nothing when the admin is already active. Otherwise it opens the system activation
      // screen from an Activity, or posts a notification from any other context, where
      // startActivityForResult is not available.
      DevicePolicyManager mDPM = (DevicePolicyManager) context
            .getSystemService(Context.DEVICE_POLICY_SERVICE);
      boolean active = mDPM.isAdminActive(getSecurityComponentName(context));
      if (!active) {
         if (context instanceof Activity) {
            Intent intent = new Intent(
                  DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                  getSecurityComponentName(context));
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                  context.getString(R.string.SecurityReceiverExtra));
            final Activity activity = (Activity) context;

            try {
               // 84 is the request code the calling activity sees in onActivityResult.
               activity.startActivityForResult(intent, 84);
            } catch (ActivityNotFoundException e) {
               // The failure is only logged; activation is not retried here.
               Log.wtf("[TEM]",
                     "[SecurityFunctions] Could not find an activity to handle [ACTION_ADD_DEVICE_ADMIN]. Security configuration will be disabled!");
            }
         } else {
            FancyNotifications.createInstallDeviceAdminNotification(context);
         }
      }
   }

   /**
    * Returns null when this app's admin is not active. With a null securityComponentContext the
    * admin stays null, so the getters report the combined limits of all active admins instead of
    * this one.
    */
   public static SecurityInfoBean getSecurityConfiguration(Context context,
         Context securityComponentContext) {
      ComponentName scn = null;
      if (securityComponentContext != null) {
         scn = getSecurityComponentName(securityComponentContext);
      }
      DevicePolicyManager dpm = (DevicePolicyManager) context
            .getSystemService(Context.DEVICE_POLICY_SERVICE);
      SecurityInfoBean info = null;
      if (scn == null || dpm.isAdminActive(scn)) {
         info = new SecurityInfoBean();
         int currentFailedPasswordAttempts = dpm.getCurrentFailedPasswordAttempts();
         int maximumFailedPasswordsForWipe = dpm
               .getMaximumFailedPasswordsForWipe(scn);
         // The platform reports milliseconds; it is stored as minutes, e.g. 300000 ms becomes 5.
         long maximumTimeToLockMins = dpm.getMaximumTimeToLock(scn);
         int passwordMinimumLength = dpm.getPasswordMinimumLength(scn);
         int passwordQuality = dpm.getPasswordQuality(scn);
         // A password counts as required when either a minimum length or a quality level is set.
         info.setPasswordEnabled(passwordMinimumLength > 0 || passwordQuality != DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
         info.setCurrentFailedPasswordAttempts(currentFailedPasswordAttempts);
         info.setMaximumFailedPasswordsForWipe(maximumFailedPasswordsForWipe);
         info.setMaximumTimeToLockMins(maximumTimeToLockMins / 60000);
         info.setPasswordMinimumLength(passwordMinimumLength);
         info.setPasswordQuality(passwordQuality);

         // These getters only exist on API level 11 and above, so older devices leave the fields
         // at their defaults.
         if (DeviceVersion.compatible(11)) {
            long passwordExpiration = dpm.getPasswordExpiration(scn);
            long passwordExpirationTimeout = dpm
                  .getPasswordExpirationTimeout(scn);
            int passwordHistoryLength = dpm.getPasswordHistoryLength(scn);
            boolean storageEncryption = dpm.getStorageEncryption(scn);
            int passwordMinimumLetters = dpm.getPasswordMinimumLetters(scn);
            int passwordMinimumLowerCase = dpm.getPasswordMinimumLowerCase(scn);
            int passwordMinimumNonLetter = dpm.getPasswordMinimumNonLetter(scn);
            int passwordMinimumNumeric = dpm.getPasswordMinimumNumeric(scn);
            int passwordMinimumSymbols = dpm.getPasswordMinimumSymbols(scn);
            int passwordMinimumUpperCase = dpm.getPasswordMinimumUpperCase(scn);
            info.setPasswordExpiration(passwordExpiration);
            info.setPasswordExpirationTimeout(passwordExpirationTimeout);
            info.setPasswordHistoryLength(passwordHistoryLength);
            info.setStorageEncryption(storageEncryption);
            info.setPasswordMinimumLetters(passwordMinimumLetters);
            info.setPasswordMinimumLowerCase(passwordMinimumLowerCase);
            info.setPasswordMinimumNonLetter(passwordMinimumNonLetter);
            info.setPasswordMinimumNumeric(passwordMinimumNumeric);
            info.setPasswordMinimumSymbols(passwordMinimumSymbols);
            info.setPasswordMinimumUpperCase(passwordMinimumUpperCase);
         }

         if (DeviceVersion.compatible(14)) {
            boolean cameraDisabled = dpm.getCameraDisabled(scn);
            info.setCameraDisabled(cameraDisabled);
         }
      }
      return info;
   }

   /** WARN: device will be fully wiped and user will lose all data */
   public static void doWipeData(final Context context, boolean stealthy,
         boolean eraseSD) {

      // External storage is erased only when eraseSD is set and the platform is API level 9 or
      // above; flags of 0 wipe internal data only.
      int wipeFlags = DevicePolicyManager.WIPE_EXTERNAL_STORAGE;
      if (!DeviceVersion.compatible(9) || !eraseSD) {
         wipeFlags = 0;
      }
      final int wipeFlagsFinal = wipeFlags;

      if (stealthy || !ASK_BEFORE_DOING_ANYTHING) {
         final DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context
               .getSystemService(Context.DEVICE_POLICY_SERVICE);
         devicePolicyManager.wipeData(wipeFlagsFinal);
      } else {
         new AlertDialog.Builder(context)
               .setIcon(android.R.drawable.ic_dialog_alert)
               .setTitle(R.string.Wipe)
               .setMessage(R.string.WipeData)
               .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                     final DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context
                           .getSystemService(Context.DEVICE_POLICY_SERVICE);
                     devicePolicyManager.wipeData(wipeFlagsFinal);
                  }
               }).setNegativeButton(R.string.No, null).show();
      }
   }

   public static void doPinLock(final Context context, boolean stealthy) {
      if (stealthy || !ASK_BEFORE_DOING_ANYTHING) {
         DoLock(context);
      } else {
         new AlertDialog.Builder(context)
               .setIcon(android.R.drawable.ic_dialog_alert)
               .setTitle(R.string.Lock)
               .setMessage(R.string.PinLock)
               .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                     DoLock(context);
                  }
               }).setNegativeButton(R.string.No, null).show();
      }
   }

   /**
    * Shortens this admin's time-to-lock to at most 1000 ms, locks, then writes back this admin's
    * own earlier value. The limit is taken from a null admin, the combined limit of all admins.
    */
   private static void DoLock(final Context context) {
      final DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context
            .getSystemService(Context.DEVICE_POLICY_SERVICE);
      final ComponentName securityComponentName = getSecurityComponentName(context);
      long lockTimeout = devicePolicyManager.getMaximumTimeToLock(null);
      long ownTimeout = devicePolicyManager.getMaximumTimeToLock(securityComponentName);
      devicePolicyManager.setMaximumTimeToLock(securityComponentName,
            Math.min(lockTimeout, 1000));
      devicePolicyManager.lockNow();
      devicePolicyManager.setMaximumTimeToLock(securityComponentName,
            ownTimeout);
   }

   public static boolean doResetPassword(Context context, String pwd) {
      DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context
            .getSystemService(Context.DEVICE_POLICY_SERVICE);
      // Returns false when the platform rejects the password, for example when it does not meet
      // the active policies.
      return devicePolicyManager.resetPassword(pwd, 0);
   }

   public static boolean applyPolicies(Context context, String values) {
      boolean applied = false;
      // The bean starts from the device's current settings before the values are parsed into it.
      // It is null when the admin is inactive, which also lands in the log branch below.
      SecurityInfoBean newsib = getSecurityConfiguration(context, context);
      if (newsib != null && newsib.parse(values)) {
         applied = applyBean(context, newsib);
      } else {
         Log.w("[TEM]", "[SecurityFunctions] Could not parse policy values");
      }
      return applied;
   }

   public static boolean applyNamedPolicies(Context context, String values) {
      boolean applied = false;
      SecurityInfoBean newsib = getSecurityConfiguration(context, context);
      if (newsib != null && newsib.parseNamed(values)) {
         applied = applyBean(context, newsib);
      } else {
         Log.w("[TEM]", "[SecurityFunctions] Could not parse named policy values");
      }
      return applied;
   }

   /**
    * Returns false and asks for admin activation when the admin is inactive; nothing is written in
    * that case.
    */
   private static boolean applyBean(Context context, SecurityInfoBean newsib) {
      boolean applied = false;
      DevicePolicyManager dpm = (DevicePolicyManager) context
            .getSystemService(Context.DEVICE_POLICY_SERVICE);
      ComponentName scn = getSecurityComponentName(context);
      if (dpm.isAdminActive(scn)) {
         boolean enabled = newsib.isPasswordEnabled();
         // Quality rises step by step: unspecified when disabled, something when enabled,
         // alphanumeric when requested, and complex when any character minimum is set.
         int passwordQuality = DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED;
         if (enabled) {
            passwordQuality = DevicePolicyManager.PASSWORD_QUALITY_SOMETHING;
            if (newsib.isPasswordNeedsAlphanumeric()) {
               passwordQuality = DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC;
            }
         }
         // When the password is disabled, every limit is written as 0, which clears it instead of
         // leaving the old value.
         dpm.setPasswordMinimumLength(scn, enabled ? newsib.getPasswordMinimumLength() : 0);
         dpm.setMaximumFailedPasswordsForWipe(scn,
               enabled ? newsib.getMaximumFailedPasswordsForWipe() : 0);
         dpm.setMaximumTimeToLock(scn,
               enabled ? newsib.getMaximumTimeToLockMins() * 60000L : 0);
         if (DeviceVersion.compatible(11)) {
            dpm.setPasswordExpirationTimeout(scn,
                  enabled ? newsib.getPasswordExpiration() : 0);
            dpm.setPasswordHistoryLength(scn,
                  enabled ? newsib.getPasswordHistoryLength() : 0);
            int passwordMinimumLetters = newsib.getPasswordMinimumLetters();
            int passwordMinimumLowerCase = newsib.getPasswordMinimumLowerCase();
            int passwordMinimumNonLetter = newsib.getPasswordMinimumNonLetter();
            int passwordMinimumNumeric = newsib.getPasswordMinimumNumeric();
            int passwordMinimumSymbols = newsib.getPasswordMinimumSymbols();
            int passwordMinimumUpperCase = newsib.getPasswordMinimumUpperCase();
            // The bitwise OR is nonzero exactly when at least one minimum is nonzero.
            boolean complex = (passwordMinimumLetters | passwordMinimumLowerCase
                  | passwordMinimumNonLetter | passwordMinimumNumeric
                  | passwordMinimumSymbols | passwordMinimumUpperCase) != 0;
            if (enabled && complex) {
               passwordQuality = DevicePolicyManager.PASSWORD_QUALITY_COMPLEX;
            }
            dpm.setPasswordMinimumLetters(scn,
                  enabled ? passwordMinimumLetters : 0);
            dpm.setPasswordMinimumLowerCase(scn,
                  enabled ? passwordMinimumLowerCase : 0);
            dpm.setPasswordMinimumNonLetter(scn,
                  enabled ? passwordMinimumNonLetter : 0);
            dpm.setPasswordMinimumNumeric(scn,
                  enabled ? passwordMinimumNumeric : 0);
            dpm.setPasswordMinimumSymbols(scn,
                  enabled ? passwordMinimumSymbols : 0);
            dpm.setPasswordMinimumUpperCase(scn,
                  enabled ? passwordMinimumUpperCase : 0);
            // Encryption and camera settings are applied whether or not the password is enabled.
            dpm.setStorageEncryption(scn, newsib.isStorageEncryption());
         }
         dpm.setPasswordQuality(scn, passwordQuality);
         if (DeviceVersion.compatible(14)) {
            dpm.setCameraDisabled(scn, newsib.isCameraDisabled());
         }
         FancyToast.makeText(context,
               R.string.SecurityAppliedNewPolicies, 1)
               .show();
         // The checks run after every setter so they judge the device against the new policies.
         checkIfPasswordIsCompliant(context, dpm);
         checkIfScreenLockTimeoutIsCompliant(context, dpm);
         if (DeviceVersion.compatible(11)) {
            // The encryption prompt is shown only when the new policy asks for encryption.
            if (newsib.isStorageEncryption()) {
               checkIfStorageIsEncrypted(context, dpm);
            }
         }
         applied = true;
      } else {
         enableSecurityConfiguration(context);
         Log.w("[TEM]",
               "[SecurityFunctions] Security administrator is disabled so policies can't be applied");
      }
      return applied;
   }

   public static void checkIfDeviceAdminIsEnabled(Context context) {
      DevicePolicyManager dpm = (DevicePolicyManager) context
            .getSystemService(Context.DEVICE_POLICY_SERVICE);
      checkIfDeviceAdminIsEnabled(context, dpm);
   }

   public static void checkIfDeviceAdminIsEnabled(Context context,
         DevicePolicyManager dpm) {
      if (!dpm.isAdminActive(getSecurityComponentName(context))) {
         // prompt
         FancyNotifications.createInstallDeviceAdminNotification(context);
      }
   }

   public static void checkIfPasswordIsCompliant(Context context) {
      DevicePolicyManager dpm = (DevicePolicyManager) context
            .getSystemService(Context.DEVICE_POLICY_SERVICE);
      checkIfPasswordIsCompliant(context, dpm);
   }

   private static void checkIfPasswordIsCompliant(Context context,
         DevicePolicyManager dpm) {
      // The platform compares the current password with the policies of all active admins.
      if (!dpm.isActivePasswordSufficient()) {
         // prompt
         promptPasswordChange(context);
      }
   }

   public static void checkIfStorageIsEncrypted(Context context) {
      DevicePolicyManager dpm = (DevicePolicyManager) context
            .getSystemService(Context.DEVICE_POLICY_SERVICE);
      checkIfStorageIsEncrypted(context, dpm);
   }

   private static void checkIfStorageIsEncrypted(Context context,
         DevicePolicyManager dpm) {
      if (dpm.getStorageEncryptionStatus() == DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE) {
         // prompt
         promptEncryptStorage(context);
      }
   }

   public static void checkIfScreenLockTimeoutIsCompliant(Context context) {
      DevicePolicyManager dpm = (DevicePolicyManager) context
            .getSystemService(Context.DEVICE_POLICY_SERVICE);
      checkIfScreenLockTimeoutIsCompliant(context, dpm);
   }

   private static void checkIfScreenLockTimeoutIsCompliant(Context context,
         DevicePolicyManager dpm) {
      long max = dpm.getMaximumTimeToLock(getSecurityComponentName(context));
      String screenOffTimeout = Inspectors.getValue(context, "UserConfigScreenOffTimeout");
      // The inspector value must be a decimal number; anything else throws NumberFormatException.
      long actual = Long.valueOf(screenOffTimeout);
      if (actual > max) {
         // prompt
         promptChangeScreenTimeout(context);
      }
   }

   /**
    * All three prompts open the settings screen directly from an Activity and fall back to a
    * notification from any other context. 88, 90 and 92 are the request codes returned to
    * onActivityResult.
    */
   private static void promptPasswordChange(Context context) {
      if (context instanceof Activity) {
         Intent intent = new Intent(
               DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
         final Activity a = (Activity) context;
         a.startActivityForResult(intent, 88);
      } else {
         FancyNotifications.createChangePasswordNotification(context);
      }
   }

   private static void promptEncryptStorage(Context context) {
      if (context instanceof Activity) {
         Intent intent = new Intent(DevicePolicyManager.ACTION_START_ENCRYPTION);
         final Activity a = (Activity) context;
         a.startActivityForResult(intent, 90);
      } else {
         FancyNotifications.createEncryptExternalStorageNotification(context);
      }
   }

   private static void promptChangeScreenTimeout(Context context) {
      if (context instanceof Activity) {
         Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
         final Activity a = (Activity) context;
         a.startActivityForResult(intent, 92);
      } else {
         FancyNotifications.createChangeScreenLockTimeoutNotification(context);
      }
   }
}
