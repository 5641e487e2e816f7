package com.fenvezo.engine.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.widget.Toast;

import com.fenvezo.engine.R;
import com.fenvezo.engine.handlers.ProgressMonitor;
import com.fenvezo.engine.handlers.ServiceMonitorThread;
import com.fenvezo.engine.handlers.ServiceStatusMonitor;
import com.fenvezo.engine.handlers.TemActivityHandler;
import com.fenvezo.engine.inspectors.Inspectors;
import com.fenvezo.engine.lib.FileUtils;
import com.fenvezo.engine.lib.TempFiles;
import com.fenvezo.engine.lib.ZipTree;
import com.fenvezo.engine.offers.OffersController;
import com.fenvezo.engine.relevance.Relevance;
import com.fenvezo.engine.service.ServiceController;
import com.fenvezo.engine.service.TemAgentService;
import com.fenvezo.engine.ui.FancyToast;

import java.io.File;

/**
 * This class contains all the code needed for the "Troubleshooting" tab
 *
 */
public class TemTroubleshootingActivity extends PreferenceActivity implements ServiceStatusMonitor, ProgressMonitor {
    static { TemAgentService.nop(); } // Make sure the agent service class is initialized
    
	private static final int PROGRESS_DIALOG_ZIP = 1;
	private static final int PROGRESS_DIALOG_RESTARTING = 2;
	private static final int PROGRESS_DIALOG_STARTING = 3;
	private static final int PROGRESS_DIALOG_STOPPING = 4;
    /**
     * Allows the code to keep track of whether or not the service is up and
     * running.
     */
    private boolean serviceRunning = (ServiceControllerActivity.getLastKnownServiceStatus() == 11);

    /**
     * Copy of the troubleshooting tab checkbox that starts and stops the
     * service.
     */
    private CheckBoxPreference agentRunningCheckBoxPreference;

    /**
     * Troubleshooting zip all files button
     */
    private Preference saveDataToSdCardButton;

    /**
     * "View Logs" button
     */
    private Preference viewLogsButton;
    
    /**
     * "Email logs" link
     */
    private Preference emailLogsButton;

    /**
     * Button that lets user restart the service
     */
    private Preference restartAgentButton;

    /**
     * We need to keep a copy of this progress dialog, as if you simply use an
     * AlertDialog, if the screen is rotated, the dialog will vanish so we lose
     * the ability to show/dismiss the dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * This thread is used to monitor the status of the Android service. We use
     * this thread to make sure that the service is up and running, and if not,
     * it will ask the service to report it's status, in hopes that the UI
     * refreshes properly.
     */
    private ServiceMonitorThread serviceMonitorThread;
    
    /**
     * This thread runs the job behind the currently shown progress dialog
     * (zipping files or restarting the agent).
     */
    private Thread progressThread;

    /**
     * Used to track the connection state between this activity and the
     * service. We bind with the service in onResume (which in turn sets the
     * handler's serviceBinder variable) and unbind in onPause.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // This is called when the connection with the service has been
            // established
            handler.onServiceConnected(className, service);
        }

        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected
            handler.onServiceDisconnected(className);
        }
    };

    /**
     * The handler code used to display various UI elements. We use handler.doBindService
     * to bind this local application to our service so that we can be notified
     * of any status changes/events.
     */
    private volatile TemActivityHandler handler = new TemActivityHandler(mConnection);

    /**
     * Starts the thread to monitor and receive the status of the service. We
     * need to do this because we cannot trust that we will receive messages in
     * a timely fashion from the background service.
     */
    private void startServiceMonitoringThread() {
        // onResume runs on every return to the tab, so a thread from an earlier resume may still
        // exist and is stopped before being replaced.
        if (serviceMonitorThread != null) {
            // Make sure the old one is stopped first. Just to be certain...
            serviceMonitorThread.stopThread();
        }
        // Now force a new one
        serviceMonitorThread = new ServiceMonitorThread(handler);
        serviceMonitorThread.setName("[TemTroubleshootingActivity] Service state monitoring thread");
        // The thread is started before asking for status so that replies have a live monitor
        // behind them.
        serviceMonitorThread.start();
        // Since we initiated the thread, we definitely want to ask for the
        // current status
        handler.doAskForStatus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationPaths.init(this, TempFiles.TempFileType.FILE_TYPE_EMAILS);

        addPreferencesFromResource(R.xml.troubleshooting_preferences);

        // Add ourselves as a listener of the service status. It should go
        // without saying that we want to remove ourselves as one as well.
        handler.addServiceStatusMonitor(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Bound on every resume and unbound in onPause; the two calls must stay paired.
        handler.doBindService(this);

        // Lookup our preferences
        agentRunningCheckBoxPreference = (CheckBoxPreference) findPreference("AgentRunning");

        // Show the last known state of the service
        agentRunningCheckBoxPreference.setChecked(serviceRunning);

        // When the checkbox is pressed, we need to set the state of the agent
        agentRunningCheckBoxPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            // Returns false so the checkbox does not flip on its own; it only changes when
            // setStatus reports the new service state.
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // A CheckBoxPreference passes its new value as a Boolean.
                final boolean starting = (Boolean) newValue;
                if (starting) {
                    startTemService();
                }
                else {
                    stopTemService(0);
                }

                // Show the appropriate dialog
                handler.post(new Runnable() {
                    public void run() {
                        // Posted rather than called directly, so the dialog is shown after this
                        // change callback has returned.
                        showDialog(starting ? PROGRESS_DIALOG_STARTING : PROGRESS_DIALOG_STOPPING);
                    }
                });

                // Fallback close after 6.5 s in case no status report arrives. dismissDialog
                // throws if the id was never shown, hence the catch.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            dismissDialog(starting ? PROGRESS_DIALOG_STARTING : PROGRESS_DIALOG_STOPPING);
                        } catch (IllegalArgumentException e) {
                            // No dialog was ever shown for this id
                        }
                    }
                }, 6500L);

                // Returning false means that the caller will NOT make any
                // permanent changes to the object
                return false;
            }
        });

        restartAgentButton = findPreference("TroubleshootingRestartAgent");

        // When the "Restart Agent" button is pressed, we should restart the
        // service
        restartAgentButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                restartService();
                return true;
            }
        });

        // Disable the "Copy all files to SD Card" button if there is no SD Card
        final boolean mediaMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        saveDataToSdCardButton = findPreference("TroubleshootingCopyFilesToSdCard");

        // Storage state is read once per resume; the listener is attached only when the card was
        // mounted at that moment.
        if (!mediaMounted) {
            saveDataToSdCardButton.setEnabled(false);
        }
        else {
            // When the "Zip all files to SD Card" button is pressed, we zip
            // the application files
            saveDataToSdCardButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    zipEverything();
                    return true;
                }
            });
        }

        // Disable the "View logs" button if there is no logs
        final File logFile = ApplicationPaths.getLogFilePath();
        final boolean emailClientAvailable = Relevance.isEmailClientAvailable(this);
        viewLogsButton = findPreference("TroubleshootingViewLogs");

        // The button is enabled based on the path found at resume, but the click handler looks the
        // path up again.
        if (logFile == null) {
            viewLogsButton.setEnabled(false);
        }
        else {
            // When the "View Logs" button is pressed, we view the log file
            viewLogsButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // Refresh the log file first
                    final File logFile = ApplicationPaths.getLogFilePath();
                    if (logFile != null) {
                        final Intent fileIntent = new Intent(Intent.ACTION_VIEW);
                        fileIntent.setDataAndType(Uri.fromFile(logFile), "text/plain");
                        startActivity(fileIntent);
                    }
                    return true;
                }
            });
        }

        // If there are no log files, no email client available or no SD card,
        // we should disable the "Email logs" button
        emailLogsButton = findPreference("TroubleshootingEmailLogs");

        // Email needs all three: a log file, an email client and a mounted card for the temporary
        // copy.
        if (logFile == null || !emailClientAvailable || !mediaMounted) {
            emailLogsButton.setEnabled(false);
        }
        else {
            // When the "Email Logs" button is pressed, we email the log file
            emailLogsButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    final File logFile = ApplicationPaths.getLogFilePath();
                    boolean failedToCreateTempFile = true;
                    // Rechecked at click time because the log file or the SD card may be gone
                    // since onResume enabled the button.
                    if (logFile != null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // Copy the log file to some location that we can
                        // attach to the email
                        final File tempLogFile = TempFiles.createTempFile("TemAgent_", logFile.getName(),
                                TempFiles.TempFileType.FILE_TYPE_EMAILS);
                        if (FileUtils.copyFile(logFile, tempLogFile, true)) {
                            // Launch the email client and attach the log file
                            final Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            final String temVersionString = Inspectors.getValue(TemTroubleshootingActivity.this,
                                    "TemVersionName");

                            // Set the subject line and the email body to some
                            // useful bits of information
                            final String subject = "TEM Android agent logs " + temVersionString;
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                            // Attaches the temporary copy, not the live log file.
                            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + tempLogFile.getAbsolutePath()));
                            sendIntent.putExtra(Intent.EXTRA_TEXT, subject);

                            startActivity(Intent.createChooser(sendIntent,
                                    getString(R.string.TroubleshootingEmailChooserTitle)));
                            // Cleared only once the chooser has been launched. A missing log, an
                            // unmounted card or a failed copy all end in the toast below.
                            failedToCreateTempFile = false;
                        }
                    }

                    if (failedToCreateTempFile) {
                        FancyToast.makeText(TemTroubleshootingActivity.this, R.string.ErrorCouldNotCreateTempFile,
                                Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
            });
        }
        // Started last, after all preferences and listeners are set up, because the status reply
        // updates the checkbox.
        startServiceMonitoringThread();
    }

    @Override
    protected void onPause() {
        // Don't forget to unbind and stop the service status thread
        handler.doUnbindService(this);

        // Stopped here rather than in onDestroy so no thread polls while the tab is not visible.
        if (serviceMonitorThread != null) {
            serviceMonitorThread.stopThread();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Remember to remove ourselves from the list of service status
        // listeners
        handler.clearMonitors();
        super.onDestroy();
    }

    /**
     * Updates our internal copy of the status of the service, so that other
     * methods can verify whether or not our service is running or not.
     * 
     * @param serviceStatus
     * @param serviceInitialized
     * @param lastReportTime
     */
    public void setStatus(int serviceStatus, boolean serviceInitialized, long lastReportTime) {
        // Status 11 is the same "running" value used to seed serviceRunning; every other status
        // counts as not running.
        switch (serviceStatus) {
        case 11: // running
            serviceRunning = true;
            break;
        default:
            serviceRunning = false;
        }

        // Whenever this method is called, make sure to update the checkbox in
        // the UI thread
        runOnUiThread(new Runnable() {
            public void run() {
                updateAgentRunningCheckbox();
            }
        });
    }

    /**
     * Updates the "agent running" checkbox to reflect the current state of
     * the service.
     */
    private void updateAgentRunningCheckbox() {
        if (agentRunningCheckBoxPreference != null) {
            agentRunningCheckBoxPreference.setEnabled(true); // Re-enable the
                                                             // checkbox
            agentRunningCheckBoxPreference.setChecked(serviceRunning); // Set
                                                                       // the
                                                                       // checkbox
                                                                       // to
                                                                       // reflect
                                                                       // the
                                                                       // current
                                                                       // state
        }
    }

    /**
     * Start the TEM Service
     */
    private void startTemService() {
        Log.i("[TEM]", "[TemTroubleshootingActivity] Starting service");
        // Uses the application context so the started service is not tied to this activity
        // instance.
        ServiceController.startService(getApplicationContext());

        // Don't forget to do a bind.
        handler.doBindService(this);
    }

    /**
     * Stop the TEM Service
     * @param stopFlags value passed on to ServiceController.stopService
     */
    private void stopTemService(final int stopFlags) {
        Log.i("[TEM]", "[TemTroubleshootingActivity] Stopping service");
        // Don't forget to do an unbind
        handler.doUnbindService(this);

        // The unbind comes first so this activity's own binding does not keep the service alive
        // after the stop request.
        ServiceController.stopService(getApplicationContext(), stopFlags);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Activity calls this only the first time each id is shown and caches the result. The
        // field therefore holds the most recently created dialog, not necessarily the one for the
        // current id.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so only dismissDialog, from a timer or a progress message, closes it.
        progressDialog.setCancelable(false);
        progressDialog.setIcon(android.R.drawable.ic_dialog_info);

        final String message;
        final String title;
        switch (id) {
        case PROGRESS_DIALOG_ZIP:
            // Starts the zip message at a count of 0.
            message = getString(R.string.TroubleshootingZippingFiles, 0);
            title = getString(R.string.TroubleshootingCopyFilesToSdCard);
            break;
            
        case PROGRESS_DIALOG_STARTING:
            message = getString(R.string.PreferencesStartingService);
            title = getString(R.string.TroubleshootingTemAgentRunningTitle);
            break;
            
        case PROGRESS_DIALOG_STOPPING:
            message = getString(R.string.PreferencesStoppingService);
            title = getString(R.string.TroubleshootingRestartAgent);
            break;
            
        case PROGRESS_DIALOG_RESTARTING:
            message = getString(R.string.TroubleshootingRestarting);
            title = getString(R.string.TroubleshootingTemAgentRunningTitle);
            break;
            
        default:
            message = "";
            title = "";
            break;
        }
        progressDialog.setMessage(message);
        progressDialog.setTitle(title);
        return progressDialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Managed dialogs are created once per id but prepared on every showDialog, so each
        // showing starts a fresh job thread. The reused dialog instance is reset here.
        switch (id) {
        case PROGRESS_DIALOG_ZIP:
            // Clears any message left on the reused dialog by a previous zip run.
            progressDialog.setMessage("");
            progressThread = new Thread() {
                @Override
                public void run() {
                    // ZipTree reports progress through the handler, which calls setProgress on
                    // this activity.
                    ZipTree.runZipTree(TemTroubleshootingActivity.this, handler);
                }
            };
            break;
            
        case PROGRESS_DIALOG_RESTARTING:
            // This thread only schedules three steps on the handler and then ends. Timeline from
            // the tap: at 0 s stop the service, at 10 s reset offers and start it again, at 15 s
            // dismiss the dialog and clear the summary. The dialog therefore stays up for 15 s
            // whether or not the service came back.
            progressThread = new Thread() {
                @Override
                public void run() {
                    handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    restartAgentButton.setSummary(R.string.TroubleshootingAgentRestarting);
                                    // Command the Android service to stop.
                                    stopTemService(0);
                                }
                            }, 0);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    OffersController.reset();
                                    startTemService();
                                }
                            }, 10000);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismissDialog(PROGRESS_DIALOG_RESTARTING);
                                    restartAgentButton.setSummary("");
                                }
                            }, 15000);
                }
            };
            break;
            
        case PROGRESS_DIALOG_STARTING:
        case PROGRESS_DIALOG_STOPPING:
        // No thread is started for these ids, and progressThread keeps its previous value.
        default:
            // No thread for the other dialogs
            return;
        }
        progressThread.start();

    }

    /**
     * Starts zipping the application files and shows the progress dialog
     */
    private void zipEverything() {
        // Registered before the dialog is shown, because showing it starts the zip thread and its
        // first progress messages would otherwise be missed.
        handler.addProgressMonitor(this);
        showDialog(PROGRESS_DIALOG_ZIP);
    }

    /**
     * Restart the TEM service after a delay
     */
    private void restartService() {
        showDialog(PROGRESS_DIALOG_RESTARTING);
    }

    /**
     * Message types handled: 5 zipping, 7 deleting, 6 finished, 9 failed. Any other type is
     * ignored. Only 6 and 9 end the zip: they close the dialog and unregister this monitor.
     */
    public void setProgress(int messageType, int progressValue, int maxProgressValue) {
        switch (messageType) {
        case 5: // zipping files
            final String zippingFiles = getString(R.string.TroubleshootingZippingFiles, progressValue);
            progressDialog.setMessage(zippingFiles);
            break;
        case 7: // deleting files
            final String deletingFiles = getString(R.string.TroubleshootingDeletingFiles, progressValue);
            progressDialog.setMessage(deletingFiles);
            break;
        case 6: // finished zipping files
            dismissDialog(PROGRESS_DIALOG_ZIP);
            handler.removeProgressMonitor(this);
            // For a finished zip, progressValue is the count formatted into the toast, not a
            // percentage.
            FancyToast.makeText(this, getString(R.string.TroubleshootingZippedFiles, progressValue), Toast.LENGTH_LONG)
                    .show();
            break;
        case 9: // zipping failed
            dismissDialog(PROGRESS_DIALOG_ZIP);
            handler.removeProgressMonitor(this);
            String errorMessage = "";
            // Failure codes run from -1 to -4. Any other value leaves the detail empty, and trim
            // drops the whitespace that leaves in the formatted message.
            switch (progressValue) {
            case -3:
                errorMessage = getString(R.string.TroubleshootingZipFilesFailedNoSdCard);
                break;
            case -2:
                errorMessage = getString(R.string.TroubleshootingZipFilesFailedDeleteZipFile);
                break;
            case -1:
                errorMessage = getString(R.string.TroubleshootingZipFilesFailedDeleteTmpFile);
                break;
            case -4:
                errorMessage = getString(R.string.TroubleshootingZipFilesFailedIoException);
                break;
            }
            FancyToast.makeText(this, getString(R.string.TroubleshootingZipFilesFailed, errorMessage).trim(),
                    Toast.LENGTH_LONG).show();
            break;
        }
    }
}
