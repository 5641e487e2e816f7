/*
 * Device-admin receiver that reacts to admin enable and disable events and to password events.
 * Each callback first broadcasts a security-policy intent. It then shows or cancels a device-admin
 * or change-password notification based on the DevicePolicyManager state. The disable warning text
 * depends on whether the last recorded action was a selective Touchdown wipe.
 */
package com.fenvezo.engine.receivers;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;

import com.fenvezo.engine.R;
import com.fenvezo.engine.handlers.TemBroadcasters;
import com.fenvezo.engine.lib.LastActions;
import com.fenvezo.engine.lib.Misc;
import com.fenvezo.engine.log.JavaLog;
import com.fenvezo.engine.security.SecurityFunctions;
import com.fenvezo.engine.ui.FancyNotifications;
import com.fenvezo.engine.ui.NotificationIDs;

public class TemSecurityReceiver extends DeviceAdminReceiver {

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
	// Picks a Touchdown-specific warning only when LastActions reports that exact action string as
	// the last action.
	return LastActions.isLastAction(context, "selectively wipe nitrodesk touchdown") ?
	       context.getString(R.string.SecurityAdminDisableRequestTouchdown) :
	       context.getString(R.string.SecurityAdminDisableRequest);
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
	TemBroadcasters.fireSecurityPolicyIntent(context);
	FancyNotifications.cancel(context, NotificationIDs.JAVA_NOTIFICATION_TYPE_DEVICE_ADMIN);
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
	// After losing admin rights, it asks for the last actions and prompts the user to reinstall
	// the admin.
	TemBroadcasters.fireSecurityPolicyIntent(context);
	LastActions.requestLastActions(context);
	FancyNotifications.createInstallDeviceAdminNotification(context);
    }

    @Override
    public void onPasswordChanged(Context context, Intent intent) {
	TemBroadcasters.fireSecurityPolicyIntent(context);
	DevicePolicyManager dpm = (DevicePolicyManager) context
	    .getSystemService(Context.DEVICE_POLICY_SERVICE);
	// Password sufficiency is queried only while this app's admin component is active.
	if (dpm.isAdminActive(SecurityFunctions.getTemSecurityComponentName(context))) {
	    // Misc.sleep sits inside the condition, so the delay happens only when the first check
	    // fails. If it returns false, the chain short-circuits to the cancel branch.
	    try {
		// Re-check after a short delay before asking for a password change
		if (!dpm.isActivePasswordSufficient() && Misc.sleep(1000)
			&& !dpm.isActivePasswordSufficient()) {
		    FancyNotifications.createChangePasswordNotification(context);
		} else {
		    FancyNotifications.cancel(context, NotificationIDs.JAVA_NOTIFICATION_CHANGE_PASSWORD);
		}
	    } catch (SecurityException e) {
		JavaLog.w("[TemSecurityReceiver] Got a security exception accessing password comliance state. %s",
			  e.getMessage());
		JavaLog.w(e);
	    }
	}
    }

    @Override
    public void onPasswordExpiring(Context context, Intent intent) {
	TemBroadcasters.fireSecurityPolicyIntent(context);
	DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context
												 .DEVICE_POLICY_SERVICE);
	// Not guarded by an admin-active check or a SecurityException handler, unlike
	// onPasswordChanged. A single check decides between prompting and cancelling.
	if (!dpm.isActivePasswordSufficient()) {
	    FancyNotifications.createChangePasswordNotification(context);
	} else {
	    FancyNotifications.cancel(context, NotificationIDs.JAVA_NOTIFICATION_CHANGE_PASSWORD);
	}
    }
}
