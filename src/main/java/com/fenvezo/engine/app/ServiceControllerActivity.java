package com.fenvezo.engine.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.fenvezo.engine.R;
import com.fenvezo.engine.handlers.InstallMonitor;
import com.fenvezo.engine.handlers.ServiceMonitorThread;
import com.fenvezo.engine.handlers.ServiceStatusMonitor;
import com.fenvezo.engine.handlers.TemActivityHandler;
import com.fenvezo.engine.jni.AppOfferDownloadStatus;
import com.fenvezo.engine.lib.CommandLineTools;
import com.fenvezo.engine.lib.Misc;
import com.fenvezo.engine.lib.RawResources;
import com.fenvezo.engine.lib.SecurityFunctions;
import com.fenvezo.engine.lib.TempFiles;
import com.fenvezo.engine.offers.Offer;
import com.fenvezo.engine.offers.OffersController;
import com.fenvezo.engine.offers.OffersInstaller;
import com.fenvezo.engine.preferences.TemSharedPreferences;
import com.fenvezo.engine.service.ServiceThread;
import com.fenvezo.engine.service.TemAgentService;
import com.fenvezo.engine.ui.AgentConfigurationScreen;
import com.fenvezo.engine.ui.CurrentScreen;
import com.fenvezo.engine.ui.FancyNotifications;
import com.fenvezo.engine.ui.IbmEula;
import com.fenvezo.engine.ui.MainScreen;
import com.fenvezo.engine.ui.OfferDetailsScreen;
import com.fenvezo.engine.ui.OffersScreen;

/**
 * Main activity: this controller class is the main glue between all other classes.
 * It also controls the Android life-cycle (onCreate, onStop, etc)
 */
public class ServiceControllerActivity extends Activity implements ServiceStatusMonitor, InstallMonitor {

	/** Handler to all message events for this activity. */
    private TemActivityHandler handler;

    /**
     * Volatile because it is set from callers and cleared inside a posted Runnable, while the
     * cancel listener reads it on the UI thread.
     */
    private volatile Offer offerBeingInstalled;

	private ServiceMonitorThread serviceMonitorThread;

	/**
	 * Callback for service bind events. All intents to the agent interface
	 * will fail if this callback is not called.
	 */
	private final ServiceConnection mConnection = new ServiceConnection() {
		// The handler is assigned in onCreate, before onResume binds the service, so it is set
		// when these callbacks arrive.
		public void onServiceConnected(ComponentName className, IBinder service) {
			 handler.onServiceConnected(className, service);
		}

		public void onServiceDisconnected(ComponentName className) {
			handler.onServiceDisconnected(className);
		}
	};

	// load the agent service class before the statuses are initialized
	static {
		TemAgentService.nop();
	}

	// static initializers for statuses and last known sucessful report timestamp
	private static volatile int lastKnownServiceStatus = 33;
	/**
	 * These are static so they outlive the activity instance and can be read through the static
	 * getters. onStart restores these same initial values.
	 */
	private static volatile boolean lastKnownServiceInitialized = false;
	private static volatile long lastKnownSuccessfulReportTime = 0;

	//
	// Dialog IDs.
	//
	public static final int DIALOG_INSTALLING_APK = 1;
	public static final int DIALOG_ALREADY_CONFIGURED = 2;
	public static final int DIALOG_MESSAGE = 3;
	public static final int DIALOG_LICENSE = 4;


	// 
	// Menu IDs
	//
	private static final int MENU_AGENT_CONFIG = Menu.FIRST;
	private static final int MENU_SETTINGS = Menu.FIRST + 1;
	private static final int MENU_TROUBLESHOOT = Menu.FIRST + 2;

	// Setter/getters for static
	public static int getLastKnownServiceStatus() { return lastKnownServiceStatus; }
	public static boolean getLastKnownServiceInitialized() { return lastKnownServiceInitialized; }
	
	/**
	 * Returns the Unix timestamp of the last successful report-in time
	 * @return the Unix timestamp
	 */
	public static long getLastKnownSuccessfulReportTime() { return lastKnownSuccessfulReportTime; }
	
	private AlertDialog alertDialog;

	/**
	 * Callback for activity results: 
	 * it is called when this application was launched for a result
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 85 and 86, used for the settings and troubleshooting activities, have no
		// branch here, so returning from them triggers no check.
		if (requestCode == 84) {
			// Only RESULT_OK clears notification 2. Any other result runs the admin check again.
			if (resultCode == RESULT_OK) {
				// notification went away
				FancyNotifications.cancel(this, 2);
			} else {
				// some other action took place, re-check for admin
				SecurityFunctions.checkIfDeviceAdminIsEnabled(this);
			}
		} else if (requestCode == 88) {
			// upon return, perform runtime check
			SecurityFunctions.checkIfPasswordIsCompliant(this);
		} else if (requestCode == 90) {
			// upon return, perform runtime check
			SecurityFunctions.checkIfStorageIsEncrypted(this);
		} else if (requestCode == 92) {
			SecurityFunctions.checkIfScreenLockTimeoutIsCompliant(this);
		} else if (requestCode == 89) {
			// clean all temp files used for APK installation
			TempFiles.cleanOldFiles(TempFiles.TempFileType.FILE_TYPE_APKS);
		}
	}

	/**
	 * Called when this activity is first created.
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// call activity's default constructor
        super.onCreate(savedInstanceState);
     
        // get the application context which fenvezo exceutables look upon
        final Context context = getApplicationContext();
        
        // handler: root handler for each fenvezo activity that may arise.
        handler = new TemActivityHandler(mConnection);
        
        //
        // Step 1: init cline tools
        //
        CommandLineTools.init();
        
        //
        // Step 2: init ApplicationPaths and clean old files.
        //
        ApplicationPaths.init(context, TempFiles.TempFileType.FILE_TYPE_ACTIVITY);

        //
        // Step 3: setup services
        //
        // Get events from the service when the status changes
        handler.addServiceStatusMonitor(this);
        
        // Monitor APK installation status changes
        handler.addInstallMonitor(this);
	    
        //
        // Step 4: enable security configuration for this app, this involves device admin control
        //
        SecurityFunctions.enableSecurityConfiguration(this);
        
        // handler must exist before the monitors are registered, and ApplicationPaths.init must
        // run before onResume reads getFilesPath.
        Log.i("[TEM]", "[ServiceControllerActivity] Created application using context [" + context + "]");
    }
	
	@Override
	public void onStart() {
		super.onStart();
		Log.i("[TEM]", "[ServiceControllerActivity] Starting application");
		
		//
		// make sure any values configured from masthead parsing are reset.
		//
		lastKnownServiceStatus = 33;
		// Clearing stale values keeps areThereOffers false until the monitor reports a fresh
		// status.
		lastKnownServiceInitialized = false;
		lastKnownSuccessfulReportTime = 0;
	}

	/**
	 * Start an activity to monitor the service state
	 */
	private void startServiceMonitoringThread() {
		// if the thread is already started, this does not hurt...
		if (serviceMonitorThread != null) {
			// stop the monitoring thread if it is already running.
			serviceMonitorThread.stopThread();
		}

		// create a new thread, start it, and ask for a status right away.
		serviceMonitorThread = new ServiceMonitorThread(handler);
		// The previous monitor thread is stopped before the field is replaced, so only one runs at
		// a time.
		serviceMonitorThread.setName("[ServiceControllerActivity] Service state monitoring thread");
		serviceMonitorThread.start();
		handler.doAskForStatus();
	}

	private void showAgentConfigurationScreen(String filename) {
		new AgentConfigurationScreen(this, filename);
	}

	public void showMainScreen() {
		// Each call builds and registers a new screen and restarts the monitor thread. Earlier
		// screens are dropped from the monitors first, and this activity is registered again.
		final MainScreen mainScreen = new MainScreen(this, ServiceThread.getAgentPropertySafely(ApplicationPaths.getFilesPath(), 1));
		handler.clearMonitors();
		handler.addServiceStatusMonitor(this);
		handler.addInstallMonitor(this);
		handler.addServiceStatusMonitor(mainScreen);
		handler.addInstallMonitor(mainScreen);
		startServiceMonitoringThread();
	}

	public void showOffersScreen()
    {
    	new OffersScreen(this);
    }

	public void showOfferDetailsScreen(Offer offer)
    {
    	new OfferDetailsScreen(this, offer);
    }

    private void showSettingsApp()
    {
    	Intent troubleshootingAppIntent = new Intent(getBaseContext(), TemPreferencesActivity.class);
    	startActivityForResult(troubleshootingAppIntent, 85);
    }

    private void showTroubleshootingApp()
    {
    	Intent troubleshootingAppIntent = new Intent(getBaseContext(), TemTroubleshootingActivity.class);
    	startActivityForResult(troubleshootingAppIntent, 86);
    }

  
	/**
	 * Called when this activity regains focus, or if rotate the handset.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		//
		// Glue the service together
		//
		handler.doBindService(this);
    	
        // Without a valid masthead, the configuration screen gets tmpMastheadFilePath. That value
        // is null unless an intent supplied an .afxm path.
        if (!RawResources.isValidMastheadDeployed()) {
            switch (CurrentScreen.getInstance().getCurrentScreen()) {
                default:
                	Intent intent = getIntent();
                    if (intent == null || !processIntentData(intent.getData(), true)) {
                        showAgentConfigurationScreen(tmpMastheadFilePath);
                    }
                    break;
            }
        } else {
            switch (CurrentScreen.getInstance().getCurrentScreen()) {
                // Returning to either offer screen shows the offer list only while offers exist.
                // Otherwise it falls back to the main screen.
                case R.layout.offer_details_screen:
                case R.layout.offers_screen:
                    if (areThereOffers()) {
                        showOffersScreen();
                    } else {
                        showMainScreen();
                    }
                    break;
                default:
                    showMainScreen();
                    break;
            }
        }

        // Show the license dialog if we haven't done so alredy.
        TemSharedPreferences prefs = TemSharedPreferences.getInstance(this);
        final boolean hasBeenAccepted = prefs.getBoolean("AcceptedLicense", false);
        
        // The isShowing check stops a second license dialog when onResume runs again while one is
        // open. The preference key must match the one written on acceptance.
        if (!hasBeenAccepted && (licenseDialog == null || !licenseDialog.isShowing())) {
        	this.showDialog(DIALOG_LICENSE);
        }
        
        // If the progress dialog is dangling around, close it.
        if (progressDialog != null && progressDialog.isShowing()) {
            // A progress dialog left over from before the pause is closed, so it does not stay up
            // with no install in progress.
            dismissDialog(DIALOG_INSTALLING_APK);
        }
    }

	/**
	 * Called when this activity is no longer in focus, ie: user went into another activity.
	 */
	@Override
	public void onPause() {
		// Default activity
		super.onPause();

		// The monitor thread and the service binding are torn down here and rebuilt in onResume.
		if (serviceMonitorThread != null) {
			serviceMonitorThread.stopThread();
		}

		handler.doUnbindService(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("[TEM]", "[ServiceControllerActivity] Stopping application");
	}
	
	@Override 
	public void onDestroy() {
		// Monitors are cleared before super.onDestroy, so the handler no longer calls back into
		// this activity or its screens.
		handler.clearMonitors();
		super.onDestroy();
	}
	
	/**
	 * Callback function from the monitor thread: used to update status and other values internally
	 * 
	 * @param status combination of ServiceThread.BES_STATUS values
	 * @param initialized is the client initialized or not
	 * @param lastSuccessfulReportTime Unix timestamp for the last successful report-in time
	 */
	public void setStatus(int status, boolean initialized, long lastSuccessfulReportTime) {
		// globals for status and time
		lastKnownServiceStatus = status;
		lastKnownServiceInitialized = initialized;
		lastKnownSuccessfulReportTime = lastSuccessfulReportTime;
	}

	
	/**
	 * Refresh screen: put offers on the screen
	 */
	public void appOffersAvailable() {
	
	}

	//
	// global user-interaction handlers
	//
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is consumed only when it moves between in-app screens. From the main screen, or
		// from the configuration screen when there is no masthead, the default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final int currentScreen = CurrentScreen.getInstance().getCurrentScreen();
	
			if (RawResources.isValidMastheadDeployed()) {
				if (currentScreen == R.layout.offer_details_screen && areThereOffers()) {
					showOffersScreen();
					return true;
				} else if (currentScreen != R.layout.main_screen) {
					showMainScreen(); // This back should have the same functionality as the back on the phone
					return true;
				}
			} else {
				if (currentScreen != R.layout.agent_configuration_screen) {
					showAgentConfigurationScreen(tmpMastheadFilePath);
					return true;
				}
			}
		}
		
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Handle options menu selections.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case MENU_AGENT_CONFIG:
			showAgentConfigurationScreen(tmpMastheadFilePath);
			return super.onOptionsItemSelected(item);
		case MENU_SETTINGS:
			showSettingsApp();
			return true;
		case MENU_TROUBLESHOOT:
			showTroubleshootingApp();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on every prepare because its items depend on masthead state and an
		// agent property. Clearing it first avoids duplicate items.
		menu.clear();
		final boolean isMastheadValid = RawResources.isValidMastheadDeployed();
		
		if (!isMastheadValid) {
			// not activated
			MenuItem configItem = menu.add(0, MENU_AGENT_CONFIG, 0, R.string.MenuItemAgentConfig);
			configItem.setIcon(android.R.drawable.ic_menu_preferences);
		} else {
			// activated
			MenuItem settingsItem = menu.add(0, MENU_SETTINGS, 0,
					R.string.MenuItemSettings);
			settingsItem.setIcon(android.R.drawable.ic_menu_preferences);

			final boolean troubleshootingEnabled =
					Misc.isTrue(ServiceThread.getAgentPropertySafely(
							ApplicationPaths.getFilesPath(),
							2));

			// The troubleshooting item appears only when Misc.isTrue accepts the property value
			// read above.
			if (troubleshootingEnabled) {
				MenuItem troubleItem = menu.add(0, MENU_TROUBLESHOOT, 0,
						R.string.MenuItemTroubleshooting);
				troubleItem.setIcon(android.R.drawable.ic_menu_view);
			}
		}
		
		return true;
	}

    private boolean areThereOffers() {
        // All three must hold. Because onStart resets the status fields, this stays false until
        // the monitor reports an initialized service with status 11.
        return getLastKnownServiceInitialized() &&
                getLastKnownServiceStatus() == 11 &&
                OffersController.getInstance().getOffersCount() > 0;
    }



	@Override
	public void setContentView(int layoutResID) {
		// Every layout change passes through here, so CurrentScreen holds the last layout set.
		// onResume and onKeyUp depend on that value.
		super.setContentView(layoutResID);
		CurrentScreen.getInstance().setCurrentScreen(layoutResID);
	}



	private String tmpMastheadFilePath;

	/**
	 * Callback intent for notifications and other send-to-app intents
	 */
    @Override
    public void onNewIntent(final Intent intent)
    {
    	// Reset on each new intent so a masthead path from an earlier intent is not reused.
    	tmpMastheadFilePath = null;
    	
    	// Notification intents are dispatched on the TemNotification value, and unknown values do
    	// nothing. Other intents are treated as a data URI.
    	if (intent.hasExtra("TemNotification")) {
    		final String type = intent.getStringExtra("TemNotification");
			if ("TemPwChange".equals(type)) {
				SecurityFunctions.checkIfPasswordIsCompliant(this);
			} else if ("TemInstallSecurityAdmin".equals(type)) {
				SecurityFunctions.enableSecurityConfiguration(this);
			} else if ("TemInstallApp".equals(type)) {
				// getExtras is non-null here because hasExtra already found an extra.
				Bundle extras = intent.getExtras();

				final String identifier = extras.getString("Identifier");
				final String apkFilename = extras.getString("ApkFile");
                OffersInstaller.install(this, identifier, apkFilename);
			} else if ("TemEncryptStorage".equals(type)) {
				SecurityFunctions.checkIfStorageIsEncrypted(this);
			} else if ("TemOpenDisplaySettings".equals(type)) {
				SecurityFunctions.checkIfScreenLockTimeoutIsCompliant(this);
			} else if ("TemShowMessage".equals(type)) {
				Bundle extras = intent.getExtras();
				final int notificationId = extras.getInt("NotificationId");
				final String title = extras.getString("NotificationTitle");
				final String body = extras.getString("NotificationMessage");
				showMessageDialog(notificationId, title, body);
			}
    	} else {
			Uri uri = intent.getData();
			processIntentData(uri, false);
    	}
        super.onNewIntent(intent);
    }

	private boolean processIntentData(Uri uri, boolean isFirstLaunch) {
		if (uri != null) {
			// Only an encoded path ending in .afxm is acted on. The path is kept in its encoded
			// form.
			String path = uri.getEncodedPath();
			if (path != null && path.endsWith(".afxm")) {
				boolean hasAlreadyConfigured = RawResources.isValidMastheadDeployed();
				if (hasAlreadyConfigured) {
					// When a masthead is already deployed, the new path is not stored.
					showDialog(DIALOG_ALREADY_CONFIGURED);
				} else {
					tmpMastheadFilePath = path;
					showAgentConfigurationScreen(tmpMastheadFilePath);
				}
			}
		}

		//
		// OK, we are done with this stuff, do notifications and other device admin tasks.
		//
		if (!isFirstLaunch) {
			// On first launch this is skipped because onCreate has already called it.
			SecurityFunctions.enableSecurityConfiguration(this);
		}
		// Every path returns false.
		return false;
	}


	//
	// Alert Dialog helper functions
	//

	private ProgressDialog progressDialog;
	private AlertDialog licenseDialog;

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_INSTALLING_APK:
			// The cancel listener reads offerBeingInstalled at cancel time. A null offer sends no
			// cancel.
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					SendDownloadAppOfferCancel(offerBeingInstalled);
				}
			});
			progressDialog.setIcon(android.R.drawable.ic_dialog_info);
			progressDialog.setTitle(R.string.InstallApkDialogTitle);
			return progressDialog;

		case DIALOG_ALREADY_CONFIGURED:
			// alertDialog holds only the message dialog.
			return new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.ServiceControllerAlreadyConfiguredDialogTitle)
			.setMessage(getString(R.string.ServiceControllerAlreadyConfiguredDialogMessage))
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dismissDialog(DIALOG_ALREADY_CONFIGURED);
				}
			})
			.create();
		case DIALOG_MESSAGE:
			return alertDialog = new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle("")
			.setMessage("")
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dismissDialog(DIALOG_MESSAGE);
				}
			})
			.create();
		case DIALOG_LICENSE:
			licenseDialog =  IbmEula.create(this);
			return licenseDialog;
		}
		return null;
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog, Bundle bundle) {
		switch (id) {
		case DIALOG_INSTALLING_APK:
			// The message is blanked on each show. updateDownloadProgress fills it in later.
			progressDialog.setMessage("");
			break;
		case DIALOG_ALREADY_CONFIGURED:
			((AlertDialog) dialog).setMessage(getString(R.string.ServiceControllerAlreadyConfiguredDialogMessage));
			break;
		case DIALOG_MESSAGE:
			// The bundle comes from showDialog(id, bundle), and showMessageDialog always supplies
			// one.
			alertDialog.setTitle(bundle.getString("title"));
			alertDialog.setMessage(bundle.getString("message"));
			break;
		}
	}

	public void showMessageDialog(int notificationId, String title, String message) {
		Bundle bundle = new Bundle();
		bundle.putInt("notificationId", notificationId);
		bundle.putString("title", title);
		bundle.putString("message", message);

		// if the same alert dialog is still showing for some reason, dismiss it.
		if (alertDialog != null && alertDialog.isShowing()) {
			dismissDialog(DIALOG_MESSAGE);
		}
		// then continue with the to-be-displayed message.
		showDialog(DIALOG_MESSAGE, bundle);
	}

	public void updateDownloadProgress(String message) {
		// Null until the install dialog has been created at least once.
		if (progressDialog != null) {
			progressDialog.setMessage(message);
		}
	}

	//
	// InstallMonitor methods
	//
	
	public void SendDownloadAppOfferRequest(Offer offer) {
		handler.doDownloadAppOfferRequest(offer);
	}

	@Override
	public void processInstalledApp(String identifier, AppOfferDownloadStatus status, String destination, String errorMessage) {
		// runOnUiThread queues the Runnable when called from another thread. In that case
		// OffersInstaller below can run before the dialog is dismissed and the offer cleared.
		runOnUiThread(new Runnable() {
			public void run() {
                if(progressDialog != null && progressDialog.isShowing()) {
                    dismissDialog(DIALOG_INSTALLING_APK);
                }
                offerBeingInstalled = null;
			}
		});
        OffersInstaller.processInstalledApp(this, identifier, status, destination, errorMessage);
	}
	
	/**
	 * Implement android cancel interface
	 * @param offer the offer it is being cancelled
	 */
	public void SendDownloadAppOfferCancel(Offer offer) {
		// A null offer means no install is tracked, so nothing is sent.
		if (offer != null) {
			handler.doDownloadAppOfferCancel(offer);
		}
	}

    public void setOfferBeingInstalled(Offer offer) {
        offerBeingInstalled = offer;
    }
}
