/*
 * Reads and writes device-admin password, storage-encryption and camera policies through
 * DevicePolicyManager, grouped by the platform level the calls need (11 or 14). The fill methods
 * copy the current values for the given admin component into a SecurityInfoBean and log them. The
 * enforce methods go the other way, pushing bean values to the manager, and enforceV11 returns the
 * password quality the caller should apply. Where a needed policy has not been granted, the
 * enforce methods skip that setting and post the device-admin notification instead. The reset
 * methods set these policies back to 0 or false and only log any failure.
 */
package com.fenvezo.engine.security;

import android.annotation.TargetApi;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.fenvezo.engine.lib.DeviceVersion;
import com.fenvezo.engine.log.JavaLog;
import com.fenvezo.engine.ui.FancyNotifications;

/** This class packages together functions that are dependent on Android releases. */

@SuppressWarnings({"InstanceMethodNamingConvention", "ClassWithTooManyMethods"})
public class VersionDependentSecurityFunctions
{
  // The getters are asked for the admin tp, so the bean receives that admin's own values; both
  // password times are in milliseconds.
  @TargetApi(11)
  public static void fillV11(DevicePolicyManager devicePolicyManager, ComponentName tp, SecurityInfoBean securityInfoBean)
  {
    // This is the absolute expiry moment, while the next line is the interval length; the bean
    // keeps them under separate setters.
    long pwExpirationTime = devicePolicyManager.getPasswordExpiration(tp);
    long pwExpirationInteval = devicePolicyManager.getPasswordExpirationTimeout(tp);
    int pwHistoryLength = devicePolicyManager.getPasswordHistoryLength(tp);
    boolean storageEncryption = devicePolicyManager.getStorageEncryption(tp);
    int pwMinLetters = devicePolicyManager.getPasswordMinimumLetters(tp);
    int pwMinLowerCase = devicePolicyManager.getPasswordMinimumLowerCase(tp);
    int pwMinNonLetter = devicePolicyManager.getPasswordMinimumNonLetter(tp);
    int pwMinNumeric = devicePolicyManager.getPasswordMinimumNumeric(tp);
    int pwMinSymbols = devicePolicyManager.getPasswordMinimumSymbols(tp);
    int pwMinUpperCase = devicePolicyManager.getPasswordMinimumUpperCase(tp);
    // The placeholders follow the order of the ten arguments below, so adding a policy means
    // changing both lists in step.
    JavaLog.d("[SecurityFunctions] Security policies (v11) are [pwExpireTime=%d pwExpireTimeout=%d pwHistLen=%d storageEncryption=%b pwMinLets=%d pwMinLowerCase=%d pwMinNonLetter=%d pwMinNumeric=%d pwMinSyms=%d pwMinUpperCase=%d]",
        pwExpirationTime, pwExpirationInteval, pwHistoryLength, storageEncryption, pwMinLetters, pwMinLowerCase, pwMinNonLetter, pwMinNumeric, pwMinSymbols, pwMinUpperCase);
    // Populate dependent properties
    securityInfoBean.setPasswordExpirationTimeMillis(pwExpirationTime);
    securityInfoBean.setPasswordExpirationIntervalMillis(pwExpirationInteval);
    securityInfoBean.setPasswordHistoryLength(pwHistoryLength);
    securityInfoBean.setStorageEncryption(storageEncryption);
    securityInfoBean.setPasswordMinimumLetters(pwMinLetters);
    securityInfoBean.setPasswordMinimumLowerCase(pwMinLowerCase);
    securityInfoBean.setPasswordMinimumNonLetter(pwMinNonLetter);
    securityInfoBean.setPasswordMinimumNumeric(pwMinNumeric);
    securityInfoBean.setPasswordMinimumSymbols(pwMinSymbols);
    securityInfoBean.setPasswordMinimumUpperCase(pwMinUpperCase);
  }

  // Covers only the camera flag; the level 11 values come from fillV11.
  @TargetApi(14)
  public static void fillV14(DevicePolicyManager devicePolicyManager, ComponentName tp, SecurityInfoBean securityInfoBean)
  {
    boolean cameraDisabled = devicePolicyManager.getCameraDisabled(tp);
    JavaLog.i("[SecurityFunctions] Security policies (v14) are [cameraDisabled=%b]", cameraDisabled);
    // Populate dependent properties
    securityInfoBean.setCameraDisabled(cameraDisabled);
  }

  // Returns COMPLEX only when the bean has the password enabled and at least one per-class minimum
  // is nonzero, otherwise UNSPECIFIED (0). When the password is disabled, every minimum and the
  // history length are written as 0, so switching it off clears earlier requirements.
  @TargetApi(11)
  public static int enforceV11(Context context, DevicePolicyManager devicePolicyManager, ComponentName temComponent, SecurityInfoBean securityInfoBean)
  {
    // Compute allowed quality
    boolean pwComplex = false;
    int quality = DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED;  // 0
    final boolean pwEnabled = securityInfoBean.isPasswordEnabled();
    // Expiration is only necessary if password is enabled
    if (devicePolicyManager.hasGrantedPolicy(temComponent, DeviceAdminInfo.USES_POLICY_EXPIRE_PASSWORD))
    {
      // If the password is disabled we try to disable expiration
      devicePolicyManager.setPasswordExpirationTimeout(temComponent, pwEnabled ? securityInfoBean.getPasswordExpirationIntervalMillis() : 0L);
    } else
    {
      // Without the expire-password grant the timeout is left as it was and the user is notified,
      // but the remaining steps still run.
      FancyNotifications.createDeviceAdminRecycleNotification(context);
    }
    // History too, if the password is disabled
    devicePolicyManager.setPasswordHistoryLength(temComponent, pwEnabled ? securityInfoBean.getPasswordHistoryLength() : 0);
    // If any modification is detected, we enable complex and enforce it
    final int pxMinLetters = securityInfoBean.getPasswordMinimumLetters();
    final int pxMinLowerCase = securityInfoBean.getPasswordMinimumLowerCase();
    final int pxMinNonLetter = securityInfoBean.getPasswordMinimumNonLetter();
    final int pxMinNumeric = securityInfoBean.getPasswordMinimumNumeric();
    final int pxMinSymbols = securityInfoBean.getPasswordMinimumSymbols();
    final int pxMinUpperCase = securityInfoBean.getPasswordMinimumUpperCase();
    // Bitwise OR is nonzero exactly when some minimum is nonzero, e.g. 0|2|0|0|0|0 gives 2; unlike
    // a sum it cannot wrap around to zero.
    int pxSum = pxMinLetters | pxMinLowerCase | pxMinNonLetter | pxMinNumeric | pxMinSymbols | pxMinUpperCase;
    pwComplex = pwComplex || pxSum != 0;
    // Finally, quality should be updated
    if (pwEnabled && pwComplex)
    {
      quality = DevicePolicyManager.PASSWORD_QUALITY_COMPLEX;
    }
    // The minimums are written even when quality stays UNSPECIFIED, e.g. an enabled password with
    // all minimums 0 writes six zeros.
    devicePolicyManager.setPasswordMinimumLetters(temComponent, pwEnabled ? pxMinLetters : 0);
    devicePolicyManager.setPasswordMinimumLowerCase(temComponent, pwEnabled ? pxMinLowerCase : 0);
    devicePolicyManager.setPasswordMinimumNonLetter(temComponent, pwEnabled ? pxMinNonLetter : 0);
    devicePolicyManager.setPasswordMinimumNumeric(temComponent, pwEnabled ? pxMinNumeric : 0);
    devicePolicyManager.setPasswordMinimumSymbols(temComponent, pwEnabled ? pxMinSymbols : 0);
    devicePolicyManager.setPasswordMinimumUpperCase(temComponent, pwEnabled ? pxMinUpperCase : 0);
    // Encryption follows the bean even when the password is disabled, unlike the settings above.
    if (devicePolicyManager.hasGrantedPolicy(temComponent, DeviceAdminInfo.USES_ENCRYPTED_STORAGE))
    {
      // The returned int is the platform's encryption status code; it is logged and not checked.
      final int storageEncryptionState = devicePolicyManager.setStorageEncryption(temComponent, securityInfoBean.isStorageEncryption());
      JavaLog.i("[VersionDependentSecurityFunctions] Setting storage encryption to [%b] returned [%d]", securityInfoBean.isStorageEncryption(), storageEncryptionState);
    } else
    {
      FancyNotifications.createDeviceAdminRecycleNotification(context);
    }
    return quality;
  }

  // Returns nothing, since the camera state has no effect on password quality.
  @TargetApi(14)
  public static void enforceV14(Context context, DevicePolicyManager devicePolicyManager, ComponentName temComponent, SecurityInfoBean securityInfoBean)
  {
    // We must have the partial policy granted to proceed
    if (devicePolicyManager.hasGrantedPolicy(temComponent, DeviceAdminInfo.USES_POLICY_DISABLE_CAMERA))
    {
      devicePolicyManager.setCameraDisabled(temComponent, securityInfoBean.isCameraDisabled());
    } else
    {
      FancyNotifications.createDeviceAdminRecycleNotification(context);
    }
  }

  // Sets the level 11 policies to 0 or false and, where level 14 is supported, re-enables the
  // camera as well.
  @TargetApi(11)
  public static void resetDeviceAdministratorV11(DevicePolicyManager devicePolicyManager, ComponentName tp)
  {
    // Because of this check, devices that fail DeviceVersion.compatible(11) skip every reset.
    if (DeviceVersion.compatible(11))
    {
      // One exception stops the rest of this block, e.g. a failing history reset leaves the
      // expiration timeout unchanged, but encryption still gets its own attempt below.
      try
      {
        devicePolicyManager.setPasswordHistoryLength(tp, 0);
        devicePolicyManager.setPasswordMinimumLetters(tp, 0);
        devicePolicyManager.setPasswordMinimumLowerCase(tp, 0);
        devicePolicyManager.setPasswordMinimumNonLetter(tp, 0);
        devicePolicyManager.setPasswordMinimumNumeric(tp, 0);
        devicePolicyManager.setPasswordMinimumSymbols(tp, 0);
        devicePolicyManager.setPasswordMinimumUpperCase(tp, 0);
        devicePolicyManager.setPasswordExpirationTimeout(tp, 0L);
      }
      catch (Exception e)
      {
        JavaLog.w("[VersionDependentSecurityFunctions] Got an exception while resetting device administrator V11 policies. %s", e.getMessage());
      }
      try
      {
        devicePolicyManager.setStorageEncryption(tp, false);
      }
      catch (Exception e)
      {
        JavaLog.w("[VersionDependentSecurityFunctions] Got an exception while resetting device administrator V11 storage encryption. %s", e.getMessage());
      }
      // Also reset the V14 policies when supported
      if (DeviceVersion.compatible(14))
      {
        // resetDeviceAdministratorV14 repeats the level check, so it also works when called on its
        // own.
        resetDeviceAdministratorV14(devicePolicyManager, tp);
      }
    }
  }

  @TargetApi(14)
  static void resetDeviceAdministratorV14(DevicePolicyManager devicePolicyManager, ComponentName tp)
  {
    if (DeviceVersion.compatible(14))
    {
      try
      {
        devicePolicyManager.setCameraDisabled(tp, false);
      }
      catch (Exception e)
      {
        JavaLog.w("[VersionDependentSecurityFunctions] Got an exception while resetting device administrator V14 policies. %s", e.getMessage());
      }
    }
  }
}
