/*
 * Builds and posts the agent's status-bar notifications, and builds the foreground-service
 * notifications that callers show themselves. Most public creators put a distinct action and a
 * "TemNotification" extra on an intent for MainActivity, then hand it to createNotification, which
 * wraps it in a PendingIntent and posts it under a given id. Because createNotification always
 * uses request code 0, the action string is what keeps one PendingIntent apart from another.
 * cancel and cancelAll remove posted notifications by id.
 */
package com.fenvezo.engine.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.fenvezo.engine.R;
import com.fenvezo.engine.activities.MainActivity;

import java.util.List;

public class FancyNotifications {

	/**
	 * Explicit MainActivity intent; FLAG_ACTIVITY_NEW_TASK is needed because callers may pass a
	 * non-activity context, and FLAG_ACTIVITY_CLEAR_TOP drops activities stacked above an existing
	 * MainActivity instead of starting another one on top.
	 */
	private static Intent newServiceControllerActivityIntent(Context context, String action) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.setAction(action);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	public static void createChangePasswordNotification(Context context) {
		// The "TemNotification" extra names the task for MainActivity; the action only keeps this
		// PendingIntent separate from the others, since extras play no part in PendingIntent
		// matching.
		Intent intent = newServiceControllerActivityIntent(context, "TemNotificationPassword");
		intent.putExtra("TemNotification", "TemPwChange");
		createNotification(NotificationIDs.JAVA_NOTIFICATION_CHANGE_PASSWORD, context, context.getString(R.string.NotificationChangePasswordTitle), context.getString(R.string.NotificationChangePasswordContent), intent, false);
	}
	public static void createEncryptExternalStorageNotification(Context context) {
		Intent intent = newServiceControllerActivityIntent(context, "TemNotificationEncrypt");
		intent.putExtra("TemNotification", "TemEncryptStorage");
		createNotification(NotificationIDs.JAVA_NOTIFICATION_ENCRYPT_STORAGE, context, context.getString(R.string.NotificationEncryptStorageTitle), context.getString(R.string.NotificationEncryptStorageContent), intent, false);
	}
	public static void createChangeScreenLockTimeoutNotification(Context context) {
		Intent intent = newServiceControllerActivityIntent(context, "TemNotificationSceenLock");
		intent.putExtra("TemNotification", "TemOpenDisplaySettings");
		createNotification(NotificationIDs.JAVA_NOTIFICATION_CHANGE_DISPLAY_SETTINGS, context, context.getString(R.string.NotificationChangeScreenLockTimeoutTitle), context.getString(R.string.NotificationChangeScreenLockTimeoutContent), intent, false);
	}
	/**
	 * The install and recycle device-admin notifications share one id, so posting either one
	 * replaces the other in the status bar.
	 */
	public static void createInstallDeviceAdminNotification(Context context) {
		Intent intent = newServiceControllerActivityIntent(context, "TemNotificationInstallDeviceAdmin");
		intent.putExtra("TemNotification", "TemInstallSecurityAdmin");
		createNotification(NotificationIDs.JAVA_NOTIFICATION_TYPE_DEVICE_ADMIN, context, context.getString(R.string.NotificationInstallDeviceAdminTitle), context.getString(R.string.NotificationInstallDeviceAdminContent), intent, false);
	}
	public static void createDeviceAdminRecycleNotification(Context context) {
		Intent intent = newServiceControllerActivityIntent(context, "TemNotificationRecycleDeviceAdmin");
		intent.putExtra("TemNotification", "TemRecycleSecurityAdmin");
		createNotification(NotificationIDs.JAVA_NOTIFICATION_TYPE_DEVICE_ADMIN, context, context.getString(R.string.NotificationRecycleDeviceAdminTitle), context.getString(R.string.NotificationRecycleDeviceAdminContent), intent, false);
	}
	public static void createInstallAppNotification(Context context, String identifier, String appFriendlyName, String apkPath) {
		// Appending the identifier gives each app its own PendingIntent with its own ApkFile
		// extra, but all of them post under the single JAVA_NOTIFICATION_INSTALL_APP id, so only
		// the latest stays visible.
		Intent intent = newServiceControllerActivityIntent(context, "TemNotificationInstallApp" + identifier);
		intent.putExtra("TemNotification", "TemInstallApp");
		intent.putExtra("ApkFile", apkPath);
		intent.putExtra("Identifier", identifier);
		createNotification(NotificationIDs.JAVA_NOTIFICATION_INSTALL_APP, context, context.getString(R.string.NotificationInstallAppTitle), context.getString(R.string.NotificationInstallAppContent, appFriendlyName), intent, false);
	}
	/**
	 * newMessageNotifyId serves as both the notification id and part of the action, so each
	 * message gets its own slot and PendingIntent; it is also passed as an extra so MainActivity
	 * receives it back. once=true makes the PendingIntent one-shot.
	 */
	public static void createShowMessageNotification(Context context, int newMessageNotifyId, long messageId, String title, String message) {
		Intent intent = newServiceControllerActivityIntent(context, "TemNotification" + newMessageNotifyId);
		intent.putExtra("TemNotification", "TemShowMessage");
		intent.putExtra("NotificationTitle", title);
		intent.putExtra("NotificationMessage", message);
		intent.putExtra("NotificationId", newMessageNotifyId);
		intent.putExtra("DatabaseId", messageId);
		createNotification(newMessageNotifyId, context, title, message, intent, true);
	}
	public static void createRequestAuthenticationNotification(Context context, String url, String processedUrl, boolean authUser) {
		Intent intent = newServiceControllerActivityIntent(context, "TemNotificationRequestAuth");
		intent.putExtra("TemNotification", "TemRequestAuthentication");
		intent.putExtra("MdmServerUrlOriginal", url);
		intent.putExtra("MdmServerUrl", processedUrl);
		intent.putExtra("AuthUser", authUser);
		createNotification(NotificationIDs.JAVA_NOTIFICATION_REQUEST_AUTHENTICATION, context, context.getString(R.string.NotificationRequestAuthenticationTitle), context.getString(R.string.NotificationRequestAuthenticationContent), intent, false);
	}
	
	public static void createTouchdownNotification(Context context) {
		// Implicit intent resolved by action name to whichever installed app handles it; it is
		// sent through its own request code 8 rather than through createNotification.
		Intent intent = new Intent("windroid.MDMRESTORE_WIZARD");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("windroid.extra.REQUEST_MDM_CONFIG", true);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 8, intent, PendingIntent.FLAG_ONE_SHOT);
		String title = context.getString(R.string.NitrodeskEmailConfigurationTitle);
		String message = context.getString(R.string.NitrodeskEmailConfigurationMessage);
		Notification notification = VersionDependentUiFunctions.newNotification(context, title, message, contentIntent);
		// Plain assignment replaces any flags set by newNotification; FLAG_ONLY_ALERT_ONCE keeps a
		// re-post under the same id from alerting again.
		notification.flags = Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;
		NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mgr.notify(NotificationIDs.JAVA_NOTIFICATION_TOUCHDOWN, notification);
	}

	public static void createPromptToInstallAppNotification(Context context, long appId, String appFriendlyName) {
		Intent intent = newServiceControllerActivityIntent(context, "TemNotificationPromptInstallApp" + appId);
		intent.putExtra("TemNotification", "TemPromptInstallApp");
		intent.putExtra("InstallAppDatabaseId", appId);
		// The notification id is the friendly name's hash, so each distinct name gets its own
		// slot, and install, upgrade and remove prompts for the same name replace one another;
		// appFriendlyName must not be null.
		createNotification(appFriendlyName.hashCode(), context, context.getString(R.string.NotificationPromptToInstallAppTitle), appFriendlyName, intent, false);
	}
	
	public static void createPromptToUpgradeAppNotification(Context context, long appId, String appFriendlyName) {
		Intent intent = newServiceControllerActivityIntent(context, "TemNotificationPromptUpgradeApp" + appId);
		intent.putExtra("TemNotification", "TemPromptUpgradeApp");
		intent.putExtra("UpgradeAppDatabaseId", appId);
		createNotification(appFriendlyName.hashCode(), context, context.getString(R.string.NotificationPromptToUpgradeAppTitle), appFriendlyName, intent, false);
	}
	
	public static void createPromptToRemoveAppNotification(Context context, String identifier, String appFriendlyName) {
		Intent intent = newServiceControllerActivityIntent(context, "TemNotificationPromptRemoveApp" + identifier);
		intent.putExtra("TemNotification", "TemPromptRemoveApp");
		intent.putExtra("RemoveAppIdentifier", identifier);
		createNotification(appFriendlyName.hashCode(), context, context.getString(R.string.NotificationPromptToRemoveAppTitle), appFriendlyName, intent, false);
	}

	/**
	 * Returned, not posted; the caller decides how to show it.
	 */
	public static Notification createALogsServiceForegroundNotification(Context context) {
		String title = context.getString(R.string.ForegroundNotificationTitleALogsService);
		String message = context.getString(R.string.ForegroundNotificationMessageALogsService);
		return createServiceForegroundNotification(context, "TemNotificationALogsForegroundService", title, message);
	}
	
	public static Notification createTemServiceForegroundNotification(Context context, boolean initialize) {
		String title = initialize ? context.getString(R.string.ForegroundNotificationTitleTemServiceInit) : context.getString(R.string.ForegroundNotificationTitleTemServiceRefresh);
		String message = context.getString(R.string.ForegroundNotificationMessageTemService);
		return createServiceForegroundNotification(context, "TemNotificationTemForegroundService", title, message);
	}
	
	/**
	 * Shared by both foreground notifications, which differ only in action and text; CLEAR_TOP
	 * with SINGLE_TOP delivers the tap to a MainActivity already on top instead of recreating it.
	 */
	private static Notification createServiceForegroundNotification(Context context, String action, String title, String message) {
		
		Intent notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.setAction(action);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		// FLAG_UPDATE_CURRENT reuses a matching PendingIntent, so rebuilding the notification does
		// not pile up new ones.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification notification = VersionDependentUiFunctions.newNotification(context, title, message, pendingIntent);
		
		// OR-ed in so flags set by newNotification are kept while the notification cannot be
		// swiped away.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		return notification;
	}

	private static void createNotification(int notificationId, Context context, String contentTitle, String contentText, Intent notificationIntent, boolean once) {
		PendingIntent contentIntent = null;
		// ONE_SHOT lets the tap fire only once; UPDATE_CURRENT instead rewrites the extras of an
		// existing matching PendingIntent, so a repeated call delivers its latest extras.
		if(once)
			contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
		else
			contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = VersionDependentUiFunctions.newNotification(context, contentTitle, contentText, contentIntent);
		// AUTO_CANCEL removes the notification when it is tapped, and NO_CLEAR keeps it through
		// "clear all", so tapping it is the user's way to dismiss it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_NO_CLEAR;
		// Assignment replaces any defaults newNotification set, leaving vibration as the only
		// default.
		notification.defaults = Notification.DEFAULT_VIBRATE;
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notificationId, notification);
	}
	
	public static void cancel(Context context, int notificationId) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notificationId);
	}
	
	/**
	 * Cancels only the ids that NotificationIDs.getAllIds returns, one by one, rather than every
	 * notification this app has posted.
	 */
	public static void cancelAll(Context context) {
		List<Integer> ids = NotificationIDs.getAllIds();
		for(int id : ids)
			cancel(context, id);
	}
}
