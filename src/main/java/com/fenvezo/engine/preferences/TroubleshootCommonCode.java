/*
 * Runs the troubleshooting preference screen for whichever activity hosts it; the activity
 * forwards its lifecycle and dialog callbacks here, and preferences are looked up through the
 * Preferenceable. onResume finds each preference, attaches click and change listeners, and starts
 * a thread that polls the agent service; the handler then reports service state through setStatus
 * and export progress through setProgress. Long actions pass a dialog id to DialogController, and
 * onCreateDialog and onPrepareDialog switch on the same ids to build the spinner and start the zip
 * worker or the timed restart sequence. State such as serviceRunning, progressDialog and the
 * preference references is shared between these callbacks, so onResume must fill the references
 * and onCreateDialog must create progressDialog before status or progress messages use them.
 */
package com.fenvezo.engine.preferences;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.Toast;

import com.fenvezo.engine.R;
import com.fenvezo.engine.activities.MainActivity;
import com.fenvezo.engine.handlers.HandlerMessageCodes;
import com.fenvezo.engine.handlers.ProgressMonitor;
import com.fenvezo.engine.handlers.ServiceMonitorThread;
import com.fenvezo.engine.handlers.ServiceStatusMonitor;
import com.fenvezo.engine.handlers.TemActivityHandler;
import com.fenvezo.engine.inspectors.Inspectors;
import com.fenvezo.engine.jni.AgentPropertyKeys;
import com.fenvezo.engine.lib.ALogs;
import com.fenvezo.engine.lib.ApplicationPaths;
import com.fenvezo.engine.lib.FileUtils;
import com.fenvezo.engine.lib.Misc;
import com.fenvezo.engine.lib.TempFiles;
import com.fenvezo.engine.lib.ZipTree;
import com.fenvezo.engine.log.JavaLog;
import com.fenvezo.engine.recommendedapps.RecommendedAppsController;
import com.fenvezo.engine.relevance.Relevance;
import com.fenvezo.engine.service.CaptureALogsService;
import com.fenvezo.engine.service.ServiceController;
import com.fenvezo.engine.service.ServiceThread;
import com.fenvezo.engine.service.TemAgentService;
import com.fenvezo.engine.ui.DialogController;
import com.fenvezo.engine.ui.FancyToast;

import java.io.File;

/**
 * This class holds the common code that would otherwise have to be implemented in each of the 
 * classes separately.  Since certain aspects of this need to be implemented differently for
 * the different versions of preferences, this class needs a reference to the versions of some
 * objects that may or may not be common.  Thus, it uses the objects provided by 
 * the Preferenceable interface and delegates certain methods by the constructor.
 */
public class TroubleshootCommonCode implements ServiceStatusMonitor, ProgressMonitor {


	// Whether exporting the support files also e-mails them:
	private static final boolean ALLOW_EXPORT_AND_EMAIL = false;


	/**
	 * Dialog ids used with DialogController, onCreateDialog and onPrepareDialog; setProgress also
	 * maps the zip completion codes back to ZIP or ZIP_AND_EMAIL, so each id must stay distinct.
	 */
	private static final int PROGRESS_DIALOG_ZIP = 1;
	private static final int PROGRESS_DIALOG_ZIP_AND_EMAIL = 2;
	private static final int PROGRESS_DIALOG_RESTARTING = 3;
	private static final int PROGRESS_DIALOG_STARTING = 4;
	private static final int PROGRESS_DIALOG_STOPPING = 5;

	/**
	 * Set once in the constructor; every string lookup, toast, intent and service call goes
	 * through this activity.
	 */
	private Activity activity = null;
	/**
	 * Supplies findPreference and getPreferenceScreen, so the same code can serve whichever
	 * preference host the activity uses.
	 */
	private Preferenceable preferenceable = null;

	// Status 11 means the service is active:
	private boolean serviceRunning = MainActivity.getLastKnownServiceStatus() == TemAgentService.STATUS_RUNNING;

	// Progress dialog management:
	private Thread progressThread;
	/**
	 * Created in onCreateDialog and written by onPrepareDialog and setProgress, so it always
	 * refers to the most recently created dialog.
	 */
	private ProgressDialog progressDialog;

	/**
	 * These references are filled in onResume; restartAgentButton is also read later by the
	 * delayed restart runnables to set its summary.
	 */
	private Preference restartAgentButton;
	private Preference reportNowButton;
	private Preference exportSupportFilesButton;
	private Preference viewLogButton;
	private Preference emailLogButton;
	private CheckBoxPreference saveAlogsCheckBoxPreference;
	private Preference deleteALogsButton;
	private CheckBoxPreference agentRunningCheckBoxPreference;

	// Preferences relating to the debug log, this stuff gets hidden when it's not there:
	private PreferenceScreen troubleshootingScreen;
	/**
	 * Removed from troubleshootingScreen when the debug log file is absent, or after it has been
	 * deleted.
	 */
	private Preference debugLogPreferencesCategory;
	private Preference viewDebugLogButton;
	private Preference deleteDebugLogButton;
	/**
	 * Starts true and is only ever set to false; once the category is gone, later onResume calls
	 * skip the whole debug-log block, so the category is not removed twice and its listeners are
	 * not bound again.
	 */
	private boolean showingDebugLogs = true;

	// Handler for other activities accessing this one.
	private final TemActivityHandler handler = new TemActivityHandler();

	// Thread for periodically asking for the service's status:
	private ServiceMonitorThread serviceMonitorThread;


	/**
	 * Class constructor
	 * @param activity The activity that uses this class
	 * @param preferenceable The object's preference methods to be delegated
	 */
	public TroubleshootCommonCode(Activity activity, Preferenceable preferenceable) {
		this.activity = activity;
		this.preferenceable = preferenceable;
	}


	/**
	 * This method must be called from the onCreate() of the calling activity
	 * @param savedInstanceState
	 */
	public void onCreate(Bundle savedInstanceState) {

		// Handler for interacting with other activities:
		handler.addServiceStatusMonitor(this, true);

	}


	/**
	 * This method must be called from the onResume() of the calling activity
	 */
	public void onResume() {

		// Binding on every resume pairs with the unbind in onPause.
		handler.doBindService(activity);

		// The stored status may be stale; setStatus corrects the checkbox once the monitor thread
		// gets a fresh report.
		agentRunningCheckBoxPreference = (CheckBoxPreference)preferenceable.findPreference("AgentRunning");
		agentRunningCheckBoxPreference.setChecked(serviceRunning);
		agentRunningCheckBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference p, Object newValue) {
				// The chosen state is saved under the same key as the preference before the
				// service is started or stopped.
				TemSharedPreferences prefs = TemSharedPreferences.getInstance(activity);
				prefs.setBoolean("AgentRunning", (Boolean)newValue);

				// A final copy, so that the posted runnables below can read it.
				final boolean starting = (Boolean)newValue;
				if (starting) {
					startTemService();
				} else {
					stopTemService(0);
				}
				// The dialog is shown through a handler post rather than directly inside this
				// change callback.
				handler.post(new Runnable() {
					@Override
					public void run() {
						DialogController.showDialog(activity, starting ? PROGRESS_DIALOG_STARTING : PROGRESS_DIALOG_STOPPING);
					}
				});

				// Dismissal is a fixed 6.5 second timer, not tied to the service reaching the new
				// state; the id is picked the same way as in the show call, so the same dialog is
				// dismissed.
				handler.postDelayed(new Runnable() {
					public void run() {
						DialogController.dismissDialog(activity, starting ? PROGRESS_DIALOG_STARTING : PROGRESS_DIALOG_STOPPING);
					}
				}, 6500L);
				// Returning true lets the checkbox keep the new value.
				return true;
			}
		});

		restartAgentButton = (Preference)preferenceable.findPreference("TroubleshootingRestartAgent");
		restartAgentButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				restartService();
				return true;
			}
		});

		reportNowButton = (Preference)preferenceable.findPreference("TroubleshootingReportNow");
		reportNowButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				reportNow();
				return true;
			}
		});

		// Checked on each resume; when storage is not mounted, the export, view and email buttons
		// are disabled instead of getting listeners.
		boolean sdCardMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		boolean emailClientAvailable = Relevance.isEmailClientAvailable(activity);

		exportSupportFilesButton = (Preference)preferenceable.findPreference("TroubleshootingExportSupportFiles");
		if (!sdCardMounted) {
			exportSupportFilesButton.setEnabled(false);
		} else {
			exportSupportFilesButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					// With this flag false, a click always runs zipEverything.
					if (ALLOW_EXPORT_AND_EMAIL) {
						zipAndEmailEverything();
					} else {
						zipEverything();
					}
					return true;
				}
			});
		}

		// A null log path disables both the view and the email buttons.
		File logFile = ApplicationPaths.getLogFilePath();
		viewLogButton = (Preference)preferenceable.findPreference("TroubleshootingViewLog");
		if (logFile == null || !sdCardMounted) {
			viewLogButton.setEnabled(false);
		} else {
			viewLogButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					// viewLog's result becomes the click result.
					return viewLog();
				}
			});
		}

		emailLogButton = (Preference)preferenceable.findPreference("TroubleshootingEmailLog");
		// Emailing also needs an app that can handle email, as reported by Relevance.
		if (logFile == null || 
			!emailClientAvailable || 
			!sdCardMounted) {
			emailLogButton.setEnabled(false);
		} else {
			emailLogButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					return emailLogs();
				}
			});
		}

		saveAlogsCheckBoxPreference = (CheckBoxPreference)preferenceable.findPreference("CaptureALogs");
		// The checkbox shows whether the capture service runs right now, not the saved preference
		// value.
		saveAlogsCheckBoxPreference.setChecked(CaptureALogsService.isRunning(activity));
		saveAlogsCheckBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference p, Object newValue) {
				TemSharedPreferences prefs = TemSharedPreferences.getInstance(activity);
				prefs.setBoolean("CaptureALogs", (Boolean)newValue);
				Intent intent = new Intent(activity, CaptureALogsService.class);
				// The new value starts or stops the capture service directly; returning true lets
				// the checkbox update.
				if ((Boolean)newValue) {
					activity.startService(intent);
				} else {
					activity.stopService(intent);
				}
				return true;
			}
		});

		deleteALogsButton = (Preference)preferenceable.findPreference("DeleteALogs");
		deleteALogsButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				ALogs.deleteALogs();
				return true;
			}
		});

		// Get references to the Preferences collapsable thingy that contains the debug log preferences:
		troubleshootingScreen = (PreferenceScreen)preferenceable.findPreference("Troubleshooting");
		// The category is looked up from the root screen, but removed from troubleshootingScreen,
		// which holds it.
		debugLogPreferencesCategory = (Preference)preferenceable.getPreferenceScreen().findPreference("TroubleshootingDebugLogsCategory");
		if (showingDebugLogs) {
			if (!isDebugLogThere()) {
				// The debug log file is not there, so hide the option to play with it:
				showingDebugLogs = false;
				troubleshootingScreen.removePreference(debugLogPreferencesCategory);
			} else {
				// The debug log file is there, so allow the user to delete it or to view it:
				viewDebugLogButton = (Preference)preferenceable.getPreferenceScreen().findPreference("TroubleshootingViewDebugLog");
				viewDebugLogButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						viewDebugLog();
						return true;
					}
				});

				deleteDebugLogButton = (Preference)preferenceable.getPreferenceScreen().findPreference("TroubleshootingDeleteDebugLog");
				deleteDebugLogButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						// Only a successful delete shows the toast and hides the category; a
						// failed delete leaves the buttons in place without a message.
						if (deleteDebugLog()) {
							FancyToast.makeText(activity, R.string.TroubleshootingDeletedDebugLogs, Toast.LENGTH_LONG).show();
							showingDebugLogs = false;
							troubleshootingScreen.removePreference(debugLogPreferencesCategory);
						}
						return true;
					}
				});
			}
		}

		// Started on every resume because onPause stops it.
		startServiceMonitoringThread();
	}


	/**
	 * This method must be called from the onPause() of the calling activity
	 */
	public void onPause() {
		// The thread reference is kept, so the next startServiceMonitoringThread can stop it again
		// before replacing it.
		handler.doUnbindService(activity);
		if (serviceMonitorThread != null) {
			serviceMonitorThread.stopThread();
		}
	}


	/**
	 * This method must be called from the onDestroy() of the calling activity
	 */
	public void onDestroy() {
		// Pairs with the monitor registration made in onCreate.
		handler.clearMonitors();
	}


	/**
	 * Stops any earlier monitor thread so at most one polls at a time, then starts a fresh one and
	 * asks for status at once, so the checkbox does not wait for the first poll.
	 */
	private void startServiceMonitoringThread() {

		if (serviceMonitorThread != null) {
			serviceMonitorThread.stopThread();
		}

		// Start a new thread that can be stopped separately from whatever other threads are running:
		serviceMonitorThread = new ServiceMonitorThread(handler);
		serviceMonitorThread.setName("[TemTroubleshootingActivity] Service state monitoring thread");
		serviceMonitorThread.start();
		handler.sendAskForStatus();
	}
		

	private void zipEverything() {
		// Registered as progress monitor before the dialog is shown, so the zip thread started in
		// onPrepareDialog has a receiver; setProgress removes the monitor on completion or
		// failure.
		handler.addProgressMonitor(this, true);
		DialogController.showDialog(activity, PROGRESS_DIALOG_ZIP);
	}


	private void zipAndEmailEverything() {
		handler.addProgressMonitor(this, true);
		DialogController.showDialog(activity, PROGRESS_DIALOG_ZIP_AND_EMAIL);
	}


	/**
	 * The restart steps live in the RESTARTING case of onPrepareDialog; this only shows the
	 * dialog.
	 */
	private void restartService() {
		DialogController.showDialog(activity, PROGRESS_DIALOG_RESTARTING);
	}


	private void reportNow() {
		handler.sendReportNow();
		FancyToast.makeText(activity, R.string.ReportNowRequestSent, Toast.LENGTH_SHORT).show();
	}


	private boolean viewLog() {
		File logFile = ApplicationPaths.getLogFilePath();
		return viewFile(logFile, true);
	}


	/**
	 * With copyAround true the file is copied to iem_agent.log in the external cache directory and
	 * the copy is opened; with false the file is opened in place. Returns true only when a viewer
	 * activity was started; a null file returns false with no toast.
	 */
	private boolean viewFile(File fileToView, boolean copyAround) {

		boolean success = false;
		if (fileToView != null) {
			File externalCacheDir = activity.getExternalCacheDir();
			if (externalCacheDir == null) {
				JavaLog.w("[TroubleshootingCommonCode] Could not find the external storage folder to copy log file to");
				FancyToast.makeText(activity, R.string.TroubleshootingErrorExternalStorageNotMounted, Toast.LENGTH_LONG).show();
			} else {
				File privFile = new File(Misc.buildPath(externalCacheDir.toString(), "iem_agent.log"));

				// Short-circuit: without copyAround no copy is tried; if the copy fails nothing is
				// opened and false is returned with no toast.
				if (!copyAround || FileUtils.copyFile(fileToView, privFile, true)) {

					Intent intent = new Intent(Intent.ACTION_VIEW);
					File viewMe = copyAround ? privFile : fileToView;
					intent.setDataAndType(Uri.fromFile(viewMe), "text/plain");
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

					try {
						activity.startActivity(intent);
						success = true;
					} catch (ActivityNotFoundException e) {
						FancyToast.makeText(activity, R.string.TroubleshootingErrorActivityNotFound, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		return success;
	}


	/**
	 * The exported archive must exist and be readable; otherwise the temp-file error toast is
	 * shown and false returned.
	 */
	private boolean emailExportedLogs() {

		boolean success = false;

		File clientDirectory = ApplicationPaths.getExportedLogsFile(activity);
		if (clientDirectory.exists() && clientDirectory.canRead()) {
			success = emailFile(clientDirectory);
		} else {
			FancyToast.makeText(activity, R.string.ErrorCouldNotCreateTempFile, Toast.LENGTH_LONG).show();
		}
		return success;
	}


	/**
	 * Sends a copy of the log made as a new temp email file, not the log itself. A null path,
	 * unmounted storage, failed copy or missing chooser target all end in the temp-file toast, the
	 * last after emailFile's own toast.
	 */
	private boolean emailLogs() {

		boolean success = false;

		File logFile = ApplicationPaths.getLogFilePath();
		if (logFile != null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File emailMe = TempFiles.createTempFile("TemAgent_", logFile.getName(), TempFiles.TempFileType.FILE_TYPE_EMAILS);
			if (FileUtils.copyFile(logFile, emailMe, true)) {
				success = emailFile(emailMe);
			}
		}

		if (!success) {
			FancyToast.makeText(activity, R.string.ErrorCouldNotCreateTempFile, Toast.LENGTH_LONG).show();
		}

		return success;
	}


	/**
	 * success starts true and only the ActivityNotFoundException path clears it. The subject is
	 * fixed text plus the TemVersionName inspector value, and the same text is used as the body.
	 */
	private boolean emailFile(File file) {

		boolean success = true;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		String subject = "TEM Android agent logs " + Inspectors.getValue(activity, "TemVersionName");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
		intent.putExtra(Intent.EXTRA_TEXT, subject);
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		try {
			// Wrapping in a chooser lets the user pick the sending app.
			activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.TroubleshootingEmailChooserTitle)));
		} catch (ActivityNotFoundException e) {
			FancyToast.makeText(activity, R.string.TroubleshootingErrorActivityNotFound, Toast.LENGTH_LONG).show();
			success = false;
		}

		return success;
	}


	/**
	 * Stop the current activity
	 */
	@Override
	public void stopActivity() {
		Log.i("[TEM]", "[TemTroubleshootingActivity] Quitting current activity");
		handler.doUnbindService(activity);
		// Setting the result and finishing run later on the handler, after the unbind above.
		handler.post(new Runnable() {
			@Override
			public void run() {
				activity.setResult(HandlerMessageCodes.RESULT_CODE_KILL_ACTIVITIES);
				activity.finish();
			}
		});
	}


	/**
	 * The path comes from the agent properties under the files path; a blank or null value falls
	 * back to a fixed path on the external card.
	 */
	private File getDebugLogFile() {

		// Get the location of the debug log file:
		String debugLogPath = ServiceThread.getAgentPropertySafely(ApplicationPaths.getFilesPath(), AgentPropertyKeys.JAVA_PROPERTY_EMSG_FILE);
		if (Misc.isBlankOrNull(debugLogPath)) {
			debugLogPath = "/mnt/sdcard/besclientdebug.log";
		}
		return new File(debugLogPath);
	}


	/**
	 * Decides in onResume whether the debug-log category stays on screen.
	 */
	private boolean isDebugLogThere() {
		File debugLog = getDebugLogFile();
		return debugLog.exists() && debugLog.canRead();
	}


	private boolean viewDebugLog() {
		File debugLog = getDebugLogFile();
		// The debug log is opened in place, with no cache copy.
		return viewFile(debugLog, false);
	}


	private boolean deleteDebugLog() {
		File debugLog = getDebugLogFile();
		// Short-circuit order: a missing or unwritable file returns false without any delete being
		// tried.
		return debugLog.exists() && debugLog.canWrite() && debugLog.delete();
	}


	private void startTemService() {
		Log.i("[TEM]", "[TemTroubleshootingActivity] Starting service");
		// Started through the application context, then bound so the handler can talk to the
		// service.
		ServiceController.startService(activity.getApplicationContext());
		handler.doBindService(activity);
	}


	private void stopTemService(int restartDelay) {
		Log.i("[TEM]", "[TemTroubleshootingActivity] Stopping service");
		// Unbinds before stopping; every caller shown here passes a restart delay of 0.
		handler.doUnbindService(activity);
		ServiceController.stopService(activity, restartDelay);
	}


	/**
	 * This method must be called from the onCreateDialog() in the calling activity
	 */
	public Dialog onCreateDialog(final int id) {

		// A new ProgressDialog is made on each call; it is not cancelable, so the user waits for
		// completion or for the timed dismissal.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.setIcon(android.R.drawable.ic_dialog_info);

		String message;
		String title;
		switch(id) {
			case PROGRESS_DIALOG_ZIP: 
			case PROGRESS_DIALOG_ZIP_AND_EMAIL: 
				// The zip message starts with a count of 0; onPrepareDialog clears it and
				// setProgress fills in the running count.
				message = activity.getString(R.string.TroubleshootingZippingFiles, 0);
				title = activity.getString(R.string.TroubleshootingExportSupportFiles);
				break;
			case PROGRESS_DIALOG_RESTARTING: 
				message = activity.getString(R.string.TroubleshootingRestarting);
				title = activity.getString(R.string.TroubleshootingTemAgentRunningTitle);
				break;
			case PROGRESS_DIALOG_STARTING: 
				message = activity.getString(R.string.PreferencesStartingService);
				title = activity.getString(R.string.TroubleshootingTemAgentRunningTitle);
				break;
			case PROGRESS_DIALOG_STOPPING: 
				message = activity.getString(R.string.PreferencesStoppingService);
				// The stopping dialog takes the restart title, not the running title.
				title = activity.getString(R.string.TroubleshootingRestartAgent);
				break;
			// Unknown ids get an empty title and message.
			default: 
				message = "";
				title = "";
				break;
		}

		progressDialog.setMessage(message);
		progressDialog.setTitle(title);

		return progressDialog;
	}


	public void onPrepareDialog(final int id, Dialog dialog) {
		switch(id) {
			case PROGRESS_DIALOG_ZIP: 
			case PROGRESS_DIALOG_ZIP_AND_EMAIL: 

				// Cleared each time the dialog is prepared, so a reused dialog does not show the
				// count from the last export.
				progressDialog.setMessage("");

				// The zip runs off the UI thread; ZipTree gets the handler, and its progress
				// reaches setProgress.
				progressThread = new Thread() {
					public void run() {
						// The final id parameter is captured; the email flag is true only for
						// ZIP_AND_EMAIL.
						boolean emailToo = id == PROGRESS_DIALOG_ZIP_AND_EMAIL;
						ZipTree.runZipTree(activity, handler, emailToo);
					}
				};
				break;
			case PROGRESS_DIALOG_RESTARTING: 

				// This thread only schedules three handler runnables: stop at 0 ms, reset
				// recommended apps and start at 10 s, then dismiss and clear the summary at 15 s,
				// so the service stays down for about 10 s.
				progressThread = new Thread() {
					public void run() {
						handler.postDelayed(new Runnable() {
							public void run() {
								restartAgentButton.setSummary(R.string.TroubleshootingAgentRestarting);
								stopTemService(0);
							}
						}, 0L);
						handler.postDelayed(new Runnable() {
							public void run() {
								RecommendedAppsController.reset();
								startTemService();
							}
						}, 10000L);
						handler.postDelayed(new Runnable() {
							public void run() {
								DialogController.dismissDialog(activity, PROGRESS_DIALOG_RESTARTING);
								restartAgentButton.setSummary("");
							}
						}, 15000L);
					}
				};
				break;
			// Other ids return before start, so progressThread is left as it was.
			default:
				return;
		}
		// Each prepare replaces progressThread; the old reference is dropped.
		progressThread.start();
	}


	// Implements ProgressMonitor
	// This is called from the ZipTree class:
	@Override
	public void setProgress(int status, int param1, int param2) {
		// status picks the action; param1 holds a file count for progress and completion, or an
		// error code on failure.
		switch (status) {
			case HandlerMessageCodes.MSG_ZIP_PROGRESS: // Zipping in progress
				String message = activity.getString(R.string.TroubleshootingZippingFiles, param1);
				progressDialog.setMessage(message);
				break;
			case HandlerMessageCodes.MSG_ZIP_COMPLETE: // Zipping complete
			case HandlerMessageCodes.MSG_ZIP_AND_EMAIL_COMPLETE: // Zipping complete, e-mail the result
				// Both completion codes map back to their dialog id; the monitor is removed, so it
				// stays registered for one export only.
				DialogController.dismissDialog(activity, status == HandlerMessageCodes.MSG_ZIP_COMPLETE ? PROGRESS_DIALOG_ZIP : PROGRESS_DIALOG_ZIP_AND_EMAIL);
				handler.removeProgressMonitor(this);
				message = activity.getString(R.string.TroubleshootingZippedFiles, param1);
				FancyToast.makeText(activity, message, Toast.LENGTH_LONG).show();
				if (status == HandlerMessageCodes.MSG_ZIP_AND_EMAIL_COMPLETE) {
					// Emailing starts only after the zip has finished and the dialog is gone.
					emailExportedLogs();
				}
				break;
			case HandlerMessageCodes.MSG_ZIP_FAILED: // Zipping failed
			case HandlerMessageCodes.MSG_ZIP_AND_EMAIL_FAILED: // Zipping failed while e-mailing
				DialogController.dismissDialog(activity, status == HandlerMessageCodes.MSG_ZIP_FAILED ? PROGRESS_DIALOG_ZIP : PROGRESS_DIALOG_ZIP_AND_EMAIL);
				handler.removeProgressMonitor(this);
				int failId = R.string.TroubleshootingZipFilesFailed;
				String failMessage = "";
				// Each known negative code adds its own detail string; any other code leaves
				// failMessage empty, so only the general failure text shows.
				switch (param1) {
					case -3:
						failMessage = activity.getString(R.string.TroubleshootingZipFilesFailedNoSdCard);
						break;
					case -4:
						failMessage = activity.getString(R.string.TroubleshootingZipFilesFailedIoException);
						break;
					case -1:
						failMessage = activity.getString(R.string.TroubleshootingZipFilesFailedDeleteTmpFile);
						break;
					case -2:
						failMessage = activity.getString(R.string.TroubleshootingZipFilesFailedDeleteZipFile);
						break;
				}
				message = activity.getString(failId, failMessage).trim();	// In case failMessage is empty the result should not have the dangling space
				FancyToast.makeText(activity, message, Toast.LENGTH_LONG).show();
				break;
			case HandlerMessageCodes.MSG_DELTREE_PROGRESS: // Deleting files
				// Deletion progress reuses the same dialog, with the count in param1.
				message = activity.getString(R.string.TroubleshootingDeletingFiles, param1);
				progressDialog.setMessage(message);
				break;
			default:
				break;
		}
	}


	@Override
	public void setStatus(int status, boolean isInitialized, long timeOfReport) {
		// Any status other than STATUS_RUNNING counts as stopped.
		switch (status) {
			case TemAgentService.STATUS_RUNNING:
				serviceRunning = true;
				break;
			default:
				serviceRunning = false;
		}
		// The status can arrive before the GUI is initialized, so only touch the
		// checkbox once it exists.
		activity.runOnUiThread(new Runnable() {
			// The checkbox is updated on the UI thread through runOnUiThread.
			public void run() {
				if (agentRunningCheckBoxPreference != null) {
					// Enabled as well as checked, so a report also re-enables the checkbox.
					agentRunningCheckBoxPreference.setEnabled(true);
					agentRunningCheckBoxPreference.setChecked(serviceRunning);
				}
			}
		});
	}

}
