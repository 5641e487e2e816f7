/*
 * Drives an agent's settings screen. It wires listeners onto preferences found through a
 * Preferenceable, keeps their summaries in step with TemSharedPreferences, and builds the
 * confirmation and progress dialogs the screen shows. The host is expected to call onCreate,
 * onResume, onPause and onDestroy and to forward onCreateDialog and onPrepareDialog, because
 * several flows only start when a dialog is prepared. A server address change goes from the change
 * listener through a confirm dialog and a progress dialog to a worker thread that downloads,
 * deploys and restarts, then reports back on the UI thread. A data reset ends in setProgress, and
 * setStatus wakes threads waiting on the service state.
 */
package com.fenvezo.engine.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.Toast;

import com.fenvezo.engine.R;
import com.fenvezo.engine.handlers.HandlerMessageCodes;
import com.fenvezo.engine.handlers.ProgressMonitor;
import com.fenvezo.engine.handlers.ServiceStatusMonitor;
import com.fenvezo.engine.handlers.TemActivityHandler;
import com.fenvezo.engine.inspectors.Inspectors;
import com.fenvezo.engine.jni.AgentPropertyKeys;
import com.fenvezo.engine.lib.AgentReset;
import com.fenvezo.engine.lib.ApplicationPaths;
import com.fenvezo.engine.lib.BesAddress;
import com.fenvezo.engine.lib.BesAddressException;
import com.fenvezo.engine.lib.FileDownloader;
import com.fenvezo.engine.lib.FileUtils;
import com.fenvezo.engine.lib.LastActions;
import com.fenvezo.engine.lib.Misc;
import com.fenvezo.engine.lib.RawResources;
import com.fenvezo.engine.lib.TempFiles;
import com.fenvezo.engine.safe.TemSafeMethods;
import com.fenvezo.engine.safe.ipc.SafeVersion;
import com.fenvezo.engine.service.ServiceController;
import com.fenvezo.engine.service.ServiceThread;
import com.fenvezo.engine.service.TemAgentService;
import com.fenvezo.engine.ui.DialogController;
import com.fenvezo.engine.ui.FancyToast;

import java.io.File;

/**
 * Listens to preference changes and, through TemActivityHandler, receives progress reports and
 * service status; the fields below are shared between the UI thread and the worker threads started
 * from onPrepareDialog.
 */
public class SettingsCommonCode implements SharedPreferences.OnSharedPreferenceChangeListener, ProgressMonitor, ServiceStatusMonitor {
  private Activity activity;
  private Preferenceable preferenceable;
  /**
   * Keys whose summaries mirror stored text values; onResume and the change callback refresh
   * exactly these.
   */
  private static final String[] editTexts = { "ServerAddress", "EmailAddress" };
  /**
   * Keys whose summary shows an on/off string; the strings used are the AllowGps ones, so any key
   * listed here gets that wording.
   */
  private static final String[] checkBoxes = { "AllowGps" };

  /**
   * Binds to the agent service and dispatches progress and status callbacks to the monitors
   * registered on it.
   */
  private TemActivityHandler handler = new TemActivityHandler();

  /**
   * Set on each onResume before the change listener is registered; the public change callback
   * reads this field rather than its argument, so it must be set by then.
   */
  private TemSharedPreferences sharedPreferences;
  private AlertDialog alertDialog;
  /**
   * Holds whichever progress dialog was built last, for the masthead switch or the delete;
   * updateProgress writes to it and skips when it is null.
   */
  private ProgressDialog progressDialog;
  private Thread progressThread;

  /**
   * Address in effect before an edit; captured by the change listener and restored on No or on a
   * failed switch.
   */
  private String currentServerAddressValue;
  /**
   * Address the user typed; read by the dialogs and by the worker thread, so it must be set before
   * the confirm dialog is shown.
   */
  private String newServerAddressValue;

  /**
   * Lock objects notified by setStatus when the service reports running or not running;
   * statusNotRunningMonitor is handed to ServiceController.stopService.
   */
  private final Object statusRunningMonitor = new Object();
  private final Object statusNotRunningMonitor = new Object();

  /**
   * References are kept after a button is removed so it can be added back to the safe screen on a
   * later resume.
   */
  private PreferenceScreen safeScreen;
  private Preference openSafeExtensionButton;
  private Preference safeExtensionWizardButton;
  private Preference uninstallSafeExtensionButton;

  // Track which optional preferences are currently attached, so each is removed or added only once
  private boolean showingSafeScreen = true;
  private boolean showingSafeOpen = true;
  private boolean showingSafeWizard = true;
  /**
   * Starts true like the others; the enrollment tag is removed in onResume but never added back
   * here, so once cleared it stays false.
   */
  private boolean showingEnrollmentTag = true;

  /**
   * Only stores references; nothing is looked up until onCreate, which must run before onResume
   * because onResume uses safeScreen and the three safe buttons.
   */
  public SettingsCommonCode(Activity activity, Preferenceable preferenceable) {
    this.activity = activity;
    this.preferenceable = preferenceable;
  }

  @SuppressWarnings("deprecation")
  public void onCreate(Bundle savedInstanceState) {
    // Registers this object for setStatus callbacks until onDestroy clears the monitors.
    handler.addServiceStatusMonitor(this, true);
    // The lookup is cast straight to PreferenceScreen and used on the next lines, so the screen
    // must define PreferencesSafeScreen or these lines throw.
    safeScreen = (PreferenceScreen) preferenceable.findPreference("PreferencesSafeScreen");
    openSafeExtensionButton = safeScreen.findPreference("PreferencesSafeOpen");
    safeExtensionWizardButton = safeScreen.findPreference("PreferencesSafeWizard");
    uninstallSafeExtensionButton = safeScreen.findPreference("PreferencesSafeUninstall");
  }

  @SuppressWarnings("deprecation")
  public void onResume() {
    // Boolean.valueOf yields true only for "true" in any letter case, so null or any other text
    // counts as not enrolled.
    boolean isEnrolled = Boolean.valueOf(Inspectors.getValue(activity, "MdmServerEnrolled"));

    // Paired with doUnbindService in onPause.
    handler.doBindService(activity);

    sharedPreferences = TemSharedPreferences.getInstance(activity.getApplicationContext());
    // The agent's stored server address overwrites whatever the preference held, so each resume
    // shows the address the agent actually uses.
    String server = ServiceThread.getAgentPropertySafely(ApplicationPaths.getFilesPath(), AgentPropertyKeys.JAVA_PROPERTY_SERVER_ADDRESS);
    sharedPreferences.setString("ServerAddress", server);

    // Registered only after the field above is set; onPause removes it, so callbacks arrive only
    // while the screen is resumed.
    preferenceable.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

    // Calls the private overload directly to fill summaries once, since registering the listener
    // does not fire for values already stored.
    for (int i = 0; i < editTexts.length; i += 1) {
      onSharedPreferenceChanged(sharedPreferences, editTexts[i]);
    }

    for (int i = 0; i < checkBoxes.length; i += 1) {
      onSharedPreferenceChanged(sharedPreferences, checkBoxes[i]);
    }

    PreferenceScreen masterScreen = (PreferenceScreen) preferenceable.findPreference("Master");

    final EditTextPreference serverAddressPreference = (EditTextPreference) preferenceable.findPreference("ServerAddress");
    // Both text fields are locked once the device is enrolled.
    serverAddressPreference.setEnabled(!isEnrolled);
    serverAddressPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      public boolean onPreferenceClick(Preference preference) {
        EditTextPreference editTextPreference = (EditTextPreference) preference;
        // Prefills the editor with the shown summary, the stored address; returning false lets the
        // default click handling open the editor.
        editTextPreference.getEditText().setText(editTextPreference.getSummary());
        return false;
      }
    });
    serverAddressPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
      public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Captured here so the No button and a failed switch can restore it.
        currentServerAddressValue =
          sharedPreferences.getString("ServerAddress", "");
        newServerAddressValue = newValue.toString();
        Log.i("[TEM]", "[TemPerferencesFragment] Changing server URL from [" + currentServerAddressValue + "] to [" + newServerAddressValue + "]");

        if (!newServerAddressValue.equals(currentServerAddressValue)) {
          DialogController.showDialog(activity, DialogController.Preferences.DIALOG_ASK_BEFORE_CHANGING_SERVER_ADDRESS);
        }

        // Always false, so the framework never persists the edit; the Yes button writes the value
        // instead. An unchanged address shows no dialog and is simply dropped.
        return false;
      }
    });

    final EditTextPreference userEmailPreference = (EditTextPreference) preferenceable.findPreference("EmailAddress");
    userEmailPreference.setEnabled(!isEnrolled);
    userEmailPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
      public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean accepted = false;
        String currentEmailAddressValue =
          sharedPreferences.getString("EmailAddress", "");
        Log.i("[TEM]", "[TemPerferencesFragment] Changing email address from [" + currentEmailAddressValue + "] to [" + newValue + "]");

        // An invalid address shows a toast with duration 0, the short length, and returns false so
        // the edit is discarded; a valid one is written to TemSharedPreferences and true lets the
        // framework store it as well.
        if (!Misc.validateEmailAddress(newValue.toString())) {
          FancyToast.makeText(activity,
                              R.string.MastheadErrorInvalidEmailAddress,
                              0).show();
          Log.i("[TEM]", "[TemPerferencesFragment] Current email address not changed due to invalid format [" + newValue + "]");
        } else {
          sharedPreferences.setString("EmailAddress", newValue.toString());
          accepted = true;
        }

        return accepted;
      }
    });

    PreferenceCategory serverCategory = (PreferenceCategory) preferenceable.findPreference("ServerSection");
    EditTextPreference enrollmentTagPreference = (EditTextPreference) serverCategory.findPreference("EnrollmentTag");
    String enrollmentTag =
      TemSharedPreferences.getInstance(activity).getString("EnrollmentTag", "");

    // The tag row stays only when enrolled and the tag is not blank; otherwise it is removed once,
    // with showingEnrollmentTag guarding against a second removal on a later resume.
    if (isEnrolled && (!Misc.isBlankOrNull(enrollmentTag))) {
      enrollmentTagPreference.setSummary(enrollmentTag);
    } else {
      if (showingEnrollmentTag) {
        showingEnrollmentTag = false;
        serverCategory.removePreference(enrollmentTagPreference);
      }
    }

    CheckBoxPreference allowGpsPreference = (CheckBoxPreference) preferenceable.findPreference("AllowGps");
    allowGpsPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
      public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Mirrors the checkbox into TemSharedPreferences; returning true also lets the framework
        // persist it.
        TemSharedPreferences.getInstance(activity).setBoolean("AllowGps", (Boolean) newValue);
        return true;
      }
    });

    Preference resetAllDataButton = preferenceable.findPreference("PreferencesResetAllData");
    resetAllDataButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      public boolean onPreferenceClick(Preference preference) {
        askAndMaybeDeleteEverything();
        return true;
      }
    });

    Preference uninstallMeButton = preferenceable.findPreference("PreferencesUninstallMe");
    uninstallMeButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      public boolean onPreferenceClick(Preference preference) {
        askAndMaybeUninstallMe();
        return true;
      }
    });

    // Safe extension wizard stuff.

    if (SafeVersion.init(activity) <= -1) {
      // A result of -1 or lower from SafeVersion.init drops the whole safe category from the
      // master screen once; any higher result sets up the safe screen instead.
      if (showingSafeScreen) {
        showingSafeScreen = false;
        Preference safePreferencesCategory = preferenceable.getPreferenceScreen().findPreference("PreferencesSafeCategory");
        masterScreen.removePreference(safePreferencesCategory);
      }
    } else {
      CheckBoxPreference safeHideInOverviewCheckBox = (CheckBoxPreference) safeScreen.findPreference("PreferencesSafeHideInOverview");
      // The box is the inverse of SafeShowInOverview: the stored default true leaves "hide"
      // unchecked, and the listener writes the negation back.
      safeHideInOverviewCheckBox.setChecked(!TemSharedPreferences.getInstance(activity).getBoolean("SafeShowInOverview", true));
      safeHideInOverviewCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference, Object newValue) {
          TemSharedPreferences.getInstance(activity).setBoolean("SafeShowInOverview", !(Boolean) newValue);
          return true;
        }
      });

      // Three states are handled: installed with device admin enabled shows Open and removes the
      // wizard; installed without it shows the wizard; not installed shows the wizard and disables
      // uninstall. Each add or remove checks its showing flag first, so repeated resumes never
      // attach a button twice or remove one already gone.
      if (SafeVersion.isSafeExtensionInstalled(activity)) {
        if (TemSafeMethods.isSafeDeviceAdminEnabled(activity)) {
          if (showingSafeWizard) {
            showingSafeWizard = false;
            safeScreen.removePreference(safeExtensionWizardButton);
          }

          if (!showingSafeOpen) {
            showingSafeOpen = true;
            safeScreen.addPreference(openSafeExtensionButton);
          }

          openSafeExtensionButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
              TemSafeMethods.showSafeMainActivity(activity);
              return true;
            }
          });
        } else {
          if (showingSafeOpen) {
            showingSafeOpen = false;
            safeScreen.removePreference(openSafeExtensionButton);
          }

          if (!showingSafeWizard) {
            showingSafeWizard = true;
            safeScreen.addPreference(safeExtensionWizardButton);
          }

          safeExtensionWizardButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
              // The wizard is not opened here; the result code is handed back through setResult as
              // this screen finishes.
              activity.setResult(HandlerMessageCodes.RESULT_CODE_OPEN_SAFE_WIZARD);
              activity.finish();
              return true;
            }
          });
        }

        // Enabled on each resume where the extension is found, undoing the disable from an earlier
        // resume where it was not.
        uninstallSafeExtensionButton.setEnabled(true);
        uninstallSafeExtensionButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
          public boolean onPreferenceClick(Preference preference) {
            askAndMaybeUninstallSafeExtension();
            return true;
          }
        });
      } else {
        if (showingSafeOpen) {
          showingSafeOpen = false;
          safeScreen.removePreference(openSafeExtensionButton);
        }

        if (!showingSafeWizard) {
          showingSafeWizard = true;
          safeScreen.addPreference(safeExtensionWizardButton);
        }

        safeExtensionWizardButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
          public boolean onPreferenceClick(Preference preference) {
            activity.setResult(HandlerMessageCodes.RESULT_CODE_OPEN_SAFE_WIZARD);
            activity.finish();
            return true;
          }
        });

        uninstallSafeExtensionButton.setEnabled(false);
      }
    }
  }

  public void onPause() {
    // Undoes the bind and the listener registration from onResume.
    handler.doUnbindService(activity);
    preferenceable.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
  }

  public void onDestroy() {
    // Drops the monitors registered in onCreate and deleteEverything.
    handler.clearMonitors();
  }

  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    try {
      // Ignores the SharedPreferences argument; because the field's static type is
      // TemSharedPreferences, this resolves to the private overload. Any exception, such as a
      // failed cast or a missing preference, is logged instead of escaping the listener.
      onSharedPreferenceChanged(this.sharedPreferences, key);
    } catch (Exception e) {
      Log.w("[TEM]", "[TemPreferencesActivity] Got an exception while updating a preference change. " + e.getMessage());
    }
  }

  @SuppressWarnings("deprecation")
  private void onSharedPreferenceChanged(TemSharedPreferences sharedPreferences, String key) {
    // Keys in neither list, such as EnrollmentTag or SafeShowInOverview, fall through with no
    // change.
    if (contains(editTexts, key)) {
      EditTextPreference editTextPreference = (EditTextPreference) preferenceable.getPreferenceScreen().findPreference(key);
      // The summary is the stored string, or empty when nothing is stored.
      editTextPreference.setSummary(sharedPreferences.getString(key, ""));
    } else if (contains(checkBoxes, key)) {
      CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preferenceable.getPreferenceScreen().findPreference(key);
      checkBoxPreference.setSummary(sharedPreferences.getBoolean(key, false) ? R.string.PreferencesAllowGpsEnabled : R.string.PreferencesAllowGpsDisabled);
    }
  }

  private boolean contains(String[] array, String string) {
    for (int i = 0; i < array.length; i += 1) {
      // Calls equals on the key, so a null key throws; the public callback catches that.
      if (string.equals(array[i])) {
        return true;
      }
    }

    return false;
  }

  /**
   * Builds the dialog for one id and returns null for any id not handled. Alert dialogs go into
   * alertDialog and progress dialogs into progressDialog, so each field holds only the most
   * recently built one of its kind.
   */
  public Dialog onCreateDialog(int id) {
    AlertDialog dialog = null;

    switch (id) {
      case DialogController.Preferences.DIALOG_ASK_BEFORE_CHANGING_SERVER_ADDRESS:
        // Not cancelable, so the user must pick Yes or No and the change is either applied or
        // undone.
        alertDialog = new AlertDialog.Builder(activity)
          .setIcon(android.R.drawable.ic_dialog_alert)
          .setTitle(R.string.PreferencesChangeServerAddressDialogTitle)
          .setMessage(activity.getString(R.string.PreferencesChangeServerAddressDialogMessage, newServerAddressValue))
          .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              // Yes stores the new address at once so its summary shows, then
              // switchMasthead(false) shows the progress dialog whose preparation starts the
              // actual switch.
              sharedPreferences.setString("ServerAddress", newServerAddressValue);
              onSharedPreferenceChanged(sharedPreferences, "ServerAddress");
              switchMasthead(false);
            }
          })
          .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              // No rewrites the previous value and refreshes the summary; the preference never
              // took the edit, because its listener returned false.
              sharedPreferences.setString("ServerAddress", currentServerAddressValue);
              onSharedPreferenceChanged(sharedPreferences, "ServerAddress");
            }
          })
          .setCancelable(false)
          .create();

        dialog = alertDialog;
        break;

      case DialogController.Preferences.DIALOG_SWITCHING_MASTHEADS:
        // Spinner whose message updateProgress replaces step by step while the worker runs.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setIcon(android.R.drawable.ic_dialog_info);
        progressDialog.setTitle(R.string.PreferencesChangeServerAddressDialogTitle);
        progressDialog.setMessage(activity.getString(R.string.PreferencesContactingNewServer, newServerAddressValue));
        dialog = progressDialog;
        break;

      case DialogController.Preferences.PROGRESS_DIALOG_DELETE:
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setIcon(android.R.drawable.ic_dialog_info);
        progressDialog.setTitle(R.string.PreferencesResetAllData);
        progressDialog.setMessage(activity.getString(R.string.TroubleshootingStoppingAgent));
        dialog = progressDialog;
        break;
      case DialogController.Preferences.ALERT_DIALOG_DELETE_EVERYTHING:
        alertDialog = new AlertDialog.Builder(activity)
          .setTitle(R.string.PreferencesResetAllData)
          .setMessage(R.string.PreferencesDeleteFilesConfirmationDialogMessage)
          .setIcon(android.R.drawable.ic_dialog_alert)
          .setCancelable(false)
          .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              // Dismisses first, then deleteEverything shows the progress dialog whose preparation
              // starts the reset thread.
              DialogController.dismissDialog(activity, DialogController.Preferences.ALERT_DIALOG_DELETE_EVERYTHING);
              deleteEverything();
            }
          })
          .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              DialogController.dismissDialog(activity, DialogController.Preferences.ALERT_DIALOG_DELETE_EVERYTHING);
            }
          })
          .create();

        dialog = alertDialog;
        break;

      case DialogController.Preferences.ALERT_DIALOG_UNINSTALL_ME:
        // The message text depends on whether LastActions records that action as the last one.
        boolean wipeNitrodeskTouchdown = LastActions.isLastAction(activity, "selectively wipe nitrodesk touchdown");

        alertDialog = new AlertDialog.Builder(activity)
          .setTitle(R.string.PreferencesUninstallMe)
          .setMessage(wipeNitrodeskTouchdown ? R.string.PreferencesUninstallMeDialogMessageNtd : R.string.PreferencesUninstallMeDialogMessage)
          .setIcon(android.R.drawable.ic_dialog_alert)
          .setCancelable(false)
          .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              DialogController.dismissDialog(activity, DialogController.Preferences.ALERT_DIALOG_UNINSTALL_ME);
              uninstallMe();
            }
          })
          .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              DialogController.dismissDialog(activity, DialogController.Preferences.ALERT_DIALOG_UNINSTALL_ME);
            }
          })
          .create();

        dialog = alertDialog;
        break;

      case DialogController.Preferences.ALERT_DIALOG_UNINSTALL_SAFE_EXTENSION:
        alertDialog = new AlertDialog.Builder(activity)
          .setTitle(R.string.PreferencesUninstallSafeExtensionTitle)
          .setMessage(R.string.PreferencesUninstallSafeExtensionMessage)
          .setIcon(android.R.drawable.ic_dialog_alert)
          .setCancelable(false)
          .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              DialogController.dismissDialog(activity, DialogController.Preferences.ALERT_DIALOG_UNINSTALL_SAFE_EXTENSION);
              uninstallSafeExtension();
            }
          })
          .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              DialogController.dismissDialog(activity, DialogController.Preferences.ALERT_DIALOG_UNINSTALL_SAFE_EXTENSION);
            }
          })
          .create();

        dialog = alertDialog;
        break;
    }

    return dialog;
  }

  /**
   * Runs each time a dialog is about to be shown, so the work tied to showing lives here:
   * refreshing the ask message, starting the masthead switch and starting the reset thread.
   */
  public void onPrepareDialog(int id, Dialog dialog) {
    switch (id) {
      case DialogController.Preferences.DIALOG_ASK_BEFORE_CHANGING_SERVER_ADDRESS:
        // A created dialog can be shown again, so the message is rebuilt with the latest
        // newServerAddressValue.
        alertDialog.setMessage(activity.getString(R.string.PreferencesChangeServerAddressDialogMessage, newServerAddressValue));
        break;

      case DialogController.Preferences.DIALOG_SWITCHING_MASTHEADS:
        switchMasthead(true);
        break;

      case DialogController.Preferences.PROGRESS_DIALOG_DELETE:
        // Runs the reset off the UI thread: unbind and drop the listener first so nothing reacts
        // to the wipe, stop the service with the not-running monitor, then pass the handler to
        // AgentReset.reset. setProgress, registered as a progress monitor in deleteEverything,
        // finishes the flow when MSG_DELTREE_COMPLETE arrives.
        progressThread = new Thread() {
          public void run() {
            handler.doUnbindService(activity);
            preferenceable.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(SettingsCommonCode.this);
            ServiceController.stopService(activity.getApplicationContext(), 15000, statusNotRunningMonitor);
            AgentReset.reset(activity, handler);
          }
        };
        progressThread.start();
        break;
    }
  }

  /**
   * false comes from the Yes button and only shows the progress dialog; true comes from
   * onPrepareDialog once that dialog is shown and starts the worker, so the slow steps never run
   * on the UI thread.
   */
  private void switchMasthead(boolean dialogVisible) {
    if (!dialogVisible) {
      DialogController.showDialog(activity, DialogController.Preferences.DIALOG_SWITCHING_MASTHEADS);
    } else {
      Thread mastheadSwitcherThread = new Thread() {
        public void run() {
          // Reads both address fields when the thread runs; they were set before the dialogs, so
          // they match what the user confirmed.
          switchMasthead(currentServerAddressValue, newServerAddressValue);
        }
      };

      mastheadSwitcherThread.setName("Masthead switcher [" + newServerAddressValue + "]");
      mastheadSwitcherThread.start();
    }
  }

  /**
   * Runs on the worker thread. Each failure calls switchMastheadAbort with the old address, which
   * restores it and ends the dialog; success ends in switchMastheadFinal. For example, an address
   * that fails to parse returns at once, with no file created and the service untouched.
   */
  private void switchMasthead(String from, String to) {
    BesAddress address = null;

    try {
      address = BesAddress.fromMastheadString(to);
    } catch (BesAddressException e) {
      // getErrorCode is passed where a string resource id is taken, so it becomes the message
      // shown.
      switchMastheadAbort(e.getErrorCode(), from);
      return;
    }

    updateProgress(R.string.PreferencesCreatingFile);

    // Called for its side effects only; the result is not used.
    address.toMastheadAddress();

    // The download URL is built from the parsed address.
    String url = FileDownloader.buildUrl(address);
    File tmpMasthead = null;

    try {
      // Created through TempFiles with prefix "actionsite." and suffix "bfm"; any exception aborts
      // the switch before anything is downloaded.
      tmpMasthead = TempFiles.createTempFile("actionsite.", "bfm", TempFiles.TempFileType.FILE_TYPE_ACTIVITY);
      tmpMasthead.toString();
    } catch (Exception e) {
      Log.w("[TEM]", "[TemPreferencesActivity] Could not create a temporary file", e);
      switchMastheadAbort(R.string.PreferencesCouldNotCreateTempFile, from);
      return;
    }

    updateProgress(R.string.PreferencesDownloadStarting);

    FileDownloader.DownloadProgressHandler progressHandler = new FileDownloader.DownloadProgressHandler() {
      // Receives the total bytes read so far and turns it into a bytes, KB or MB message for the
      // spinner.
      public void setProgress(int totalRead) {
        SettingsCommonCode.this.updateProgress(Misc.fromBytesToHigherOrder(activity, totalRead, R.string.mastheadConfigDownloadedBytes, R.string.mastheadConfigDownloadedKBytes, R.string.mastheadConfigDownloadedMBytes));
      }
    };

    if (!FileDownloader.downloadToFile(url, tmpMasthead, progressHandler)) {
      Log.w("[TEM]", "[TemPreferencesActivity] Could not create a temporary masthead file");
      switchMastheadAbort(R.string.PreferencesFailedToDownloadFile, from);
    } else {
      // The stored AgentRunning flag decides whether the service is stopped and later restarted
      // around deployment; when false, the service is neither stopped nor started.
      boolean agentRunning = TemSharedPreferences.getInstance(activity).getBoolean("AgentRunning", false);

      if (agentRunning) {
        updateProgress(R.string.PreferencesStoppingService);
        // Unbound first, as the reset does: a service with a bound client is not stopped.
        handler.doUnbindService(activity);
        // Passes 15000 and the not-running monitor to stopService; setStatus notifies that monitor
        // when the service reports not running.
        ServiceController.stopService(activity, 15000, statusNotRunningMonitor);
      }

      updateProgress(R.string.PreferencesApplyingConfiguration);

      // Deploys the download under the files path as actionsite.afxm; the temp file is deleted on
      // both branches, falling back to deleteOnExit when delete fails.
      if (!FileUtils.deployFile(tmpMasthead, ApplicationPaths.getFilesPath(), "actionsite.afxm")) {
        if (!tmpMasthead.delete()) {
          tmpMasthead.deleteOnExit();
        }

        Log.w("[TEM]", "[TemPreferencesActivity] Could not deploy masthead");
        // Restarts and rebinds the service if it was stopped above, so a failed deploy leaves it
        // running as before.
        if (agentRunning) {
          ServiceController.startService(activity);
          handler.doBindService(activity);
        }
        switchMastheadAbort(R.string.PreferencesFailedToDeployMasthead, from);
      } else {
        // The agent property is written before the preference, matching how onResume reads the
        // property back into the preference.
        ServiceThread.setAgentPropertySafely(ApplicationPaths.getFilesPath(), AgentPropertyKeys.JAVA_PROPERTY_SERVER_ADDRESS, to);
        sharedPreferences.setString("ServerAddress", to);

        if (!tmpMasthead.delete()) {
          tmpMasthead.deleteOnExit();
        }

        // Re-extracts the raw resources into the files path once the new configuration is in
        // place.
        RawResources.extractFiles(activity, ApplicationPaths.getFilesPath());

        if (agentRunning) {
          try {
            // Waits 2000 ms before restarting and 5000 ms after; an interrupt only ends a wait
            // early, and the steps continue.
            Thread.sleep(2000L);
          } catch (InterruptedException ignored) {
          }

          updateProgress(R.string.PreferencesStartingService);
          ServiceController.startService(activity);
          handler.doBindService(activity);

          try {
            Thread.sleep(5000L);
          } catch (InterruptedException ignored) {
          }
        }

        switchMastheadFinal(R.string.PreferencesAppliedNewConfiguration);
      }
    }
  }

  /**
   * Both overloads may be called from the worker thread, so the text is resolved there and applied
   * on the UI thread.
   */
  private void updateProgress(final int resId) {
    updateProgress(activity.getString(resId));
  }

  private void updateProgress(final String text) {
    activity.runOnUiThread(new Runnable() {
      public void run() {
        // progressDialog is null until the first progress dialog is built, so earlier calls do
        // nothing.
        if (progressDialog != null) {
          progressDialog.setMessage(text);
        }
      }
    });
  }

  private void showMessage(final int resId) {
    showMessage(activity.getString(resId));
  }

  private void showMessage(String text) {
    FancyToast.makeText(activity, text, Toast.LENGTH_LONG).show();
  }

  /**
   * On the UI thread, writes the previous address back, refreshes its summary, then finishes like
   * a success but with the error message.
   */
  private void switchMastheadAbort(final int resId, final String resetMastheadTo) {
    activity.runOnUiThread(new Runnable() {
      public void run() {
        sharedPreferences.setString("ServerAddress", resetMastheadTo);
        onSharedPreferenceChanged(sharedPreferences, "ServerAddress");
        switchMastheadFinal(resId);
      }
    });
  }

  /**
   * runOnUiThread runs at once when already on the UI thread, as when called from
   * switchMastheadAbort, and posts otherwise. Errors from dismissing are swallowed so the message
   * still shows.
   */
  private void switchMastheadFinal(final int resId) {
    activity.runOnUiThread(new Runnable() {
      public void run() {
        try {
          DialogController.dismissDialog(activity, DialogController.Preferences.DIALOG_SWITCHING_MASTHEADS);
        } catch (Exception ignored) {
        }

        showMessage(resId);
      }
    });
  }

  private void askAndMaybeDeleteEverything() {
    DialogController.showDialog(activity, DialogController.Preferences.ALERT_DIALOG_DELETE_EVERYTHING);
  }

  /**
   * The monitor is registered before the dialog is shown, because showing it starts the reset
   * thread whose completion is reported to setProgress.
   */
  private void deleteEverything() {
    handler.addProgressMonitor(SettingsCommonCode.this, true);
    DialogController.showDialog(activity, DialogController.Preferences.PROGRESS_DIALOG_DELETE);
  }

  private void askAndMaybeUninstallMe() {
    DialogController.showDialog(activity, DialogController.Preferences.ALERT_DIALOG_UNINSTALL_ME);
  }

  private void uninstallMe() {
    // No confirmation here; it is reached only from Yes in the uninstall dialog.
    AgentReset.uninstallMyself(activity);
  }

  private void askAndMaybeUninstallSafeExtension() {
    DialogController.showDialog(activity, DialogController.Preferences.ALERT_DIALOG_UNINSTALL_SAFE_EXTENSION);
  }

  @SuppressWarnings("deprecation")
  private void uninstallSafeExtension() {
    TemSafeMethods.uninstallExtension(activity);
  }

  // ProgressMonitor

  public void setProgress(int progressWhat, final int progress, int size) {
    // Only MSG_DELTREE_COMPLETE is handled; other codes are ignored. The monitor is removed first
    // so completion is acted on once, and progress is formatted into the PreferencesDeletedFiles
    // message. After 500 ms the progress dialog is dismissed, and the finish with
    // RESULT_CODE_DELETED_EVERYTHING is posted as a further step so it runs after the dismissal.
    switch (progressWhat) {
      case HandlerMessageCodes.MSG_DELTREE_COMPLETE:
        handler.removeProgressMonitor(this);
        FancyToast.makeText(activity, activity.getString(R.string.PreferencesDeletedFiles, Integer.valueOf(progress)), Toast.LENGTH_LONG)
          .show();
        handler.postDelayed(new Runnable() {
          public void run() {
            DialogController.dismissDialog(activity, DialogController.Preferences.PROGRESS_DIALOG_DELETE);
            handler.post(new Runnable() {
              public void run() {
                activity.setResult(HandlerMessageCodes.RESULT_CODE_DELETED_EVERYTHING);
                activity.finish();
              }
            });
          }
        }, 500L);
        break;
    }
  }

  // ServiceStatusMonitor

  public void setStatus(int status, boolean initialized, long lastSuccessfulReportTime) {
    // Only running and not-running are acted on; each wakes every thread waiting on its lock,
    // other statuses do nothing, and the other arguments are unused.
    if (status == TemAgentService.STATUS_RUNNING) {
      synchronized (statusRunningMonitor) {
        statusRunningMonitor.notifyAll();
      }
    } else if (status == TemAgentService.STATUS_NOT_RUNNING) {
      synchronized (statusNotRunningMonitor) {
        statusNotRunningMonitor.notifyAll();
      }
    }
  }

  /**
   * Unbinds right away, then posts the finish with RESULT_CODE_KILL_ACTIVITIES through the handler
   * so it runs in a later turn of its queue.
   */
  public void stopActivity() {
    Log.i("[TEM]", "[TemPreferencesActivity] Quitting current activity");
    handler.doUnbindService(activity);
    handler.post(new Runnable() {
      public void run() {
        activity.setResult(HandlerMessageCodes.RESULT_CODE_KILL_ACTIVITIES);
        activity.finish();
      }
    });
  }
}
