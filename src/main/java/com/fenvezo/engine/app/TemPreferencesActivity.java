package com.fenvezo.engine.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.widget.Toast;

import com.fenvezo.engine.R;
import com.fenvezo.engine.handlers.ProgressMonitor;
import com.fenvezo.engine.handlers.ServiceStatusMonitor;
import com.fenvezo.engine.handlers.TemActivityHandler;
import com.fenvezo.engine.lib.BesAddress;
import com.fenvezo.engine.lib.BesAddressException;
import com.fenvezo.engine.lib.FileDownloader;
import com.fenvezo.engine.lib.FileUtils;
import com.fenvezo.engine.lib.Misc;
import com.fenvezo.engine.lib.RawResources;
import com.fenvezo.engine.lib.TempFiles;
import com.fenvezo.engine.preferences.TemSharedPreferences;
import com.fenvezo.engine.service.ServiceController;
import com.fenvezo.engine.service.ServiceThread;
import com.fenvezo.engine.ui.FancyToast;

import java.io.File;

/**
 * Preference screen for server address, email and GPS. It also switches the agent to a new
 * masthead and resets all agent data, doing both behind modal dialogs.
 */
public class TemPreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, ProgressMonitor, ServiceStatusMonitor {

	// The dialogs
	private static final int DIALOG_ASK_BEFORE_CHANGING_SERVER_ADDRESS = 1;
	private static final int DIALOG_SWITCHING_MASTHEADS = 2;
	private static final int PROGRESS_DIALOG_DELETE = 3;
	private static final int ALERT_DIALOG_DELETE_EVERYTHING = 4;
	
	// Helper fields to keep track of things across SharedPreferences handlers and confirmation dialog
	private TemSharedPreferences sharedPreferences;
	private AlertDialog alertDialog;
	private ProgressDialog progressDialog;
	private Thread progressThread;
	private String currentServerAddressValue;
	private String newServerAddressValue;
	
	// I/O and UI fields
	private static final String[] editTexts = new String[] { "ServerAddress", "EmailAddress" };
	private static final String[] checkBoxes = new String[] { "AllowGps" };
    private Preference resetAllDataButton;

	// TEM Service handling
    private final ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) { handler.onServiceConnected(className, service); }
        public void onServiceDisconnected(ComponentName className) { handler.onServiceDisconnected(className); }
    };
    /**
     * volatile because background threads read it.
     */
    private volatile TemActivityHandler handler = new TemActivityHandler(mConnection);
    private final Object statusRunningMonitor = new Object();
    private final Object statusNotRunningMonitor = new Object();
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Context context = getApplicationContext();
		
		// Make sure the application paths are initialized before the preferences are used
    	ApplicationPaths.init(context, TempFiles.TempFileType.FILE_TYPE_ACTIVITY);
		
		// Load preferences from XML file
		addPreferencesFromResource(R.xml.master_preferences);
	}

    @Override
	protected void onResume() {
        super.onResume();
        
        // Connect to service
        handler.doBindService(this);
        
        // Perform one-time updates of the UI
		sharedPreferences = TemSharedPreferences.getInstance(getApplicationContext());
		// Property index 3 of the agent properties overrides the stored address on every resume;
		// the switch writes the same index after a successful deploy.
		final String server = ServiceThread.getAgentPropertySafely(ApplicationPaths.getFilesPath(), 3);
		sharedPreferences.setString("ServerAddress", server);
        
		// By using a PreferenceActivity change listener we handle all preference type (check-boxes, lists, entries, etc)
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		
		// Update all fields bound to string correctly
		for (int i = 0; i < editTexts.length; i++)
			onSharedPreferenceChanged(sharedPreferences, editTexts[i]);
		
		// Update check boxes labels
		for (int i = 0; i < checkBoxes.length; i++)
			onSharedPreferenceChanged(sharedPreferences, checkBoxes[i]);

		final EditTextPreference serverAddressPreference = (EditTextPreference) findPreference("ServerAddress");
		serverAddressPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(final Preference preference) {
				final EditTextPreference editTextPreference = (EditTextPreference) preference;
				// Seeds the editor with the summary, which holds the stored address, so the dialog
				// opens on the current value and not on old typed text. Returning false lets the
				// default click handling still open the editor.
				editTextPreference.getEditText().setText(editTextPreference.getSummary());
				return false;
			}
		});
		serverAddressPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(final Preference key, final Object newValue) {
				currentServerAddressValue = sharedPreferences.getString("ServerAddress", "");
				newServerAddressValue = newValue.toString();
				Log.i("[TEM]", "[TemPreferencesActivity] Changing server URL from [" + currentServerAddressValue + "] to [" + newServerAddressValue + "]");
				// An unchanged address shows no dialog, and with the false return nothing is
				// written.
				if (!newServerAddressValue.equals(currentServerAddressValue)) {
					// Switching to a new masthead requires some work
					showDialog(DIALOG_ASK_BEFORE_CHANGING_SERVER_ADDRESS);
				}
				// Returning false stops the preference from storing the typed value itself; the
				// address is written only by the confirmation dialog and the masthead switch, so
				// nothing is persisted before the user confirms.
				return false;
			}
		});
		
		final EditTextPreference userEmailPreference = (EditTextPreference) findPreference("EmailAddress");
		userEmailPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(final Preference key, final Object newValue) {
				final String currentEmailAddressValue = sharedPreferences.getString("EmailAddress", "");
				Log.i("[TEM]", "[TemPreferencesActivity] Changing email address from [" + currentEmailAddressValue + "] to [" + newValue + "]");
				if (!Misc.validateEmailAddress(newValue.toString())) {
					// The email address does not match the expected pattern - the field will not be updated
					FancyToast.makeText(TemPreferencesActivity.this, R.string.MastheadErrorInvalidEmailAddress, Toast.LENGTH_SHORT).show();
					Log.i("[TEM]", "[TemPreferencesActivity] Current email address not changed due to invalid format [" + newValue + "]");
					// Returning false keeps the old address in the field.
					return false;
				}
				// Stored in TemSharedPreferences as well as through the true return.
				sharedPreferences.setString("EmailAddress", newValue.toString());
				return true;
			}
		});
		
		final CheckBoxPreference allowGpsPreference = (CheckBoxPreference) findPreference("AllowGps");
		allowGpsPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(final Preference preference, final Object newValue) {
				// Returning true also lets the checkbox store the value and update its state.
				TemSharedPreferences.getInstance(TemPreferencesActivity.this).setBoolean("AllowGps", (Boolean) newValue);
				return true;
			}
		});
		
		// Troubleshooting preferences
		resetAllDataButton = findPreference("TroubleshootingResetAllData");
		resetAllDataButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(final Preference preference) {
				askAndMaybeDeleteEverything();
				return true;
			}
		});
    }

    /**
     * Mirrors onResume, which binds and registers again on each resume.
     */
    @Override
	protected void onPause() {
        // Disconnect from service
        handler.doUnbindService(this);
        // Unregister listener
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        // Execute the rest of onPause
      	super.onPause();
    }


	@Override
	protected void onDestroy() {
		// Drops this activity from the handler's monitors so no status or progress callbacks reach
		// it after destruction.
		handler.clearMonitors();
		super.onDestroy();
	}
	
	/**
	 * Updates the summary of the changed preference, reading its value from the
	 * TemSharedPreferences instance.
	 */
	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
		// The passed SharedPreferences is ignored and values are always read through the
		// TemSharedPreferences field. That field is set in onResume before the listener is
		// registered.
		onSharedPreferenceChanged(this.sharedPreferences, key);
	}
	
	/**
	 * Keys in neither array are ignored, so only the listed preferences get their summary
	 * refreshed.
	 */
	private void onSharedPreferenceChanged(final TemSharedPreferences sharedPreferences, final String key) {
		if (contains(editTexts, key)) {
			// Show string value of preference
			final EditTextPreference editTextPreference = (EditTextPreference) getPreferenceScreen().findPreference(key);
			editTextPreference.setSummary(sharedPreferences.getString(key, ""));
		} else if (contains(checkBoxes, key)) {
			// Show boolean value of preference
			final CheckBoxPreference checkBoxPreference = (CheckBoxPreference) getPreferenceScreen().findPreference(key);
			checkBoxPreference.setSummary(sharedPreferences.getBoolean(key, false) ? R.string.PreferencesAllowGpsEnabled : R.string.PreferencesAllowGpsDisabled);
		}
	}
	
	/**
	 * string must not be null, since equals is called on it.
	 */
	private boolean contains(final String[] array, final String string) {
		for (int i = 0; i < array.length; i++)
			if (string.equals(array[i]))
				return true;
		return false;
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		switch (id) {
		case DIALOG_ASK_BEFORE_CHANGING_SERVER_ADDRESS:
			// Not cancelable, so the user must pick Yes or No and the field always ends up
			// consistent.
			alertDialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.PreferencesChangeServerAddressDialogTitle)
					.setMessage(getString(R.string.PreferencesChangeServerAddressDialogMessage, newServerAddressValue)).setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Persist the setting
							sharedPreferences.setString("ServerAddress", newServerAddressValue);
							onSharedPreferenceChanged(sharedPreferences, "ServerAddress");
							// Switch to the new masthead (in a separate thread, to keep the UI responsive)
							switchMasthead(false);
						}
					}).setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Reset field
							sharedPreferences.setString("ServerAddress", currentServerAddressValue);
							onSharedPreferenceChanged(sharedPreferences, "ServerAddress");
						}
					}).setCancelable(false).create();
			return alertDialog;
		case DIALOG_SWITCHING_MASTHEADS:
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.setIcon(android.R.drawable.ic_dialog_info);
			progressDialog.setTitle(R.string.PreferencesChangeServerAddressDialogTitle);
			progressDialog.setMessage(getString(R.string.PreferencesContactingNewServer, newServerAddressValue));
			return progressDialog;
		case PROGRESS_DIALOG_DELETE:
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.setIcon(android.R.drawable.ic_dialog_info);
			progressDialog.setTitle(R.string.TroubleshootingResetAllData);
			progressDialog.setMessage(getString(R.string.TroubleshootingStoppingAgent));
			return progressDialog;
		
		case ALERT_DIALOG_DELETE_EVERYTHING:
			alertDialog = new AlertDialog.Builder(this)
        		.setTitle(R.string.TroubleshootingResetAllData)
        		.setMessage(R.string.TroubleshootingDeleteFilesConfirmationDialogMessage)
        		.setIcon(android.R.drawable.ic_dialog_alert)
        		.setCancelable(false)
        		.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
       				public void onClick(final DialogInterface dialog, final int whichButton) {
       					// Dismissed explicitly so the managed dialog is not restored later.
       					dismissDialog(ALERT_DIALOG_DELETE_EVERYTHING);
       					deleteEverything();
       				}
       			})
       			.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
           			public void onClick(final DialogInterface dialog, final int whichButton) {
           				dismissDialog(ALERT_DIALOG_DELETE_EVERYTHING);
           			}
           		})
        		.create();
			return alertDialog;
		}
		return null;
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		switch (id) {
		case DIALOG_ASK_BEFORE_CHANGING_SERVER_ADDRESS:
			// A managed dialog is created once and reused, so its message is refreshed here with
			// the latest requested address.
			alertDialog.setMessage(getString(R.string.PreferencesChangeServerAddressDialogMessage, newServerAddressValue));
			break;
		case DIALOG_SWITCHING_MASTHEADS:
			// Starting the worker from onPrepareDialog puts it after the spinner exists. The
			// sequence is Yes, then switchMasthead(false), then showDialog, then here, then the
			// worker thread.
			switchMasthead(true);
			break;
		case PROGRESS_DIALOG_DELETE:
			// Stop service and then perform cleanup
			progressThread = new Thread() {
				public void run() {
					ServiceController.stopService(getApplicationContext(), 15000, statusNotRunningMonitor);
					AgentReset.reset(getApplicationContext(), handler);
				}
			};
			progressThread.start();
			break;
		}
		
	}
	
	private void switchMasthead(final boolean dialogVisible) {
        if (!dialogVisible) {
        	// Show a spinner while performing the work
        	showDialog(DIALOG_SWITCHING_MASTHEADS);
        } else {
        	// Switch to the new masthead (in a separate thread, to keep the UI responsive)
        	Thread mastheadSwitcherThread = new Thread() {
    			// The two fields are read when the thread runs, not when it is created.
    			public void run() { switchMasthead(currentServerAddressValue, newServerAddressValue); }
    		};
    		mastheadSwitcherThread.setName("Masthead switcher [" + newServerAddressValue + "]");
    		mastheadSwitcherThread.start();
        }
	}
	
	/**
	 * Switch the app to the masthead at the given URL. If the masthead can not be downloaded
	 * or deployed, the server address is reset to the previous value.
	 */
	private void switchMasthead(final String currentServerAddressValue, final String newServerAddressValue) {
		
		// Prepare masthead and its URL to download it to a temporary file
		BesAddress masthead;
		try {
			masthead = BesAddress.fromMastheadString(newServerAddressValue);
		} catch (final BesAddressException bae) {
			final int errorCode = bae.getErrorCode();
			// The error code is passed on to getString, so it must be a string resource id.
			switchMastheadAbort(errorCode, currentServerAddressValue);
			return;
		}
		updateProgress(R.string.PreferencesCreatingFile);
		final String url = FileDownloader.buildUrl(masthead);
		
		// Create a temporary file for the configuration
		File mastheadTemp;
		try {
			mastheadTemp = TempFiles.createTempFile("actionsite.", "bfm", TempFiles.TempFileType.FILE_TYPE_ACTIVITY);
			mastheadTemp.toString();
		} catch (Exception e) {
			Log.w("[TEM]", "[TemPreferencesActivity] Could not create a temporary file", e);
			// Abort current operation and reset some preferences
			switchMastheadAbort(R.string.PreferencesCouldNotCreateTempFile, currentServerAddressValue);
			return;
		}
		
		// Download the new masthead to the temporary file
		updateProgress(R.string.PreferencesDownloadStarting);
		FileDownloader.DownloadProgressHandler progressHandler = new FileDownloader.DownloadProgressHandler() {
			public void setProgress(final int downloadedBytes) {
				updateProgress(Misc.fromBytesToHigherOrder(TemPreferencesActivity.this, downloadedBytes, R.string.mastheadConfigDownloadedBytes, R.string.mastheadConfigDownloadedKBytes, R.string.mastheadConfigDownloadedMBytes));
			}
		};
		final boolean downloadSuccess = FileDownloader.downloadToFile(url, mastheadTemp, progressHandler);
		if (!downloadSuccess) {
			Log.w("[TEM]", "[TemPreferencesActivity] Could not create a temporary masthead file");
			// Abort current operation and reset the field
			switchMastheadAbort(R.string.PreferencesFailedToDownloadFile, currentServerAddressValue);
			return;
		}
		
		// Check if the agent was running in order to restart it
		final boolean agentRunning = TemSharedPreferences.getInstance(getApplicationContext()).getBoolean("AgentRunning", false);
		// Stop the service (if running)
		if (agentRunning) {
			updateProgress(R.string.PreferencesStoppingService);
			// statusNotRunningMonitor is the object setStatus notifies when status is 22.
			ServiceController.stopService(getApplicationContext(), 15000, statusNotRunningMonitor);
		}
		
		// Move the temporary file to its final place
		updateProgress(R.string.PreferencesApplyingConfiguration);
		// Deploying before writing the agent property means the property only changes once the new
		// masthead file is in place.
		final boolean deploySuccess = FileUtils.deployFile(mastheadTemp, ApplicationPaths.getFilesPath(), "actionsite.afxm");
		if (!deploySuccess) {
			// If the file cannot be removed now, it is removed when the JVM exits.
			if (!mastheadTemp.delete())
				mastheadTemp.deleteOnExit();
			Log.w("[TEM]", "[TemPreferencesActivity] Could not deploy masthead");
			// Abort current operation and reset the field
			switchMastheadAbort(R.string.PreferencesFailedToDeployMasthead, currentServerAddressValue);
			return;
		}
		
		// Update custom.properties and masthead URL
		ServiceThread.setAgentPropertySafely(ApplicationPaths.getFilesPath(), 3, newServerAddressValue);
		sharedPreferences.setString("ServerAddress", newServerAddressValue);
		if (!mastheadTemp.delete())
			mastheadTemp.deleteOnExit();
		RawResources.extractFiles(getApplicationContext(), ApplicationPaths.getFilesPath());
		
		// Pause a moment before (re)starting the service
		if (agentRunning) {
    		try {
				// Interruptions are ignored, so either wait can end early without aborting the
				// restart.
				Thread.sleep(2000);
			} catch (InterruptedException e) { /* Ignore */ }
			// Restart the service
			updateProgress(R.string.PreferencesStartingService);
			ServiceController.startService(getApplicationContext());
			// Wait until the service has properly started
    		try {
				Thread.sleep(5000);
			} catch (InterruptedException e) { /* Ignore */ }
		}
    		
		// Notify user of successful operation
		switchMastheadFinal(R.string.PreferencesAppliedNewConfiguration);
	}
	
	private void updateProgress(int progress) { updateProgress(getString(progress)); }
	
	private void updateProgress(final String progress) {
		runOnUiThread(new Runnable() {
			public void run() {
				// The message goes to whichever progress dialog was created last, since both
				// progress dialogs share this field. It is skipped if no dialog exists yet.
				if (progressDialog != null)
					progressDialog.setMessage(progress);
			}
		});
	}
	
	private void showMessage(int message) { showMessage(getString(message)); }
	
	private void showMessage(final String message) {
		FancyToast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Runs on the UI thread. switchMastheadFinal posts again, so the dialog is dismissed after the
	 * restored address is shown.
	 */
	private void switchMastheadAbort(final int message, final String resetMastheadTo) {
		runOnUiThread(new Runnable() {
			public void run() {
				// "Un-persist" the setting
				sharedPreferences.setString("ServerAddress", resetMastheadTo);
				onSharedPreferenceChanged(sharedPreferences, "ServerAddress");
				// Finalize switching masthead
				switchMastheadFinal(message);
			}
		});
	}
	
	private void switchMastheadFinal(final int message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// dismissDialog throws when the dialog is not showing. That case is ignored
					// here so that the message is still shown.
					dismissDialog(DIALOG_SWITCHING_MASTHEADS);
				} catch (Exception e) { /* Ignore, window has already been dismissed */ }
				showMessage(message);
			}
		});
	}
	
	private void askAndMaybeDeleteEverything() {
		// Ask confirmation before going on with the deletion
		showDialog(ALERT_DIALOG_DELETE_EVERYTHING);
	}
	
	private void deleteEverything() {
		handler.addProgressMonitor(this);
		// Stop service and then perform cleanup
		showDialog(PROGRESS_DIALOG_DELETE);
	}
	
	/**
	 * Only what == 8 is handled. arg1 is formatted into the TroubleshootingDeletedFiles message.
	 */
	public void setProgress(final int what, final int arg1, final int arg2) {
		switch (what) {
		// Delete operation completed 
		case 8:
			dismissDialog(PROGRESS_DIALOG_DELETE);
			// Removed here so this activity gets no further progress callbacks once it is
			// finishing.
			handler.removeProgressMonitor(this);
        	FancyToast.makeText(this, getString(R.string.TroubleshootingDeletedFiles, arg1), Toast.LENGTH_LONG).show();
        	// The activity ends with RESULT_CANCELED one second after the toast is shown.
        	handler.postDelayed(new Runnable() {
				public void run() {
					setResult(RESULT_CANCELED);
					finish();
				}
			}, 1000);
			break;
		}
	}
	
	public void setStatus(final int status, final boolean initialized, final long lastSuccessfulReportTime) {
		// Status 11 wakes threads waiting on statusRunningMonitor and 22 wakes those on
		// statusNotRunningMonitor; other values are ignored. notifyAll requires holding the
		// monitor, hence the synchronized blocks.
		if (status == 11) {
			synchronized (statusRunningMonitor) {
				statusRunningMonitor.notifyAll();
			}
		} else if (status == 22) {
			synchronized (statusNotRunningMonitor) {
				statusNotRunningMonitor.notifyAll();
			}
		}
	}
	
}
