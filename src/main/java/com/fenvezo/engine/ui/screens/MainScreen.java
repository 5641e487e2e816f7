/*
 * Builds and keeps current the agent app's main dashboard: the constructor inflates the layout,
 * binds every view, makes each panel's child views forward touches to the panel, fills in the
 * header and version, and draws a placeholder "status pending" state. Service status updates come
 * in through setStatus, which may run off the UI thread. It caches one StatusRunnable per status
 * and initialized-flag pair and posts it to the UI thread. Its run() then refreshes offers,
 * service status, last report time and the other panels, in that order. A static counter shared by
 * all instances limits the recommended-apps refresh and the security compliance check to every
 * tenth offers update.
 */
package com.fenvezo.engine.ui.screens;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.fenvezo.engine.R;
import com.fenvezo.engine.activities.MainActivity;
import com.fenvezo.engine.handlers.InstallMonitor;
import com.fenvezo.engine.handlers.ServiceStatusMonitor;
import com.fenvezo.engine.inspectors.Inspectors;
import com.fenvezo.engine.jni.AgentPropertyKeys;
import com.fenvezo.engine.jni.AppOfferDownloadStatus;
import com.fenvezo.engine.lib.ApplicationPaths;
import com.fenvezo.engine.lib.Misc;
import com.fenvezo.engine.preferences.TemSharedPreferences;
import com.fenvezo.engine.recommendedapps.RecommendedAppsController;
import com.fenvezo.engine.safe.TemSafeMethods;
import com.fenvezo.engine.safe.ipc.SafeVersion;
import com.fenvezo.engine.security.SecurityChecker;
import com.fenvezo.engine.service.ServiceThread;
import com.fenvezo.engine.service.TemAgentService;
import com.fenvezo.engine.sqlite.MessagesDB;
import com.fenvezo.engine.ui.BaseScreen;
import com.fenvezo.engine.ui.NavbarElement;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringEscapeUtils;

public class MainScreen extends BaseScreen implements ServiceStatusMonitor, InstallMonitor {

    /**
     * Shared by every MainScreen instance and incremented once at the end of each
     * updateOfferComponents call; the throttled blocks there run only while the value is a
     * multiple of ten. Example: after a reset to 0, the calls that see 0, 10 and 20 do the refresh
     * and the compliance check, and the calls that see 1 to 9 skip them.
     */
    private static AtomicInteger updateCount = new AtomicInteger(0);
    /**
     * Cache of posted status runnables, keyed by the status code when the service is initialized
     * and by its negation when it is not, so the same status with a different flag gets its own
     * entry.
     */
    private SparseArray<StatusRunnable> statusRunnables = new SparseArray<>(3);
    private TextView headerTextView;
    private TextView serviceStatusTextView;
    private ImageView serviceStatusImageView;
    private ProgressBar serviceStatusProgressBar;
    private TableLayout offersView;
    private TextView offersTextView;
    private TextView offersHeaderTextView;
    private ImageView offersCountImageView;
    private TableLayout safeView;
    private ImageView safeWarningImageView;
    private TextView safeHeaderTextView;
    private TextView safeContentTextView;
    private ImageView safeImageView;
    private TableLayout messagesView;
    private TextView messagesHeaderTextView;
    private TextView messagesViewTextView;
    private ImageView messagesImageView;
    private TableLayout securityPoliciesView;
    private TextView securityPoliciesHeaderTextView;
    private TextView securityPoliciesViewTextView;
    private ImageView securityPoliciesImageView;
    private LinearLayout reportNowLinearLayout;
    private TextView reportNowTextView;
    private TextView reportNowStatusTextView;
    private TextView lastSuccessfulReportTimeTextView;
    private TextView versionTextView;

    /**
     * One shared listener; it is attached to offersView only when the offer count is above zero.
     */
    final View.OnClickListener offersOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            serviceControllerActivity.showOffersScreen();
        }
    };

    /**
     * After a reset the next updateOfferComponents call sees a multiple of ten, so its throttled
     * work runs at once.
     */
    public static void resetUpdateCounter() {
        updateCount.set(0);
    }

    /**
     * setContentView must come before every findViewById call below, otherwise the lookups cannot
     * find the layout's views. companyNameFromMasthead may be null.
     */
    public MainScreen(final MainActivity serviceControllerActivity, String companyNameFromMasthead) {
        super(serviceControllerActivity);

        serviceControllerActivity.setContentView(R.layout.main_screen);

        // Passes an empty element array, so the navbar gets no extra elements.
        addNavbar(new NavbarElement[0]);

        headerTextView = (TextView) serviceControllerActivity.findViewById(R.id.MainHeaderTextView);
        serviceStatusTextView = (TextView) serviceControllerActivity.findViewById(R.id.MainServiceStatusTextView);
        serviceStatusImageView = (ImageView) serviceControllerActivity.findViewById(R.id.MainServiceStatusIconView);
        serviceStatusProgressBar = (ProgressBar) serviceControllerActivity.findViewById(R.id.MainServiceStatusProgressBar);
        offersView = (TableLayout) serviceControllerActivity.findViewById(R.id.MainOffersView);
        offersTextView = (TextView) serviceControllerActivity.findViewById(R.id.MainOffersTextView);
        // Child views pass their touch events to the parent panel, so a tap anywhere on the panel
        // runs the panel's own click handling, and the parent's return value decides whether the
        // child consumes the event.
        offersTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return offersView.onTouchEvent(event);
            }
        });
        offersHeaderTextView = (TextView) serviceControllerActivity.findViewById(R.id.MainOffersHeaderTextView);
        offersHeaderTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return offersView.onTouchEvent(event);
            }
        });
        offersCountImageView = (ImageView) serviceControllerActivity.findViewById(R.id.MainOffersCountTextView);
        offersCountImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return offersView.onTouchEvent(event);
            }
        });
        safeView = (TableLayout) serviceControllerActivity.findViewById(R.id.MainSafeView);
        // Chooses one destination, in priority order: request an extension upgrade if one is
        // possible; otherwise open the extension's main activity when its device admin is enabled;
        // otherwise fall back to this app's own safe screen.
        safeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TemSafeMethods.canSafeExtensionBeUpgraded(serviceControllerActivity))
                    serviceControllerActivity.requestTemSafeUpgrade();
                else if (TemSafeMethods.isSafeDeviceAdminEnabled(serviceControllerActivity))
                    TemSafeMethods.showSafeMainActivity(serviceControllerActivity);
                else
                    serviceControllerActivity.showSafeScreen();
            }
        });
        safeWarningImageView = (ImageView) serviceControllerActivity.findViewById(R.id.MainSafeWarningImageView);
        safeWarningImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return safeView.onTouchEvent(event);
            }
        });
        safeHeaderTextView = (TextView) serviceControllerActivity.findViewById(R.id.MainSafeHeaderView);
        safeHeaderTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return safeView.onTouchEvent(event);
            }
        });
        safeContentTextView = (TextView) serviceControllerActivity.findViewById(R.id.MainSafeTextView);
        safeContentTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return safeView.onTouchEvent(event);
            }
        });
        safeImageView = (ImageView) serviceControllerActivity.findViewById(R.id.MainScreenSafeRightArrow);
        safeImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return safeView.onTouchEvent(event);
            }
        });
        messagesView = (TableLayout) serviceControllerActivity.findViewById(R.id.MainMessagesView);
        // Navigates only when at least one message is stored; updateMessages also switches the
        // panel's clickability on that same count.
        messagesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MessagesDB.getMessageCount(serviceControllerActivity) > 0)
                    serviceControllerActivity.showMessagesScreen();
            }
        });
        messagesHeaderTextView = (TextView) serviceControllerActivity.findViewById(R.id.MainMessagesHeaderView);
        messagesHeaderTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return messagesView.onTouchEvent(event);
            }
        });
        messagesViewTextView = (TextView) serviceControllerActivity.findViewById(R.id.MainMessagesTextView);
        messagesViewTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return messagesView.onTouchEvent(event);
            }
        });
        messagesImageView = (ImageView) serviceControllerActivity.findViewById(R.id.MainMessagesRightArrow);
        messagesImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return messagesView.onTouchEvent(event);
            }
        });
        securityPoliciesView = (TableLayout) serviceControllerActivity.findViewById(R.id.MainSecurityPoliciesView);
        // Opens the policies screen only when checkIfDeviceAdminIsEnabled returns true for this
        // activity.
        securityPoliciesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SecurityChecker.checkIfDeviceAdminIsEnabled(serviceControllerActivity, true))
                    serviceControllerActivity.showSecurityPoliciesScreen();
            }
        });
        securityPoliciesHeaderTextView = (TextView) serviceControllerActivity.findViewById(R.id.MainSecurityPoliciesHeaderView);
        securityPoliciesHeaderTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return securityPoliciesView.onTouchEvent(event);
            }
        });
        securityPoliciesViewTextView = (TextView) serviceControllerActivity.findViewById(R.id.MainSecurityPoliciesTextView);
        securityPoliciesViewTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return securityPoliciesView.onTouchEvent(event);
            }
        });
        securityPoliciesImageView = (ImageView) serviceControllerActivity.findViewById(R.id.MainSecurityPoliciesRightArrow);
        securityPoliciesImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return securityPoliciesView.onTouchEvent(event);
            }
        });
        reportNowLinearLayout = (LinearLayout) serviceControllerActivity.findViewById(R.id.MainReportNowLinearLayout);
        // The status line is rewritten with the current time only when sendReportNow reports
        // success; on failure the earlier text stays.
        reportNowLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean reportSent = serviceControllerActivity.sendReportNow();
                if (reportSent)
                    reportNowStatusTextView.setText(serviceControllerActivity.getString(R.string.MainReportNowStatusText, Misc.formatDate(serviceControllerActivity, System.currentTimeMillis())));
            }
        });
        reportNowTextView = (TextView) serviceControllerActivity.findViewById(R.id.MainReportNowTextView);
        reportNowTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return reportNowLinearLayout.onTouchEvent(event);
            }
        });
        reportNowStatusTextView = (TextView) serviceControllerActivity.findViewById(R.id.MainReportNowStatusTextView);
        reportNowStatusTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return reportNowLinearLayout.onTouchEvent(event);
            }
        });
        lastSuccessfulReportTimeTextView = (TextView) serviceControllerActivity.findViewById(R.id.MainLastSuccessfulReportTimeTextView);

        versionTextView = (TextView) serviceControllerActivity.findViewById(R.id.MainScreenVersionTextView);
        // Formats the "TemVersionName" value from Inspectors into the VersionKeyword string.
        versionTextView.setText(serviceControllerActivity.getString(R.string.VersionKeyword, Inspectors.getValue(serviceControllerActivity, "TemVersionName")));

        // Resetting here means the first offers update made by this screen, the placeholder one
        // below, runs the throttled compliance check.
        resetUpdateCounter();
        RecommendedAppsController.getInstance(serviceControllerActivity).update(true);

        // A configured override takes precedence over the masthead name. When there is no override
        // and no masthead name, an empty string is used, so updateHeader never formats null.
        String companyNameOverride = ServiceThread.getAgentPropertySafely(ApplicationPaths.getFilesPath(), AgentPropertyKeys.JAVA_PROPERTY_COMPANY_NAME_OVERRIDE);
        if (companyNameOverride != null)
            companyNameFromMasthead = companyNameOverride;
        else if (companyNameFromMasthead == null)
            companyNameFromMasthead = "";
        // Turns XML entities in the name, such as &amp;, back into plain characters before
        // display.
        companyNameFromMasthead = StringEscapeUtils.unescapeXml(companyNameFromMasthead);
        updateHeader(companyNameFromMasthead);

        // Draws the placeholder state: the dummy status shows the progress bar, hides the status
        // icon and makes offers unclickable. Passing false for running keeps report-now disabled
        // until a running status arrives.
        updateOfferComponents(TemAgentService.STATUS_DUMMY, false);
        updateComponents(false, false);
    }

    @Override
    public int getScreenId() {
        return R.layout.main_screen;
    }

    @Override
    public void stopActivity() {

    }

    /**
     * Inserts the company name into the MainHeaderText format string.
     */
    private void updateHeader(String companyNameFromMasthead) {
        String headerText = serviceControllerActivity.getString(R.string.MainHeaderText, companyNameFromMasthead);
        headerTextView.setText(headerText);
    }

    @Override
    public void setStatus(int status, boolean initialized, long lastSuccessfulReportTime) {
        if (serviceStatusTextView != null) {
            int key = initialized ? status : -status;
            StatusRunnable thisStatusRunnable = statusRunnables.get(key);
            if (thisStatusRunnable == null) {
                thisStatusRunnable = new StatusRunnable(status, initialized);
                key = initialized ? status : -status;
                statusRunnables.put(key, thisStatusRunnable);
            }
            // The time is stored on the shared runnable before posting. run reads it when it
            // executes, so if a later call with the same pair updates the time first, the earlier
            // post shows the newer value.
            thisStatusRunnable.setLastReportTime(lastSuccessfulReportTime);
            serviceControllerActivity.runOnUiThread(thisStatusRunnable);
        }
    }

    // Service status codes: 11 = running, 22 = not running, 33 = unknown
    @SuppressWarnings("deprecation")
    private void updateServiceStatusComponents(int status, boolean initialized, String text) {
        // A null text clears the field instead of being passed to setText.
        if (serviceStatusTextView != null)
            serviceStatusTextView.setText(text == null ? "" : text);

        // The dummy status hides the icon. Running shows the running image, and any other status
        // shows the not-running image. A later non-dummy status makes the icon visible again,
        // because an earlier dummy status may have hidden it.
        if (serviceStatusImageView != null) {
            if (status == TemAgentService.STATUS_DUMMY)
                serviceStatusImageView.setVisibility(View.GONE);
            else if (status == TemAgentService.STATUS_RUNNING)
                serviceStatusImageView.setImageResource(R.drawable.running);
            else
                serviceStatusImageView.setImageResource(R.drawable.not_running);
            if (status != TemAgentService.STATUS_DUMMY)
                serviceStatusImageView.setVisibility(View.VISIBLE);
        }

        if (serviceStatusProgressBar != null) {
            // The progress bar shows only for the dummy status, as a spinner while the real status
            // is unknown.
            serviceStatusProgressBar.setVisibility(status == TemAgentService.STATUS_DUMMY ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The live timestamp is used only when the service is running and the time is nonzero.
     * Otherwise the stored "LastReportTime" preference string is shown. Only when that lookup
     * returns null is a message picked by status. Example: running with time 0 and a null
     * preference gives the Unknown text.
     */
    private void updateLastSuccessfulReportTime(int status, long lastSuccessfulReportTime) {
        if (lastSuccessfulReportTimeTextView != null) {
            if (status == TemAgentService.STATUS_RUNNING && lastSuccessfulReportTime != 0)
                lastSuccessfulReportTimeTextView.setText(Misc.formatDate(serviceControllerActivity, lastSuccessfulReportTime));
            else {
                TemSharedPreferences temSharedPreferences = TemSharedPreferences.getInstance(serviceControllerActivity);
                String preferenceLastReportTime = temSharedPreferences.getString("LastReportTime", TemSharedPreferences.LAST_REPORT_TIME_DEFAULT);
                if (preferenceLastReportTime != null)
                    lastSuccessfulReportTimeTextView.setText(preferenceLastReportTime);
                else if (status == TemAgentService.STATUS_RUNNING)
                    lastSuccessfulReportTimeTextView.setText(R.string.MainLastSuccessfulReportTimeUnknown);
                else if (status == TemAgentService.STATUS_NOT_RUNNING)
                    lastSuccessfulReportTimeTextView.setText(R.string.MainLastSuccessfulReportTimeNotRunning);
                else
                    lastSuccessfulReportTimeTextView.setText(R.string.MainLastSuccessfulReportTimeNotInitialized);
            }
        }
    }

    /**
     * Must run on the UI thread because it changes views. The constructor, StatusRunnable.run and
     * the runnable posted by appOffersAvailable call it. It has three branches, for the dummy
     * status, running, and any other status, and only the running and initialized path reads the
     * offer count.
     */
    @SuppressWarnings("deprecation")
    private void updateOfferComponents(int status, boolean serviceInitialized) {
        if (status == TemAgentService.STATUS_DUMMY) {
            offersView.setClickable(false);
            offersTextView.setText(R.string.ServiceControllerUnknownText);
            offersCountImageView.setVisibility(View.GONE);
        }
        else if (status == TemAgentService.STATUS_RUNNING) {
            if (serviceInitialized) {
                // Every tenth update asks the recommended-apps controller to refresh before the
                // count is read.
                if (updateCount.get() % 10 == 0) {
                    RecommendedAppsController.getInstance(serviceControllerActivity).update(true);
                }

                int count = RecommendedAppsController.getInstance(serviceControllerActivity).getOffersCount();
                // With no offers the panel is made unclickable, so a listener attached during an
                // earlier update no longer fires.
                if (count == 0) {
                    offersTextView.setText(R.string.MainOffersNothingAvailable);
                    offersCountImageView.setVisibility(View.GONE);
                    offersView.setClickable(false);
                }
                else {
                    offersTextView.setText(serviceControllerActivity.getString(R.string.MainOffersSomethingAvailable));
                    offersCountImageView.setVisibility(View.VISIBLE);
                    offersView.setClickable(true);
                    offersView.setOnClickListener(offersOnClickListener);
                }
            }
            else {
                offersTextView.setText(R.string.MainOffersServiceNotInitialized);
                offersCountImageView.setVisibility(View.GONE);
            }
        }
        else {
            offersTextView.setText(R.string.MainOffersServiceNotRunning);
            offersCountImageView.setVisibility(View.INVISIBLE);
        }

        // Reads the same counter value as the check above, because the increment comes last, so
        // both throttled blocks run on the same calls.
        if (updateCount.get() % 10 == 0) {
            boolean showSecurityScreen = Misc.isTrue(ServiceThread.getAgentPropertySafely(ApplicationPaths.getFilesPath(), AgentPropertyKeys.JAVA_PROPERTY_SECURITY_SCREEN_ENABLED));
            if (showSecurityScreen) {
                securityPoliciesView.setVisibility(View.VISIBLE);
                // Text, color and weight change together: black regular text when compliant, red
                // bold text when not.
                boolean deviceIsCompliant = SecurityChecker.isEverythingCompliant(serviceControllerActivity);
                if (deviceIsCompliant) {
                    securityPoliciesViewTextView.setText(R.string.MainSecurityPoliciesViewPolicies);
                    securityPoliciesViewTextView.setTextColor(Color.BLACK);
                    securityPoliciesViewTextView.setTypeface(Typeface.DEFAULT);
                }
                else {
                    securityPoliciesViewTextView.setText(R.string.MainSecurityPoliciesDeviceNotCompliant);
                    securityPoliciesViewTextView.setTextColor(Color.RED);
                    securityPoliciesViewTextView.setTypeface(Typeface.DEFAULT_BOLD);
                }
            }
            else {
                securityPoliciesView.setVisibility(View.GONE);
            }
        }

        // Incrementing at the end makes this call's two checks agree and moves the next call
        // forward by one.
        updateCount.incrementAndGet();
    }

    /**
     * Install results do not change anything on this screen.
     */
    @Override
    public void processInstalledApp(String name, AppOfferDownloadStatus result, String destination, String errorMessage) {
    }

    /**
     * May be called off the UI thread. It posts an offers refresh that uses the status and
     * initialized flag MainActivity last recorded, because this callback carries neither.
     */
    @Override
    public void appOffersAvailable() {
        serviceControllerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateOfferComponents(MainActivity.getLastKnownServiceStatus(), MainActivity.getLastKnownServiceInitialized());
            }
        });
    }

    /**
     * The security panel's visibility is set on every call here, while its text and color change
     * only in the throttled block of updateOfferComponents.
     */
    private void updateComponents(boolean serviceRunning, boolean serviceInitialized) {
        boolean showSecurityScreen = Misc.isTrue(ServiceThread.getAgentPropertySafely(ApplicationPaths.getFilesPath(), AgentPropertyKeys.JAVA_PROPERTY_SECURITY_SCREEN_ENABLED));
        if (!showSecurityScreen) {
            securityPoliciesView.setVisibility(View.GONE);
        } else {
            securityPoliciesView.setVisibility(View.VISIBLE);
        }

        // Default safe state; updateSafe overrides it when configuration or an upgrade is needed
        safeContentTextView.setText(R.string.MainScreenExtensionForSamsungContentAllOk);
        // The safe panel is reset to the all-ok state before updateSafe, because updateSafe writes
        // only in warning cases. Without this reset a warning would stay after its cause had
        // cleared.
        safeWarningImageView.setVisibility(View.GONE);

        // updateSafe must follow the reset above so that its warnings replace the defaults.
        updateSafe();
        updateMessages();

        boolean showReportNow = Misc.isTrue(ServiceThread.getAgentPropertySafely(ApplicationPaths.getFilesPath(), AgentPropertyKeys.JAVA_PROPERTY_REPORT_NOW_ENABLED));
        if (!showReportNow) {
            reportNowLinearLayout.setVisibility(View.GONE);
        }
        else {
            reportNowLinearLayout.setVisibility(View.VISIBLE);
            // All three report views are enabled or disabled together, so touches forwarded from
            // the text views match the layout's state.
            reportNowLinearLayout.setEnabled(serviceRunning);
            reportNowStatusTextView.setEnabled(serviceRunning);
            reportNowTextView.setEnabled(serviceRunning);
        }
    }

    /**
     * Clickability, arrow and text all follow the stored message count. INVISIBLE hides the arrow
     * but keeps its space in the layout.
     */
    private void updateMessages() {
        if (MessagesDB.getMessageCount(serviceControllerActivity) > 0) {
            messagesView.setClickable(true);
            messagesImageView.setVisibility(View.VISIBLE);
            messagesViewTextView.setText(R.string.MainMessagesViewMessages);
        }
        else {
            messagesView.setClickable(false);
            messagesImageView.setVisibility(View.INVISIBLE);
            messagesViewTextView.setText(R.string.MainMessagesNoMessages);
        }
    }

    private void updateSafe() {
        // The panel shows only when SafeVersion.init returns at least 1 and the
        // "SafeShowInOverview" preference, which defaults to true, is set.
        boolean showSafe = SafeVersion.init(serviceControllerActivity) >= 1;
        showSafe &= TemSharedPreferences.getInstance(serviceControllerActivity).getBoolean("SafeShowInOverview", true);
        if (!showSafe)
            safeView.setVisibility(View.GONE);
        else {
            boolean extensionIsInstalled = TemSafeMethods.isSafeExtensionInstalled(serviceControllerActivity);
            boolean safeDeviceAdminIsEnabled = TemSafeMethods.isSafeDeviceAdminEnabled(serviceControllerActivity);

            // Priority order: a missing extension asks for configuration; an installed extension
            // with an upgrade available asks for the upgrade; otherwise a disabled device admin
            // asks for configuration. When none of these applies, the all-ok defaults set by
            // updateComponents remain.
            if (!extensionIsInstalled) {
                safeContentTextView.setText(R.string.MainScreenExtensionForSamsungContentConfigurationRequired);
                safeWarningImageView.setVisibility(View.VISIBLE);
            }
            else {
                boolean extensionUpgradeAvailable = TemSafeMethods.canSafeExtensionBeUpgraded(serviceControllerActivity);
                if (extensionUpgradeAvailable) {
                    safeContentTextView.setText(R.string.MainScreenExtensionForSamsungContentUpgradeRequired);
                    safeWarningImageView.setVisibility(View.VISIBLE);
                } else if (!safeDeviceAdminIsEnabled) {
                    safeContentTextView.setText(R.string.MainScreenExtensionForSamsungContentConfigurationRequired);
                    safeWarningImageView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Status and initialized flag are fixed when the runnable is created and match its cache key.
     * Only the last report time changes between posts.
     */
    private class StatusRunnable implements Runnable {
        private int status;
        private boolean initialized;
        private long lastSuccessfulReportTime;

        private StatusRunnable(int status, boolean initialized) {
            this.status = status;
            this.initialized = initialized;
        }

        /**
         * Builds the status message from the status: running and not-running have their own
         * strings, and any other code, the dummy status included, gets the unknown text.
         */
        @Override
        public void run() {
            String message;

            switch (status) {
                case TemAgentService.STATUS_RUNNING:
                    message = serviceControllerActivity.getString(R.string.ServiceControllerRunningText);
                    break;
                case TemAgentService.STATUS_NOT_RUNNING:
                    message = serviceControllerActivity.getString(R.string.ServiceControllerNotRunningText);
                    break;
                default:
                    message = serviceControllerActivity.getString(R.string.ServiceControllerUnknownText);
                    break;
            }

            // The offers update runs first and advances the shared counter before the other panels
            // refresh.
            updateOfferComponents(status,initialized);
            updateServiceStatusComponents(status, initialized, message);
            updateLastSuccessfulReportTime(status, lastSuccessfulReportTime);
            // Report-now is enabled only when the status equals the running code, whatever the
            // initialized flag is.
            updateComponents(status == TemAgentService.STATUS_RUNNING, initialized);
        }

        /**
         * Called by setStatus before each post, so the next run shows this time.
         */
        public void setLastReportTime(long lastSuccessfulReportTime) {
            this.lastSuccessfulReportTime = lastSuccessfulReportTime;
        }
    }

}
