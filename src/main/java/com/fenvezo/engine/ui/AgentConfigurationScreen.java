/*
 * Drives the agent setup form: it mirrors the server-address, e-mail and ownership fields into
 * TemSharedPreferences as the user edits them. On Connect it validates the input and gets a
 * masthead, either from the local file path passed in or by downloading it on a background thread.
 * The masthead is copied into the files path as actionsite.afxm, and deployMasthead then writes
 * agent properties from the stored preferences and starts the service. Download progress and the
 * final result go through the static PROGRESS_MONITOR, which is built around this screen. The
 * screen implements that monitor's interface, and each callback that touches views posts its work
 * with runOnUiThread.
 */
package com.fenvezo.engine.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvezo.engine.R;
import com.fenvezo.engine.app.ApplicationPaths;
import com.fenvezo.engine.app.ServiceControllerActivity;
import com.fenvezo.engine.handlers.MastheadDownloadProgressMonitor;
import com.fenvezo.engine.lib.BesAddress;
import com.fenvezo.engine.lib.BesAddressException;
import com.fenvezo.engine.lib.FileDownloader;
import com.fenvezo.engine.lib.FileUtils;
import com.fenvezo.engine.lib.Misc;
import com.fenvezo.engine.lib.RawResources;
import com.fenvezo.engine.lib.SecurityFunctions;
import com.fenvezo.engine.lib.TempFiles;
import com.fenvezo.engine.preferences.TemSharedPreferences;
import com.fenvezo.engine.service.ServiceController;
import com.fenvezo.engine.service.ServiceThread;

import java.io.File;

public class AgentConfigurationScreen implements
        MastheadDownloadProgressMonitor.MastheadDownloadInterface {

    private static final boolean ASK_BEFORE_DEPLOYING_MASTHEAD = false;
    /**
     * Static and replaced by every constructor, so the downloader thread reports to whichever
     * monitor was assigned last; volatile so that thread sees the assignment made on the UI
     * thread.
     */
    private static volatile MastheadDownloadProgressMonitor PROGRESS_MONITOR;
    /**
     * Holds the result of askToDeployMasthead; the downloader thread deploys only when this equals
     * 1.
     */
    private static int dialogCode;
    private AlertDialog alertDialog;

    private ServiceControllerActivity serviceControllerActivity;
    private TemSharedPreferences temSharedPreferences;
    private EditText serverAddressEditText;
    private EditText emailAddressEditText;
    private RadioGroup employeeOwnedRadioGroup;
    private RadioButton companyOwnedRadioButton;
    private RadioButton employeeOwnedRadioButton;
    private Button connectButton;
    private TextView statusTextView;
    /**
     * Written on whichever thread calls setFieldsEnabled, possibly before the posted view changes
     * run; the constructor applies its value to the freshly looked-up views.
     */
    private volatile boolean areFieldsEnabled = true;

    /**
     * A null path means no local masthead was given, so Connect downloads one instead of deploying
     * a file.
     */
    private String mastheadFilePath;
    /**
     * Read from the masthead's DownloadUrl property and used to prefill the server address; it
     * stays null when there is no local file.
     */
    private String mastheadUrl;

    /**
     * The steps must run in this order: the layout is set before the view lookups, and the
     * listeners are attached before any setText call. The setText calls then fire the watchers,
     * which write the values back into preferences.
     */
    public AgentConfigurationScreen(
            ServiceControllerActivity serviceControllerActivity,
            String mastheadFilePath) {
        this.serviceControllerActivity = serviceControllerActivity;
        this.mastheadFilePath = mastheadFilePath;
        SecurityFunctions
                .checkIfDeviceAdminIsEnabled(serviceControllerActivity);
        if (mastheadFilePath != null)
            mastheadUrl = ServiceThread.getMastheadPropertiesSafely(
                    ApplicationPaths.getFilesPath(), mastheadFilePath,
                    "DownloadUrl");
        // Every new screen creates a new monitor around itself and overwrites the shared static
        // one.
        PROGRESS_MONITOR = new MastheadDownloadProgressMonitor(this);
        temSharedPreferences = TemSharedPreferences
                .getInstance(serviceControllerActivity
                        .getApplicationContext());
        // Must come before the findViewById calls below, which search this layout.
        serviceControllerActivity.setContentView(R.layout.agent_configuration_screen);

        serverAddressEditText = (EditText) serviceControllerActivity
                .findViewById(R.id.AgentConfigurationServerAddressEditText);
        emailAddressEditText = (EditText) serviceControllerActivity
                .findViewById(R.id.AgentConfigurationEmailAddressEditText);
        employeeOwnedRadioGroup = (RadioGroup) serviceControllerActivity
                .findViewById(R.id.AgentConfigurationEmployeeOwnedRadioGroup);
        employeeOwnedRadioButton = (RadioButton) serviceControllerActivity
                .findViewById(R.id.AgentConfigurationEmployeeOwnedRadio);
        companyOwnedRadioButton = (RadioButton) serviceControllerActivity
                .findViewById(R.id.AgentConfigurationCompanyOwnedRadio);
        statusTextView = (TextView) serviceControllerActivity
                .findViewById(R.id.AgentConfiguraionStatusTextView);
        connectButton = (Button) serviceControllerActivity
                .findViewById(R.id.AgentConfigurationConnectButton);

        // Applies the current flag, true for a new instance, to every input and to the Connect
        // button.
        setFieldsEnabled(areFieldsEnabled);
        serverAddressEditText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // Persists the text after each edit. deployMasthead reads the address from
            // preferences, not from the field, so the stored copy must stay current.
            public void afterTextChanged(Editable s) {
                temSharedPreferences.setString("ServerAddress",
                        s.toString());

            }
        });

        emailAddressEditText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void afterTextChanged(Editable s) {
                temSharedPreferences.setString("EmailAddress",
                        s.toString());

            }
        });

        // Both radio listeners write the same EmployeeOwned key with matching values. When the
        // selection moves to the company button, this one fires false and the other fires !true,
        // which is also false, so the order of the callbacks does not matter.
        employeeOwnedRadioButton
                .setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {

                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        temSharedPreferences.setBoolean(
                                "EmployeeOwned", isChecked);
                    }
                });
        companyOwnedRadioButton
                .setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {

                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        temSharedPreferences.setBoolean(
                                "EmployeeOwned", !isChecked);
                    }
                });
        connectButton.setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {
                // Short-circuits, so if the e-mail is invalid the ownership check and its toast
                // are skipped.
                if (!validateEmail() || !validateCompanyOwned()) {
                    return;
                }

                // With no local file, it hands off to the asynchronous download. Otherwise it
                // copies and deploys the given file right here on the UI thread, without disabling
                // the fields first.
                if (mastheadFilePath == null) {
                    startDownload();
                } else {
                    boolean success = false;
                    File mastheadFile = new File(mastheadFilePath);
                    if (FileUtils.deployFile(mastheadFile,
                            ApplicationPaths.getFilesPath(),
                            "actionsite.afxm")) {
                        if (deployMasthead()) {
                            success = true;
                        }
                    }
                    // Reports false when either the copy or deployMasthead fails, which re-enables
                    // the fields and keeps the form on screen.
                    mastheadDeployed(success);
                }
            }
        });
        // Setting the text fires the watcher, which stores the URL as ServerAddress. updateValues
        // then reads it back, so a local masthead's URL replaces any address saved earlier.
        if (mastheadFilePath != null) {
            serverAddressEditText.setText(mastheadUrl);
        }
        updateValues();
    }

    /**
     * Fills the form from preferences. Each setText and setChecked fires the listeners above,
     * which write back the same values.
     */
    private void updateValues() {

        TemSharedPreferences temSharedPreferences = TemSharedPreferences
                .getInstance(serviceControllerActivity
                        .getApplicationContext());
        String serverAddress = temSharedPreferences.getString("ServerAddress",
                "");
        serverAddressEditText.setText(serverAddress);
        String emailAddress = temSharedPreferences.getString("EmailAddress",
                "");
        emailAddressEditText.setText(emailAddress);
        // The local companyOwned holds the EmployeeOwned preference. When it is true, the employee
        // button is checked; with the default false, the company button is checked.
        boolean companyOwned = temSharedPreferences.getBoolean(
                "EmployeeOwned", false);
        companyOwnedRadioButton.setChecked(!companyOwned);
        employeeOwnedRadioButton.setChecked(companyOwned);
    }

    /**
     * The flag changes at once on the calling thread, while the widgets change later on the UI
     * thread, so this can be called from the downloader thread.
     */
    private void setFieldsEnabled(final boolean enabled) {
        areFieldsEnabled = enabled;
        serviceControllerActivity.runOnUiThread(new Runnable() {
            public void run() {
                serverAddressEditText.setEnabled(enabled);
                emailAddressEditText.setEnabled(enabled);
                employeeOwnedRadioButton.setEnabled(enabled);
                companyOwnedRadioButton.setEnabled(enabled);
                connectButton.setEnabled(enabled);
            }
        });
    }

    /**
     * Returns null after showing a toast with the exception's error string when the text cannot be
     * parsed; startDownload treats null as the signal to stop.
     */
    private BesAddress getCurrentMastheadAddress() {
        BesAddress address = null;
        try {
            address = BesAddress.fromMastheadString(serverAddressEditText
                    .getText().toString());
        } catch (BesAddressException e) {
            FancyToast
                    .makeText(serviceControllerActivity,
                            serviceControllerActivity.getString(e
                                    .getErrorCode()), Toast.LENGTH_SHORT)
                    .show();
        }
        return address;
    }

    private boolean validateEmail() {
        String email = emailAddressEditText.getText().toString();
        boolean isValid = Misc.validateEmailAddress(email);
        if (!isValid) {
            FancyToast
                    .makeText(
                            serviceControllerActivity,
                            serviceControllerActivity
                                    .getString(R.string.MastheadErrorInvalidEmailAddress),
                            Toast.LENGTH_LONG).show();
        }
        return isValid;
    }

    private boolean validateCompanyOwned() {
        // getCheckedRadioButtonId returns -1 when no button in the group is checked.
        boolean isValid = employeeOwnedRadioGroup.getCheckedRadioButtonId() != -1;

        if (!isValid) {
            FancyToast
                    .makeText(
                            serviceControllerActivity,
                            serviceControllerActivity
                                    .getString(R.string.MastheadErrorInvalidCompanyOwned),
                            Toast.LENGTH_LONG).show();
        }
        return isValid;
    }

    /**
     * Disables the form and hides the soft keyboard before parsing the address. Every early exit
     * re-enables the fields, either directly or through mastheadDeployed(false).
     */
    private void startDownload() {
        setFieldsEnabled(false);
        InputMethodManager inputManager = (InputMethodManager) serviceControllerActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = serviceControllerActivity
                .getCurrentFocus();
        // Both the focused view and its window token can be null, and either one would make hiding
        // the keyboard impossible.
        if (currentFocus != null) {
            IBinder binder = currentFocus.getWindowToken();
            if (binder != null) {
                inputManager.hideSoftInputFromWindow(binder,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        BesAddress ma = getCurrentMastheadAddress();
        // Parsing failed and the toast has already been shown, so the form is handed back to the
        // user.
        if (ma == null) {
            setFieldsEnabled(true);
        } else {
            final BesAddress masthead = ma;
            final String url = FileDownloader.buildUrl(masthead);
            File tmpMastheadOf = null;
            try {
                tmpMastheadOf = TempFiles.createTempFile("actionsite.", "bfm",
                        TempFiles.TempFileType.FILE_TYPE_ACTIVITY);
            } catch (Exception e1) {
                Log.w("[TEM]",
                        "[AgentConfigurationScreen] Could not create a temporary file.");
            }
            if (tmpMastheadOf == null) {
                FancyToast
                        .makeText(serviceControllerActivity,
                                R.string.ErrorCouldNotCreateTempFile,
                                Toast.LENGTH_LONG).show();
                // Routed through the monitor so that failing to create the temp file re-enables
                // the fields just like a failed download.
                PROGRESS_MONITOR.mastheadDeployed(false);
            } else {
                final File tmpMasthead = tmpMastheadOf;
                Thread downloaderThread = new Thread() {
                    @Override
                    public void run() {
                        // Stays false unless deployMasthead runs, so every failure or cancel path
                        // reports false in the finally block.
                        boolean success = false;
                        try {
                            PROGRESS_MONITOR
                                    .updateProgressLabel(R.string.AgentConfigurationMsgConnectingToServer);
                            boolean ok = FileDownloader.downloadToFile(
                                    url,
                                    tmpMasthead,
                                    new FileDownloader.DownloadProgressHandler() {
                                        // Receives the running byte total, which updateProgress
                                        // turns into a bytes, KB or MB label.
                                        public void setProgress(int totalRead) {
                                            PROGRESS_MONITOR
                                                    .updateProgress(totalRead);
                                        }
                                    });
                            if (!ok) {
                                PROGRESS_MONITOR
                                        .updateProgressLabel(R.string.AgentConfigurationMsgConnectionFailed);
                            } else {
                                PROGRESS_MONITOR
                                        .updateProgressLabel(R.string.mastheadConfigDownloadOk);
                                // dialogCode is read right after this call. This screen's
                                // askToDeployMasthead assigns 1, which leads into the deploy
                                // branch.
                                PROGRESS_MONITOR.askToDeployMasthead();
                                if (dialogCode == 1) {
                                    if (FileUtils.deployFile(tmpMasthead,
                                            ApplicationPaths.getFilesPath(),
                                            "actionsite.afxm")) {
                                        PROGRESS_MONITOR
                                                .updateProgressLabel(R.string.AgentConfigurationMsgAgentSetupOk);
                                        success = deployMasthead();
                                    } else {
                                        Log.w("[TEM]",
                                                "[AgentConfigurationScreen] Failed to deploy masthead");
                                        PROGRESS_MONITOR
                                                .updateProgressLabel(R.string.AgentConfigurationMsgConnectionFailed);
                                    }
                                } else {
                                    PROGRESS_MONITOR
                                            .updateProgressLabel(R.string.AgentConfigurationMsgAgentSetupCanceled);
                                }
                            }
                        } catch (Throwable e) {
                            Log.wtf("[TEM]",
                                    "[AgentConfigurationScreen] Got an unhandled throwable in thread.",
                                    e);
                        } finally {
                            // Deletes the temp file on every exit path, after deployFile has used
                            // it; a failed delete is only logged.
                            if (tmpMasthead != null) {
                                boolean deleted = tmpMasthead.delete();
                                if (!deleted) {
                                    Log.w("[TEM]",
                                            "[AgentConfigurationScreen] Could not delete temporary masthead");
                                }
                            }
                            // Always reports the outcome, so the fields come back on failure and
                            // the main screen is shown on success.
                            PROGRESS_MONITOR.mastheadDeployed(success);
                        }
                    }
                };
                downloaderThread.setName("HTTP Masthead downloader");
                downloaderThread.start();
            }
        }
    }

    /**
     * Called on the UI thread for a local file and on the downloader thread after a download. It
     * extracts the raw resources, then sets agent properties 3 and 7 from the stored preferences
     * and starts the service. It returns true on every path.
     */
    private boolean deployMasthead() {
        Log.i("[TEM]",
                "[AgentConfigurationScreen] Successfully deployed masthead");
        RawResources.extractFiles(
                serviceControllerActivity.getApplicationContext(),
                ApplicationPaths.getFilesPath());
        String serverAddress = temSharedPreferences.getString(
                "ServerAddress", "");
        ServiceThread.setAgentPropertySafely(
                ApplicationPaths.getFilesPath(), 3,
                serverAddress);
        // Set the employee owned agent property
        boolean companyOwned = temSharedPreferences.getBoolean(
                "EmployeeOwned", false);
        ServiceThread.setAgentPropertySafely(
                ApplicationPaths.getFilesPath(), 7,
                companyOwned ? "1" : "0");
        temSharedPreferences.setBoolean("AllowGps",
                !companyOwned);

        // AgentRunning is set before startService, so the flag is already true when the service
        // starts.
        TemSharedPreferences.getInstance(
                serviceControllerActivity.getApplicationContext()).setBoolean(
                "AgentRunning", true);
        ServiceController.startService(serviceControllerActivity
                .getApplicationContext());
        return true;
    }

    /**
     * Passes the byte count and the three byte, KB and MB string ids to
     * Misc.fromBytesToHigherOrder, then shows the resulting text.
     */
    public void updateProgress(int totalRead) {
        updateProgressLabel(Misc.fromBytesToHigherOrder(
                serviceControllerActivity, totalRead,
                R.string.mastheadConfigDownloadedBytes,
                R.string.mastheadConfigDownloadedKBytes,
                R.string.mastheadConfigDownloadedMBytes));
    }

    public void updateProgressLabel(final int stringId) {
        updateProgressLabel(serviceControllerActivity.getString(stringId));
    }

    /**
     * Posted to the UI thread because the downloader thread calls this path while the download
     * runs.
     */
    private void updateProgressLabel(final String text) {
        serviceControllerActivity.runOnUiThread(new Runnable() {
            public void run() {
                statusTextView.setText(text);
            }
        });
    }

    /**
     * Always assigns 1 to dialogCode and returns it, so the download path goes straight on to
     * deployment without asking the user.
     */
    public int askToDeployMasthead() {
        dialogCode = 1;

        if (dialogCode != 1) {
            setFieldsEnabled(true);
        }

        return dialogCode;
    }

    /**
     * On success the main screen replaces this layout, so the flag is reset without touching the
     * old widgets. On failure the fields are re-enabled on screen.
     */
    public void mastheadDeployed(final boolean success) {
        serviceControllerActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (success) {
                    areFieldsEnabled = true;
                    serviceControllerActivity.showMainScreen();
                    Toast.makeText(
                            serviceControllerActivity,
                            R.string.AgentConfigurationMsgAgentSetupOk,
                            Toast.LENGTH_LONG).show();
                } else {
                    setFieldsEnabled(true);
                }
            }
        });
    }
}
