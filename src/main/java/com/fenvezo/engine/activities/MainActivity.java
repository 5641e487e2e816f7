/*
 * Drives the agent's main window. It picks the screen to show from whether a valid masthead is
 * deployed, and routes notification, internal-command and URI intents to security checks, app
 * installs, messages and enrollment. A TemActivityHandler binds to the agent service in onResume
 * and unbinds in onPause. A ServiceMonitorThread, started whenever the main screen is active, asks
 * for status, and replies come back through setStatus and processInstalledApp. The latest status
 * and initialized flag are cached in static volatile fields for the menu and for offer checks.
 * Every screen change goes through setContentView, which records the layout in the shared
 * CurrentScreen singleton that the back key, resume and status logic read later.
 */
package com.fenvezo.engine.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.fenvezo.engine.R;
import com.fenvezo.engine.enrollment.EnrollmentSession;
import com.fenvezo.engine.enrollment.PreEnrollmentBean;
import com.fenvezo.engine.handlers.HandlerMessageCodes;
import com.fenvezo.engine.handlers.InstallMonitor;
import com.fenvezo.engine.handlers.ServiceMonitorThread;
import com.fenvezo.engine.handlers.ServiceStatusMonitor;
import com.fenvezo.engine.handlers.TemActivityHandler;
import com.fenvezo.engine.jni.AgentPropertyKeys;
import com.fenvezo.engine.jni.AppOfferDownloadStatus;
import com.fenvezo.engine.jni.RecommendedApp;
import com.fenvezo.engine.lib.AgentReset;
import com.fenvezo.engine.lib.ApplicationPaths;
import com.fenvezo.engine.lib.FenvezoHandler;
import com.fenvezo.engine.lib.DeviceVersion;
import com.fenvezo.engine.lib.Misc;
import com.fenvezo.engine.lib.RawResources;
import com.fenvezo.engine.lib.TempFiles;
import com.fenvezo.engine.log.JavaLog;
import com.fenvezo.engine.plugins.TemPluginManager;
import com.fenvezo.engine.preferences.TemSharedPreferences;
import com.fenvezo.engine.recommendedapps.RecommendedAppsController;
import com.fenvezo.engine.recommendedapps.RecommendedAppsInstaller;
import com.fenvezo.engine.safe.TemSafeMethods;
import com.fenvezo.engine.security.SecurityChecker;
import com.fenvezo.engine.security.SecurityFunctions;
import com.fenvezo.engine.service.ServiceThread;
import com.fenvezo.engine.service.TemAgentService;
import com.fenvezo.engine.sqlite.MessagesDB;
import com.fenvezo.engine.sqlite.RecommendedAppsDB;
import com.fenvezo.engine.ui.CurrentScreen;
import com.fenvezo.engine.ui.DialogController;
import com.fenvezo.engine.ui.EnrollmentUI;
import com.fenvezo.engine.ui.FancyNotifications;
import com.fenvezo.engine.ui.FancyToast;
import com.fenvezo.engine.ui.IbmEula;
import com.fenvezo.engine.ui.NotificationIDs;
import com.fenvezo.engine.ui.screens.EnrollmentPasswordScreen;
import com.fenvezo.engine.ui.screens.EnrollmentPinScreen;
import com.fenvezo.engine.ui.screens.EnrollmentScreen;
import com.fenvezo.engine.ui.screens.MainScreen;
import com.fenvezo.engine.ui.screens.OfferDetailsScreen;
import com.fenvezo.engine.ui.screens.OffersScreen;

/**
 * Acts as both the service-status and install monitor for its own handler, and also hosts the
 * framework-managed dialogs that screens and helpers open by id through DialogController.
 */
public class MainActivity extends Activity implements ServiceStatusMonitor,
		InstallMonitor {

	/**
	 * Shared singleton, so the last shown layout is still known when the activity is recreated;
	 * switchOnCreateScreen relies on this to reopen the offers screens.
	 */
	private CurrentScreen currentScreen = CurrentScreen.getInstance();
	private TemActivityHandler handler = new TemActivityHandler();
	/**
	 * Stays null until the main screen is shown or resumed. It is stopped and replaced on each
	 * start, so at most one monitor thread polls through this activity.
	 */
	private ServiceMonitorThread serviceMonitorThread;

	/**
	 * Static so callers without an activity reference can read it. onStart resets both fields, so
	 * values from an earlier run are never used before the first setStatus of the new one.
	 */
	private static volatile int lastKnownServiceStatus = TemAgentService.STATUS_DUMMY;
	private static volatile boolean lastKnownServiceInitialized = false;

	/**
	 * These references let onResume and showMessageDialog check isShowing. alertDialog is
	 * reassigned by several dialog ids, so it holds whichever of those dialogs was created last.
	 */
	private AlertDialog licenseDialog;
	private ProgressDialog progressDialog;
	private AlertDialog alertDialog;
	/**
	 * Written by setOfferBeingInstalled and cleared in a UI-thread runnable after an install
	 * result. The progress dialog's cancel listener reads it to know which download to cancel.
	 */
	private volatile RecommendedApp offerBeingInstalled;

	public static int getLastKnownServiceStatus() {
		return lastKnownServiceStatus;
	}

	public static boolean getLastKnownServiceInitialized() {
		return lastKnownServiceInitialized;
	}

	/*********************************************
	 * DIALOGS
	 *********************************************/
	public static final int DIALOG_INSTALLING_APK = 1;
	/**
	 * Together with DIALOG_INSTALLING_APK above, each id selects one case in onCreateDialog and
	 * onPrepareDialog, so the values must stay distinct.
	 */
	public static final int DIALOG_ALREADY_CONFIGURED = 2;
	public final static int DIALOG_MESSAGE = 3;
	public final static int DIALOG_LICENSE = 4;
	public final static int DIALOG_PREENROLLING = 5;
	public static final int DIALOG_REQUEST_AUTH = 6;
	public static final int DIALOG_UPGRADE_TEMSAFE = 7;

	/*********************************************
	 * MENU IDs
	 *********************************************/
	private static final int MENU_ENROLLMENT = Menu.FIRST;
	/**
	 * Ids count up from Menu.FIRST. onPrepareOptionsMenu rebuilds the menu every time, so only
	 * onOptionsItemSelected needs to match them.
	 */
	private static final int MENU_SETTINGS = Menu.FIRST + 1;
	private static final int MENU_TROUBLESHOOT = Menu.FIRST + 2;
	private static final int MENU_MESSAGES = Menu.FIRST + 3;
	private static final int MENU_SECURITY = Menu.FIRST + 4;
	private static final int MENU_UNINSTALL = Menu.FIRST + 5;

	/*********************************************
	 * Checker callbacks
	 *********************************************/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On return from device-admin setup, success cancels the pending notification; any other
		// result runs the admin check again.
		if (requestCode == HandlerMessageCodes.INTENT_ADD_SECURITY_DEVICE) {
			MainScreen.resetUpdateCounter();
			if (resultCode == RESULT_OK)
				FancyNotifications.cancel(this, NotificationIDs.JAVA_NOTIFICATION_TYPE_DEVICE_ADMIN);
			else
				SecurityChecker.checkIfDeviceAdminIsEnabled(this, false);
		} else if (requestCode == HandlerMessageCodes.INTENT_CHANGE_PASSWORD) {
			// Each compliance check runs again once the user comes back from the system screen.
			// The second argument is false here, while the notification path in onNewIntent passes
			// true for the same checks.
			SecurityChecker.checkIfPasswordIsCompliant(this, false);
		} else if (requestCode == HandlerMessageCodes.INTENT_STORAGE_ENCRYPTION) {
			SecurityChecker.checkIfStorageEncryptionIsCompliant(this, false);
		} else if (requestCode == HandlerMessageCodes.INTENT_DISPLAY_SETTINGS) {
			SecurityChecker
					.checkIfScreenLockTimeoutIsCompliant(this, false);
		} else if (requestCode == HandlerMessageCodes.INTENT_INSTALL_APP) {
			// The toast reflects the result code, but the old APK cleanup below runs on success
			// and failure alike.
			JavaLog.d("[ServiceControllerActivity] Received a notification saying that an app has been installed with result [%d]", resultCode);
			
			if (resultCode == RESULT_OK)
				FancyToast.makeText(this, R.string.ApplicationInstalledMessage, 
						1).show();
			else
				FancyToast.makeText(this, R.string.ApplicationInstalledError, 
						1).show();
			
			// Clean old APK files
			TempFiles.cleanOldFiles(TempFiles.TempFileType.FILE_TYPE_APKS);
		} else if (requestCode == HandlerMessageCodes.INTENT_UNINSTALL_APP) {
			JavaLog.d("[ServiceControllerActivity] Received a notification saying that an app has been uninstalled with result [%d]", resultCode);
			
			if (resultCode == RESULT_OK)
				FancyToast.makeText(this, R.string.ApplicationUninstalledMessage, 
						1).show();
			else
				FancyToast.makeText(this, R.string.ApplicationUninstalledError, 
						1).show();
		} else if (requestCode == HandlerMessageCodes.INTENT_SETTINGS_DIALOG) {
			// Result of the settings activity
			if (resultCode == HandlerMessageCodes.RESULT_CODE_DELETED_EVERYTHING) {
				// The settings activity reports what it did through its result code. Everything
				// deleted leads back to enrollment, a kill request finishes this activity, and the
				// safe-wizard code opens SafeActivity.
				showEnrollmentScreen();
			} else if (resultCode == HandlerMessageCodes.RESULT_CODE_KILL_ACTIVITIES) {
				stopActivity();
			} else if (resultCode == HandlerMessageCodes.RESULT_CODE_OPEN_SAFE_WIZARD) {
				showSafeScreen();
			}
		} else if (requestCode == HandlerMessageCodes.INTENT_TROUBLESHOOTING_DIALOG) {
			// Result of the troubleshooting activity
			if (resultCode == HandlerMessageCodes.RESULT_CODE_KILL_ACTIVITIES)
				stopActivity();
		}
	}

	/*********************************************
	 * CREATE
	 *********************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// ApplicationPaths.init must run before extraction, because RawResources.extractFiles
		// writes into ApplicationPaths.getFilesPath().
		super.onCreate(savedInstanceState);

		// Getting application context
		Context context = getApplicationContext();

		// Initializing ApplicationPaths
		ApplicationPaths.init(context, TempFiles.TempFileType.FILE_TYPE_ACTIVITY);

		// Extract needed files.
		RawResources.extractFiles(context, ApplicationPaths.getFilesPath());

		// Hook ourselves in the handler
		this.handler.addServiceStatusMonitor(this, true);
		this.handler.addInstallMonitor(this, true);

		Log.i("[TEM]",
				"[ServiceControllerActivity] Created application using context ["
						+ context + "]");

		// When the launch URI was already handled, the intent is not replayed. Otherwise it goes
		// through onNewIntent like a later intent. Example: on a cold launch with a masthead and
		// no data, switchOnCreateScreen shows the main screen and returns false; onNewIntent then
		// calls processIntentData(null, false), which runs SecurityChecker.checkEverything.
		if (!switchOnCreateScreen()) {
			Intent intentThatStartedTheActivity = getIntent();
			if (intentThatStartedTheActivity != null)
				onNewIntent(intentThatStartedTheActivity);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i("[TEM]",
				"[ServiceControllerActivity] Starting application");
		// Clears the cached status so the menu and areThereRecommendedApps see no service state
		// until the monitor reports again.
		lastKnownServiceStatus = TemAgentService.STATUS_DUMMY;
		lastKnownServiceInitialized = false;
	}

	/**
	 * Any earlier thread is stopped first so two threads never poll at once. sendAskForStatus asks
	 * for a status immediately, without waiting for the thread's first cycle.
	 */
	private void startServiceMonitoringThread() {
		if (serviceMonitorThread != null)
			serviceMonitorThread.stopThread();

		serviceMonitorThread = new ServiceMonitorThread(handler);
		serviceMonitorThread
				.setName("[ServiceControllerActivity] Service state monitoring thread");
		serviceMonitorThread.start();
		handler.sendAskForStatus();
	}

	/*********************************************
	 * Screen controller methods
	 *********************************************/
	public void showEnrollmentScreen() {
		// Opens enrollment with no server URLs and authUser false; requestAuthenticationCallback
		// uses the three-argument form to pass real values.
		showEnrollmentScreen(null, null, false);
	}

	public void showEnrollmentScreen(PreEnrollmentBean preEnrollmentBean) {
		// Screen objects are created only for their side effects on this activity; the instance is
		// not kept.
		new EnrollmentScreen(this, preEnrollmentBean);
	}

	public void showEnrollmentScreen(String mdmServerUrlOriginal,
			String mdmServerUrl, boolean authUser) {
		new EnrollmentScreen(this, mdmServerUrlOriginal, mdmServerUrl,
				authUser);
	}

	public void showMainScreen() {
		// The main screen is registered on the handler so it gets the same status and install
		// callbacks as this activity. Monitoring starts only after registration, so the first
		// status reply reaches the screen as well.
		MainScreen mainScreen = new MainScreen(this,
				ServiceThread
						.getAgentPropertySafely(
								ApplicationPaths.getFilesPath(),
								AgentPropertyKeys.JAVA_PROPERTY_MASTHEAD_COMPANY_NAME));
		handler.addServiceStatusMonitor(mainScreen, true);
		handler.addInstallMonitor(mainScreen, true);

		startServiceMonitoringThread();
	}

	/**
	 * Starts a separate activity with no result expected, unlike settings and troubleshooting,
	 * which report back through onActivityResult.
	 */
	public void showSafeScreen() {
		Intent intent = new Intent(this, SafeActivity.class);
		startActivity(intent);
	}

	public void showOffersScreen() {
		new OffersScreen(this);
	}

	public void showOfferDetailsScreen(RecommendedApp app) {
		new OfferDetailsScreen(this, app);
	}

	public void showMessagesScreen() {
		Intent intent = new Intent(this, MessageCenterActivity.class);
		startActivity(intent);
	}

	public void showSecurityPoliciesScreen() {
		Intent intent = new Intent(this, SecurityPoliciesActivity.class);
		startActivity(intent);
	}

	public void showEnrollmentQuestionsPinScreen(EnrollmentSession session,
			EnrollmentUI ui) {
		new EnrollmentPinScreen(this, session, ui);
	}

	public void showEnrollmentQuestionsPasswordScreen(EnrollmentSession session,
			EnrollmentUI ui) {
		new EnrollmentPasswordScreen(this, session, ui);
	}

	@SuppressWarnings("rawtypes")
	private void showSettingsApp() {
		Class settingsActivity;
		// Launches the HC variant when DeviceVersion.compatible(11) is true, and the plain variant
		// otherwise.
		if (DeviceVersion.compatible(11)) {
			settingsActivity = SettingsActivityHC.class;
		} else {
			settingsActivity = SettingsActivity.class;
		}
		Intent intent = new Intent(this, settingsActivity);
		// Started for result so that onActivityResult gets the RESULT_CODE_* values under
		// INTENT_SETTINGS_DIALOG.
		startActivityForResult(intent, HandlerMessageCodes.INTENT_SETTINGS_DIALOG);
	}

	@SuppressWarnings("rawtypes")
	private void showTroubleshootingApp() {
		Class troubleshootingActivity;
		if (DeviceVersion.compatible(11)) {
			troubleshootingActivity = TroubleshootActivityHC.class;
		} else {
			troubleshootingActivity = TroubleshootActivity.class;
		}
		Intent intent = new Intent(this, troubleshootingActivity);
		startActivityForResult(intent, HandlerMessageCodes.INTENT_TROUBLESHOOTING_DIALOG);
	}

	/*********************************************
	 * RESUME
	 *********************************************/
	@Override
	public void onResume() {
		// The service is bound on every resume to pair with the unbind in onPause. An install
		// progress dialog still showing from before the pause is dismissed. The license dialog
		// opens only if the license is not yet accepted and it is not already showing, so resuming
		// never stacks a second copy.
		super.onResume();

		TemPluginManager.refresh(this);
		this.handler.doBindService(this);
		if (null != this.progressDialog && this.progressDialog.isShowing())
			DialogController.dismissDialog(this, DIALOG_INSTALLING_APK);
		if (!IbmEula.hasAcceptedLicense(this)
				&& (null == this.licenseDialog || !this.licenseDialog
						.isShowing())) {
			DialogController.showDialog(this, DIALOG_LICENSE);
		}
		// Start a service monitor thread
		if (currentScreen.getCurrentScreen() == R.layout.main_screen)
			startServiceMonitoringThread();
	}

	/**
	 * 
	 * @return Event that has been considered separately
	 */
	private boolean switchOnCreateScreen() {
		// Returns true only when the launch URI was handled, which tells onCreate not to replay
		// the intent. With a masthead this is always false. Without one, the URI is tried with
		// onResume true, so a null URI skips the full security check, and the enrollment screen is
		// the fallback.
		boolean ret = false; // Not processed
		if (!RawResources.isValidMastheadDeployed()) {
			Intent intent = getIntent();
			if (intent != null)
				ret = processIntentData(intent.getData(), true);
			if (!ret) // Intent not processed - show standard screen
				showEnrollmentScreen();
		} else {
			// Check if we are starting on other place than main screen
			switch (currentScreen.getCurrentScreen()) {
			// Both offer layouts reopen the offers list only while offers exist. Otherwise control
			// leaves the switch and the main screen is shown, for example when the cached status
			// was reset by onStart.
			case R.layout.offers_screen:
			case R.layout.offer_details_screen:
				if (areThereRecommendedApps()) {
					showOffersScreen();
					return ret;
				}
			}
			showMainScreen();
		}
		return ret;
	}

	/*********************************************
	 * PAUSE
	 *********************************************/
	@Override
	public void onPause() {
		// Polling stops and the service is unbound on every pause; onResume restarts both.
		super.onPause();
		if (serviceMonitorThread != null)
			serviceMonitorThread.stopThread();
		this.handler.doUnbindService(this);
	}

	/*********************************************
	 * DESTROY
	 *********************************************/

	@Override
	public void onDestroy() {
		// Monitors are dropped before super.onDestroy, so the handler no longer keeps this
		// activity or its screens as callback targets.
		this.handler.clearMonitors();
		super.onDestroy();
	}

	/*********************************************
	 * Callbacks
	 *********************************************/
	@Override
	public void setStatus(int status, boolean initialized,
			long lastSuccessfulReportTime) {
		// Cached before the checks below, so menu and offer logic see the newest values even if
		// the screen changes here.
		lastKnownServiceStatus = status;
		lastKnownServiceInitialized = initialized;

		// If the masthead is no longer valid while the main screen is showing, the view falls back
		// to enrollment. Other screens are left alone.
		if (!RawResources.isValidMastheadDeployed()) {
			switch (currentScreen.getCurrentScreen()) {
			case R.layout.main_screen:
				showEnrollmentScreen();
			}
		}

		// Save last successful report time
		if (11 == status
				&& lastSuccessfulReportTime != 0)
			TemSharedPreferences.getInstance(MainActivity.this).setString(
					"LastReportTime",
					Misc.formatDate(MainActivity.this, lastSuccessfulReportTime));
	}

	@Override
	public void appOffersAvailable() {
		// Passive recommendations are ignored
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back walks up one level instead of leaving. With a masthead, offer details goes to
		// offers if any exist and any other non-main screen goes to main. Without one, any
		// non-enrollment screen goes to enrollment. Example: back on offer details with zero
		// offers opens the main screen. Back from main or enrollment falls through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int screen = currentScreen.getCurrentScreen();
			if (RawResources.isValidMastheadDeployed()) {
				if (screen == R.layout.offer_details_screen
						&& areThereRecommendedApps()) {
					showOffersScreen();
					return true;
				} else if (screen != R.layout.main_screen) {
					showMainScreen();
					return true;
				}
			} else {
				if (screen != R.layout.enrollment_main) {
					showEnrollmentScreen();
					return true;
				}
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handled items return true. The enrollment item and unknown ids return the superclass
		// result instead.
		switch (item.getItemId()) {
		case MENU_ENROLLMENT:
			showEnrollmentScreen();
			return super.onOptionsItemSelected(item);
		case MENU_SETTINGS:
			showSettingsApp();
			break;
		case MENU_TROUBLESHOOT:
			showTroubleshootingApp();
			break;
		case MENU_MESSAGES:
			showMessagesScreen();
			break;
		case MENU_SECURITY:
			showSecurityPoliciesScreen();
			break;
		case MENU_UNINSTALL:
			AgentReset.uninstallMyself(this);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and rebuilt on every open, so its items always match the current
		// masthead state and cached service status.
		menu.clear();

		boolean enr = RawResources.isValidMastheadDeployed();
		if (!enr) {
			MenuItem miEnroll = menu.add(Menu.NONE, MENU_ENROLLMENT,
					Menu.NONE, R.string.MenuItemEnrollment);
			miEnroll.setIcon(android.R.drawable.ic_menu_preferences);

			MenuItem miUninstall = menu.add(Menu.NONE, MENU_UNINSTALL,
					Menu.NONE, R.string.MenuItemUninstall);
			miUninstall.setIcon(android.R.drawable.ic_menu_delete);
		} else {
			MenuItem miSettings = menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE,
					R.string.MenuItemSettings);
			miSettings.setIcon(android.R.drawable.ic_menu_preferences);

			// Troubleshooting appears when the agent property reads true, or when the last status
			// seen was 22 even if the property is off.
			final boolean troubleshootingEnabled = Misc
					.isTrue(ServiceThread.getAgentPropertySafely(
							ApplicationPaths.getFilesPath(),
							AgentPropertyKeys.JAVA_PROPERTY_TROUBLESHOOTING_ENABLED));
			if (troubleshootingEnabled
					|| MainActivity.getLastKnownServiceStatus() == 22) {
				MenuItem miTroubleshooting = menu.add(Menu.NONE,
						MENU_TROUBLESHOOT, Menu.NONE,
						R.string.MenuItemTroubleshooting);
				miTroubleshooting.setIcon(android.R.drawable.ic_menu_view);
			}

			MenuItem miMessages = menu.add(Menu.NONE, MENU_MESSAGES, Menu.NONE,
					R.string.MenuItemMessages);
			miMessages.setIcon(android.R.drawable.ic_menu_agenda);

			MenuItem miSecurity = menu.add(Menu.NONE, MENU_SECURITY, Menu.NONE,
					R.string.MenuItemSecurity);
			miSecurity.setIcon(android.R.drawable.ic_menu_manage);
		}
		return true;
	}

	/**
	 * Offers count only when the service is initialized and reports status 11. Because of
	 * short-circuit evaluation, RecommendedAppsController is not queried until both of those hold.
	 */
	private boolean areThereRecommendedApps() {
		return MainActivity.getLastKnownServiceInitialized()
				&& MainActivity.getLastKnownServiceStatus() == 11
				&& RecommendedAppsController.getInstance(this)
						.getOffersCount() > 0;
	}

	/********************************
	 * UI Framework methods
	 ********************************/
	@Override
	public void setContentView(int layoutResId) {
		super.setContentView(layoutResId);
		// Every layout change is recorded, which is how back-key, resume and status logic learn
		// which screen is active.
		currentScreen.setCurrentScreen(layoutResId);
	}

	@Override
	public void onNewIntent(Intent intent) {
		// An intent carries either a notification extra, an internal command extra, or neither, in
		// which case its URI is processed.
		if (intent.hasExtra("TemNotification")) {
			String notificationType = intent.getStringExtra("TemNotification");

			// Intents relaunched from the recent apps list are ignored
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
				// This early return also skips super.onNewIntent, so an intent recreated from
				// history has no further effect.
				return;
			}

			Bundle extras = intent.getExtras();
			// The string constant is compared first, so a null notification type matches no branch
			// and nothing happens.
			if ("TemPwChange".equals(notificationType)) {
				SecurityChecker.checkIfPasswordIsCompliant(this, true);
			} else if ("TemInstallSecurityAdmin"
					.equals(notificationType)) {
				SecurityChecker.checkIfDeviceAdminIsEnabled(this, true);
			} else if ("TemRecycleSecurityAdmin"
					.equals(notificationType)) {
				SecurityFunctions.recycleDeviceAdministrator(this);
			} else if ("TemInstallApp"
					.equals(notificationType)) {
				String packageName = extras
						.getString("Identifier");
				String fileName = extras.getString("ApkFile");
				RecommendedAppsInstaller.install(this, packageName, fileName);
			} else if ("TemEncryptStorage"
					.equals(notificationType)) {
				SecurityChecker.checkIfStorageEncryptionIsCompliant(this, true);
			} else if ("TemOpenDisplaySettings"
					.equals(notificationType)) {
				SecurityChecker.checkIfScreenLockTimeoutIsCompliant(this, true);
			} else if ("TemShowMessage"
					.equals(notificationType)) {
				extras.getInt("NotificationId");
				long databaseId = extras
						.getLong("DatabaseId");
				String title = extras.getString("NotificationTitle");
				String message = extras.getString("NotificationMessage");
				showMessageDialog(databaseId, title, message);
			} else if ("TemRequestAuthentication"
					.equals(notificationType)) {
				String mdmServerUrlOriginal = extras
						.getString("MdmServerUrlOriginal");
				String mdmServerUrl = extras
						.getString("MdmServerUrl");
				boolean authUser = extras.getBoolean("AuthUser");
				requestAuthentication(mdmServerUrlOriginal,
						mdmServerUrl, authUser);
			} else if ("TemPromptInstallApp"
					.equals(notificationType)) {
				// Install and upgrade prompts look up the app by database id. Bundle.getLong gives
				// 0 for a missing key, and a lookup that returns null is ignored.
				long appDatabaseId = extras
						.getLong("InstallAppDatabaseId");
				RecommendedApp app = RecommendedAppsDB
						.getApp(this, appDatabaseId);
				if (null != app)
					RecommendedAppsInstaller.install(this, app);
			} else if ("TemPromptUpgradeApp"
					.equals(notificationType)) {
				long appDatabaseId = extras
						.getLong("UpgradeAppDatabaseId");
				RecommendedApp app = RecommendedAppsDB
						.getApp(this, appDatabaseId);
				if (null != app)
					RecommendedAppsInstaller.install(this, app);
			} else if ("TemPromptRemoveApp"
					.equals(notificationType)) {
				String identifier = extras
						.getString("RemoveAppIdentifier");
				// A prompt without an identifier is ignored instead of starting an uninstall.
				if (null != identifier)
					RecommendedAppsInstaller.uninstallApplication(this, identifier);
			}
		} else if (intent.hasExtra("TemInternalCommand")) {
			String command = intent.getStringExtra("TemInternalCommand");
			if ("TemQuit".equals(command))
				stopActivity();
		} else {
			Uri data = intent.getData();
			// Passed with onResume false, so an intent with no URI triggers the full
			// SecurityChecker.checkEverything run.
			processIntentData(data, false);
		}

		super.onNewIntent(intent);
	}

	/**
	 * Returns true when a fenvezo-scheme URI is accepted by FenvezoHandler, or for any other
	 * non-null URI whose path does not end in .afxm. A path ending in .afxm shows a toast and
	 * returns false, and so does a null URI. The scheme is matched without regard to case.
	 */
	private boolean processIntentData(Uri data, boolean onResume) {
		boolean ret = false;

		if (null != data) {
			String encodedPath = data.getEncodedPath();
			String scheme = data.getScheme();
			if ("fenvezo".equalsIgnoreCase(scheme)) {
				Log.i("[TEM]",
						"[ServiceControllerActivity] Processing fenvezo:// url");
				FenvezoHandler bfHandler = new FenvezoHandler(MainActivity.this);
				ret = bfHandler.processUrl(data);
			} else if (null != encodedPath && encodedPath.endsWith(".afxm")) {
				// Unsigned masthead provided
				FancyToast.makeText(MainActivity.this,
						R.string.ServiceControllerCannotConfigureWithMasthead,
						1).show();
			} else {
				ret = true;
			}
		} else if (!onResume) {
			SecurityChecker.checkEverything(this, false);
		}
		return ret;
	}

	/********************************
	 * Dialog Framework methods
	 ********************************/

	@Override
	protected Dialog onCreateDialog(int id) {
		// The framework calls this once per id and reuses the dialog afterwards, so content that
		// changes between shows is set in onPrepareDialog.
		Dialog dialog = null;
		switch (id) {
		case DIALOG_INSTALLING_APK:
			progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(true);
			// Cancelling the spinner sends a download cancel for offerBeingInstalled;
			// SendDownloadAppOfferCancel ignores a null offer.
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							SendDownloadAppOfferCancel(offerBeingInstalled);
						}
					});

			progressDialog.setIcon(android.R.drawable.ic_dialog_info);
			progressDialog.setTitle(R.string.InstallApkDialogTitle);
			dialog = progressDialog;
			break;
		case DIALOG_ALREADY_CONFIGURED:
			alertDialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(
							R.string.ServiceControllerAlreadyConfiguredDialogTitle)
					.setMessage(
							getString(R.string.ServiceControllerAlreadyConfiguredDialogMessage))
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									DialogController.dismissDialog(
											MainActivity.this,
											DIALOG_ALREADY_CONFIGURED);
								}
							}).create();
			dialog = alertDialog;
			break;
		case DIALOG_MESSAGE:
			// An empty message is set at build time so the dialog has a message area, which
			// onPrepareDialog fills from the args bundle.
			alertDialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.MessageMessage).setMessage("")
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									DialogController.dismissDialog(
											MainActivity.this, DIALOG_MESSAGE);
								}
							}).create();
			dialog = alertDialog;
			break;
		case DIALOG_LICENSE:
			licenseDialog = IbmEula.createDialog(this);
			dialog = licenseDialog;
			break;
		case DIALOG_PREENROLLING:
			// Not cancelable and indeterminate, so it stays up until code dismisses it.
			ProgressDialog preenrollingDialog = new ProgressDialog(this);
			dialog = preenrollingDialog;
			preenrollingDialog.setTitle(null);
			preenrollingDialog.setCancelable(false);
			preenrollingDialog.setIndeterminate(true);
			preenrollingDialog.setMessage(getString(R.string.EnrollmentEnrollingCaption));
			break;
		case DIALOG_REQUEST_AUTH:
			alertDialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(
							R.string.RequestAuthenticationDialogTitle)
					.setMessage(R.string.RequestAuthenticationDialogMessage)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// OK only calls the callback. That method uses the stored URL
									// fields and then clears them.
									MainActivity.this.requestAuthenticationCallback();
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									DialogController.dismissDialog(
											MainActivity.this, DIALOG_REQUEST_AUTH);
								}
							}).create();
			dialog = alertDialog;
			break;
		case DIALOG_UPGRADE_TEMSAFE:
			alertDialog = new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.RequestTemSafeUpgradeDialogTitle)
            .setMessage(R.string.RequestTemSafeUpgradeDialogMessage)
            .setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            TemSafeMethods.tryToOpenInMarket(MainActivity.this);
                        }
                    })
            .setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            // Cancel still leads into the safe flow: the safe main activity opens
                            // if its device admin is enabled, and SafeActivity opens otherwise.
                            DialogController.dismissDialog(MainActivity.this, DIALOG_UPGRADE_TEMSAFE);
                            if(TemSafeMethods.isSafeDeviceAdminEnabled(MainActivity.this))
                            		TemSafeMethods.showSafeMainActivity(MainActivity.this);
                            else
                            	showSafeScreen();
                        }
                    }).create();
			dialog = alertDialog;
			break;
		}
		return dialog;
	}

	@Override
	public void onPrepareDialog(final int id, final Dialog dialog,
			final Bundle args) {
		switch (id) {
		case DIALOG_INSTALLING_APK:
			// The message is cleared so text from an earlier download is not shown until
			// updateDownloadProgress sets new text.
			progressDialog.setMessage(""); // Clear the dialog first
			break;
		case DIALOG_ALREADY_CONFIGURED:
			((AlertDialog) dialog)
					.setMessage(getString(R.string.ServiceControllerAlreadyConfiguredDialogMessage));
			break;
		case DIALOG_MESSAGE:
			// The title and message come from the bundle built in showMessageDialog.
			dialog.setTitle(args.getString("title"));
			((AlertDialog) dialog).setMessage(args.getString("message"));
			break;
		case DIALOG_REQUEST_AUTH:
			((AlertDialog) dialog).setMessage(args.getString("message"));
			break;
		}
	}

	/**
	 * A message dialog that is already open is dismissed before the new one is shown. The message
	 * is marked as read in the database before it appears.
	 */
	public void showMessageDialog(long databaseId, String title, String message) {
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		if (alertDialog != null && alertDialog.isShowing())
			DialogController.dismissDialog(this, DIALOG_MESSAGE);

		MessagesDB.markAsRead(this, databaseId, true);
		DialogController.showDialog(this, DIALOG_MESSAGE, args);
	}

	public void updateDownloadProgress(final String string) {
		// progressDialog stays null until the installing dialog is first created, so progress
		// updates before that are dropped.
		if (this.progressDialog != null)
			this.progressDialog.setMessage(string);
	}

	public boolean sendDownloadAppOfferRequest(RecommendedApp offer) {
		return this.handler.sendDownloadAppOfferRequest(offer);
	}

	@Override
	public void processInstalledApp(String identifier,
			AppOfferDownloadStatus result, String destination,
			String errorMessage) {
		// Dialog and field updates are posted to the UI thread.
		// RecommendedAppsInstaller.processInstalledApp runs right away on the calling thread
		// without waiting for that runnable.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (null != progressDialog && progressDialog.isShowing())
					DialogController.dismissDialog(MainActivity.this,
							DIALOG_INSTALLING_APK);
				offerBeingInstalled = null;
			}
		});
		RecommendedAppsInstaller.processInstalledApp(this, identifier, result,
				destination, errorMessage);
	}

	public void SendDownloadAppOfferCancel(RecommendedApp offer) {
		// A null offer is ignored, so cancelling when no install is tracked sends nothing.
		if (offer != null)
			handler.sendDownloadAppOfferCancel(offer);
	}

	public void setOfferBeingInstalled(RecommendedApp offer) {
		this.offerBeingInstalled = offer;
	}

	public void post(Runnable r) {
		// Runs the runnable on the activity's handler, the same one that stopActivity uses to
		// finish.
		handler.post(r);
	}

	/*********************************************
	 * REQUEST AUTHENTICATION
	 *********************************************/
	private String tmpMdmServerUrlOriginal;
	/**
	 * These fields hold the request from the moment the auth dialog opens until its OK button is
	 * pressed.
	 */
	private String tmpMdmServerUrl;
	private boolean tmpAuthUser;

	private void requestAuthentication(final String mdmServerUrlOriginal,
			final String mdmServerUrl, boolean authUser) {

		tmpMdmServerUrlOriginal = mdmServerUrlOriginal;
		tmpMdmServerUrl = mdmServerUrl;
		tmpAuthUser = authUser;
		Bundle args = new Bundle();

		args.putString("message", getString(
				R.string.RequestAuthenticationDialogMessage, mdmServerUrl));
		DialogController.showDialog(MainActivity.this, DIALOG_REQUEST_AUTH, args);
	}

	private void requestAuthenticationCallback() {
		// Each field is read and then cleared, so a second OK does nothing; a null URL means no
		// request is pending.
		if (tmpMdmServerUrl != null) {
			String mdmServerUrl = tmpMdmServerUrl;
			tmpMdmServerUrl = null;
			
			String mdmServerUrlOriginal = tmpMdmServerUrlOriginal;
			tmpMdmServerUrlOriginal = null;

			boolean authUser = tmpAuthUser;
			tmpAuthUser = false;

			showEnrollmentScreen(mdmServerUrlOriginal, mdmServerUrl, authUser);
		}
	}

	public void requestTemSafeUpgrade() {
		DialogController.showDialog(this, DIALOG_UPGRADE_TEMSAFE);
	}

	@Override
	public void stopActivity() {
		Log.i("[TEM]",
				"[ServiceControllerActivity] Quitting current activity");
		// The service is unbound at once, while finish is posted to the handler and runs only
		// after the current callback, such as onActivityResult or onNewIntent, returns.
		this.handler.doUnbindService(this);
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}

	public boolean sendReportNow() {
		// The toast is shown before the request is sent, so it appears whatever
		// handler.sendReportNow returns.
		FancyToast.makeText(MainActivity.this,
				R.string.ReportNowRequestSent, 0).show();
		return handler.sendReportNow();
	}
}
