/*
 * Shows the agent service state, the last successful report time and whether offers are available,
 * and refreshes them from status callbacks. setStatus picks a cached StatusRunnable for the status
 * and posts it to the UI thread. There it updates the offer, service-status and report-time views,
 * in that order. appOffersAvailable posts an offers-only refresh that uses the activity's last
 * known status. Offers are reloaded from OffersController at construction and on every 20th offer
 * refresh while the service runs initialized.
 */
package com.fenvezo.engine.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvezo.engine.R;
import com.fenvezo.engine.app.ServiceControllerActivity;
import com.fenvezo.engine.handlers.InstallMonitor;
import com.fenvezo.engine.handlers.ServiceStatusMonitor;
import com.fenvezo.engine.inspectors.Inspectors;
import com.fenvezo.engine.jni.AppOfferDownloadStatus;
import com.fenvezo.engine.lib.Misc;
import com.fenvezo.engine.offers.OffersController;

import java.util.HashMap;

public class MainScreen extends BaseScreen implements ServiceStatusMonitor, InstallMonitor {


    private ImageView serviceStatusImageView;
    private ProgressBar serviceStatusProgressBar;
    private TextView lastSuccessfulReportTimeTextView;
    private TextView versionTextView;
    private TextView headerTextView;
    private TextView serviceStatusTextView;
    private LinearLayout offersView;
    private ImageView offersCountImageView;
    private TextView offersTextView;
    /**
     * Keyed by status, negated when the service is not initialized. For example, (11, true) uses
     * key 11 and (11, false) uses key -11, so each pair reuses a single runnable.
     */
    private HashMap<Integer, StatusRunnable> statusRunnables;

    public MainScreen(ServiceControllerActivity serviceControllerActivity, String companyNameFromMasthead) {
        super(serviceControllerActivity);
        statusRunnables = new HashMap<Integer, StatusRunnable>();

        serviceControllerActivity.setContentView(R.layout.main_screen);
        addNavbar();

        headerTextView = (TextView) serviceControllerActivity.findViewById(R.id.MainHeaderTextView);

        serviceStatusTextView = (TextView) serviceControllerActivity.findViewById(R.id.MainServiceStatusTextView);
        serviceStatusImageView = (ImageView) serviceControllerActivity.findViewById(R.id.MainServiceStatusIconView);
        serviceStatusProgressBar = (ProgressBar) serviceControllerActivity.findViewById(R.id.MainServiceStatusProgressBar);

        offersView = (LinearLayout) serviceControllerActivity.findViewById(R.id.MainOffersView);

        offersTextView = (TextView) serviceControllerActivity.findViewById(R.id.MainOffersTextView);
        // Forwards touches on the text and on the count image to offersView, so the whole row
        // reacts; the return value is whatever offersView reports.
        offersTextView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return offersView.onTouchEvent(event);
            }
        });
        offersCountImageView = (ImageView) serviceControllerActivity.findViewById(R.id.MainOffersCountTextView);
        offersCountImageView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return offersView.onTouchEvent(event);
            }
        });
        lastSuccessfulReportTimeTextView = (TextView) serviceControllerActivity.findViewById(R.id.MainLastSuccessfulReportTimeTextView);
        // Requests a first offers refresh before any status has arrived.
        OffersController.getInstance().update(true);

        versionTextView = (TextView) serviceControllerActivity.findViewById(R.id.MainScreenVersionTextView);
        // Inserts the TemVersionName value from Inspectors into the VersionKeyword format string.
        versionTextView.setText(serviceControllerActivity.getString(R.string.VersionKeyword, Inspectors.getValue(serviceControllerActivity, "TemVersionName")));
        // A null company name becomes an empty string, so the header format never receives null.
        updateHeader(companyNameFromMasthead == null ? "" : companyNameFromMasthead);

        // Starts in the status 33 state: the offers row is unclickable, shows the unknown text and
        // hides the count.
        updateOfferComponents(33, false);
    }

    private void updateHeader(final String companyNameFromMasthead) {
        String headerText = serviceControllerActivity.getString(R.string.MainHeaderText, companyNameFromMasthead);
        headerTextView.setText(headerText);
    }

    public void setStatus(int status, boolean serviceInitialized, long lastSuccessfulReportTime) {

        // Returns without doing anything until the views are bound.
        if (serviceStatusTextView == null) {
            return;
        }

        StatusRunnable thisStatusRunnable = statusRunnables.get(serviceInitialized ? status : -status);
        if (thisStatusRunnable == null) {
            thisStatusRunnable = new StatusRunnable(status, serviceInitialized);
            statusRunnables.put(serviceInitialized ? status : -status, thisStatusRunnable);
        }
        // Because the runnable is shared per key, a new report time overwrites the stored one even
        // if an earlier post has not run yet; the latest value is the one shown.
        thisStatusRunnable.setLastReportTime(lastSuccessfulReportTime);

        serviceControllerActivity.runOnUiThread(thisStatusRunnable);

    }

    private void updateServiceStatusComponents(int status, boolean serviceInitialized, String serviceStatusLabel) {
        if (serviceStatusTextView != null) {
            serviceStatusTextView.setText(serviceStatusLabel == null ? "" : serviceStatusLabel);
        }
        if (serviceStatusImageView != null) {
            // Status 33 hides the icon and shows the spinner instead. Status 11 shows the running
            // icon, and any other status shows the not-running icon.
            if (status == 33) {
                serviceStatusImageView.setVisibility(View.GONE);
            } else {
                serviceStatusImageView.setVisibility(View.VISIBLE);
                if (status == 11) {
                    serviceStatusImageView.setImageResource(R.drawable.running);
                } else {
                    serviceStatusImageView.setImageResource(R.drawable.not_running);
                }
            }
        }
        if (serviceStatusProgressBar != null) {
            serviceStatusProgressBar.setVisibility(status == 33 ? View.VISIBLE : View.GONE);
        }
    }

    private void updateLastSuccessfulReportTime(int status, long lastSuccessfulReportTime) {
        if (lastSuccessfulReportTimeTextView != null) {
            // A time of 0 with status 11 means no report is known yet. Status 22 shows not
            // running, and any other status shows not initialized.
            if (status == 11) {
                if (lastSuccessfulReportTime == 0) {
                    lastSuccessfulReportTimeTextView.setText(R.string.MainLastSuccessfulReportTimeUnknown);
                } else {
                    lastSuccessfulReportTimeTextView.setText(Misc.formatDate(serviceControllerActivity, lastSuccessfulReportTime));
                }
            } else if (status == 22) {
                lastSuccessfulReportTimeTextView.setText(R.string.MainLastSuccessfulReportTimeNotRunning);
            } else {
                lastSuccessfulReportTimeTextView.setText(R.string.MainLastSuccessfulReportTimeNotInitialized);
            }
        }
    }

    private void updateOfferComponents(int status, boolean serviceInitialized) {
        if (status == 33) {
            offersView.setClickable(false);
            offersTextView.setText(R.string.ServiceControllerUnknownText);
            offersCountImageView.setVisibility(View.GONE);
        } else if (status == 11) {
            if (serviceInitialized) {

                // Refresh the offers only on every 20th update
                if (offersUpdateCount++ % 20 == 0) {
                    OffersController.getInstance().update(true);
                }
                int count = OffersController.getInstance().getOffersCount();

                if (count == 0) {
                    offersTextView.setText(R.string.MainOffersNothingAvailable);
                    offersCountImageView.setVisibility(View.GONE);
                    offersView.setClickable(false);
                } else {
                    offersTextView.setText(serviceControllerActivity.getString(R.string.MainOffersSomethingAvailable));
                    offersCountImageView.setVisibility(View.VISIBLE);
                    // Setting a click listener also makes the view clickable again after an
                    // earlier setClickable(false).
                    offersView.setOnClickListener(onClickListener);
                }
            } else {
                offersTextView.setText(R.string.MainOffersServiceNotInitialized);
                offersCountImageView.setVisibility(View.GONE);
            }
        } else {
            offersTextView.setText(R.string.MainOffersServiceNotRunning);
            offersCountImageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Instance initializers run before the constructor body, so this listener and
     * offersUpdateCount are ready when the constructor calls updateOfferComponents.
     */
    final View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            serviceControllerActivity.showOffersScreen();
        }
    };

    public void processInstalledApp(String offerId, AppOfferDownloadStatus status, String installationPath, String errorMessage) {
    }

    public int getScreenId() {
        return R.layout.main_screen;
    }

    private int offersUpdateCount = 0;

    /**
     * May be called off the UI thread, so it posts the update and reads the status when it runs
     * rather than when it is posted.
     */
    public void appOffersAvailable() {

        serviceControllerActivity.runOnUiThread(new Runnable() {

            public void run() {
                updateOfferComponents(ServiceControllerActivity.getLastKnownServiceStatus(), ServiceControllerActivity.getLastKnownServiceInitialized());
            }
        });
    }

    /**
     * Holds one status and initialization pair for the life of the screen; only the report time
     * changes between posts.
     */
    private class StatusRunnable implements Runnable {

        private int status;
        private boolean initialized;
        private long lastSuccessfulReportTime;


        private StatusRunnable(int status, boolean initialized) {
            this.status = status;
            this.initialized = initialized;
        }
        public void run() {
            String serviceStatusLabel;
            // Status 11 is labeled running and 22 not running; every other value, 33 included,
            // gets the unknown label.
            switch (status) {
                case 11:
                    serviceStatusLabel = serviceControllerActivity.getString(R.string.ServiceControllerRunningText);
                    break;

                case 22:
                    serviceStatusLabel = serviceControllerActivity.getString(R.string.ServiceControllerNotRunningText);
                    break;

                default:
                    serviceStatusLabel = serviceControllerActivity.getString(R.string.ServiceControllerUnknownText);
                    break;
            }

            updateOfferComponents(status, initialized);
            updateServiceStatusComponents(status, initialized, serviceStatusLabel);
            updateLastSuccessfulReportTime(status, lastSuccessfulReportTime);
        }

        public void setLastReportTime(long lastSuccessfulReportTime) {
            this.lastSuccessfulReportTime = lastSuccessfulReportTime;
        }
    }

}
