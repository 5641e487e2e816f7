/*
 * Starts installing a recommended offer in one of three ways, chosen by its offer type: asking the
 * agent to download it, opening its URL in a market activity, or downloading the APK here and
 * launching the system installer. Downloads run on named background threads that post every dialog
 * and progress change through runOnUiThread. When the agent reports a download result,
 * processInstalledApp either installs the downloaded file (from an activity) or posts a
 * notification (from the service). Failures and cancellations are shown as toasts.
 */
package com.fenvezo.engine.recommendedapps;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.fenvezo.engine.R;
import com.fenvezo.engine.activities.MainActivity;
import com.fenvezo.engine.handlers.HandlerMessageCodes;
import com.fenvezo.engine.jni.AppOfferDownloadStatus;
import com.fenvezo.engine.jni.RecommendedApp;
import com.fenvezo.engine.lib.DeviceVersion;
import com.fenvezo.engine.lib.FileDownloader;
import com.fenvezo.engine.lib.FileUtils;
import com.fenvezo.engine.lib.Misc;
import com.fenvezo.engine.lib.TempFiles;
import com.fenvezo.engine.log.JavaLog;
import com.fenvezo.engine.relevance.Relevance;
import com.fenvezo.engine.service.TemAgentService;
import com.fenvezo.engine.ui.DialogController;
import com.fenvezo.engine.ui.FancyNotifications;
import com.fenvezo.engine.ui.FancyToast;

import java.io.File;

/**
 * Performs the offer installation (either by downloading the bundle and installing it,
 * or by launching an activity with a URL off market)
 */
public class RecommendedAppsInstaller {
    private static final String INSTALLER_PACKAGE_NAME = "com.fenvezo.engine";

    // When true, the generic view/delete intents are used instead of the API 14 install/uninstall intents
    private static boolean SAFE_INSTALL = true;

    /**
     * Triggers installation of the given offer
     *
     * @param serviceControllerActivity activity doing the controlling
     * @param recommendedApp      offer
     */
    public static boolean install(final MainActivity serviceControllerActivity, final RecommendedApp recommendedApp) {
        // Returns true once an install path has been started, not when the app is actually
        // installed. It returns false when the required check fails or when the type is unknown.
        boolean installed = false;
        int offerType = recommendedApp.getOfferType();
        switch (offerType) {
            // Type 1 hands the download to the agent, only when Relevance.canInstallNonMarketApps
            // allows it; otherwise nothing starts and false is returned.
            case 1: {
                if (Relevance.canInstallNonMarketApps(serviceControllerActivity)) {
                    downloadAndInstallClient(serviceControllerActivity, recommendedApp);
                    installed = true;
                }
                break;
            }
            case 2: {
                // Type 2 opens the offer URL with ACTION_VIEW, only when
                // Relevance.isMarketAvailable accepts the intent; if it does not, no activity
                // starts and no message is shown.
                Uri uri = Uri.parse(recommendedApp.getUrl());
                if (uri != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    boolean exists = Relevance.isMarketAvailable(serviceControllerActivity, intent);
                    if (exists) {
                        serviceControllerActivity.startActivity(intent);
                        installed = true;
                    }
                } else {
                    Log.w("[TEM]", "[OffersInstaller] URL [" + recommendedApp.getUrl() + "] could not be parsed");
                }
                break;
            }
            case 3: {
                // Type 3 downloads the APK directly in this process, under the same non-market
                // check as type 1.
                if (Relevance.canInstallNonMarketApps(serviceControllerActivity)) {
                    RecommendedAppsInstaller.downloadAndInstallUI(serviceControllerActivity, recommendedApp);
                    installed = true;
                }
                break;
            }
            default:
                // Any other type is only logged with the text from
                // RecommendedApp.whatDoesThisMean, and install returns false.
                Log.i("[TEM]", "[OffersInstaller] Don't know how to handle offers of type [" + RecommendedApp.whatDoesThisMean(offerType) + "]");
        }
        return installed;
    }

    /**
     * Asks the agent to download the given offer while showing the progress dialog
     *
     */
    private static void downloadAndInstallClient(final MainActivity serviceControllerActivity, final RecommendedApp offer) {
        // This thread only posts a Runnable, so the request, its single retry after a one-second
        // pause and all dialog work below run on the UI thread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                serviceControllerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        serviceControllerActivity.setOfferBeingInstalled(offer);

                        boolean result = false;
                        DialogController.showDialog(serviceControllerActivity, MainActivity.DIALOG_INSTALLING_APK);
                        serviceControllerActivity.updateDownloadProgress(serviceControllerActivity.getString(R.string.InstallApkDialogAgentDownloading));
                        try {
                            // sendDownloadAppOfferRequest is tried at most twice. A false return
                            // from both attempts, or an exception from either request, leaves
                            // result false.
                            result = serviceControllerActivity.sendDownloadAppOfferRequest(offer);

                            if (result) {
                                JavaLog.d("[RecommendedAppsInstaller] Successfully requested download of app [%s]", offer);
                            } else {
                                // Try one more time
                                Thread.sleep(1000);

                                result = serviceControllerActivity.sendDownloadAppOfferRequest(offer);
                                if (result) {
                                    JavaLog.d("[RecommendedAppsInstaller] Successfully requested download of app [%s]", offer);
                                } else {
                                    JavaLog.w("[RecommendedAppsInstaller] Failed to requested download of app [%s]", offer);
                                }
                            }
                        } catch (Exception e) {
                            Log.w("[TEM]", "[OffersInstaller] Got an exception while downloading file [" + offer.getUrl() + "]", e);
                        }
                        // On success the installing dialog stays open; only a failed request
                        // dismisses it and shows an error toast naming the offer.
                        if (!result) {
                            DialogController.dismissDialog(serviceControllerActivity, MainActivity.DIALOG_INSTALLING_APK);
                            FancyToast.makeText(serviceControllerActivity, serviceControllerActivity.getString(R.string.InstallApkDialogError, offer.getName()), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        };
        // The HOSTED suffix in the thread name tells this agent-download path apart from the
        // DIRECT path below.
        thread.setName("Offer installer thread [" + offer.getName() + "] - HOSTED");
        thread.start();
    }

    /**
     * Downloads and installs the given file (independent of market availability)
     *
     */
    private static void downloadAndInstallUI(final MainActivity serviceControllerActivity, final RecommendedApp offer) {
        // Unlike the agent path, the download itself runs on this background thread, and only
        // dialog and progress updates are posted to the UI thread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                serviceControllerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogController.showDialog(serviceControllerActivity, MainActivity.DIALOG_INSTALLING_APK);
                        serviceControllerActivity.updateDownloadProgress(serviceControllerActivity.getString(R.string.InstallApkDialogStarting));
                    }
                });

                try {
                    FileDownloader.DownloadProgressHandler progressHandler = new FileDownloader.DownloadProgressHandler() {
                        // FileDownloader calls this with the running byte count. Each call posts
                        // text formatted by Misc.fromBytesToHigherOrder using the byte, kilobyte
                        // and megabyte string resources.
                        public void setProgress(final int totalRead) {
                            serviceControllerActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String progressText = Misc.fromBytesToHigherOrder(serviceControllerActivity, totalRead, R.string.mastheadConfigDownloadedBytes, R.string.mastheadConfigDownloadedKBytes, R.string.mastheadConfigDownloadedMBytes);
                                    serviceControllerActivity.updateDownloadProgress(progressText);
                                }
                            });
                        }
                    };
                    // The APK goes into a new temp file of the APK type. A null temp file skips
                    // the download and reaches the failure log below.
                    File tempFile = TempFiles.createTempFile("TemAgent_", ".apk", TempFiles.TempFileType.FILE_TYPE_APKS);
                    if (tempFile != null && FileDownloader.downloadToFile(offer.getUrl(), tempFile, progressHandler)) {
                        serviceControllerActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                serviceControllerActivity.updateDownloadProgress(serviceControllerActivity.getString(R.string.InstallApkDialogFinished));
                            }
                        });
                        try {
                            // Waits two seconds after posting the finished message, then launches
                            // the installer from this background thread.
                            Thread.sleep(2000);
                        } catch (InterruptedException ignore) {
                        }

                        installApplication(serviceControllerActivity, tempFile);
                    } else {
                        Log.w("[TEM]", "[OffersInstaller] Failed to download [" + offer.getUrl() + "]");
                    }
                } catch (Exception e) {
                    Log.w("[TEM]", "[OffersInstaller] Got an exception while downloading file [" + offer.getUrl() + "]", e);
                } finally {
                    try {
                        // The finally block runs on every outcome (installer started, download
                        // failed or exception), and waits three seconds before dismissing the
                        // dialog on the UI thread.
                        Thread.sleep(3000);
                    } catch (InterruptedException ignore) {
                    }
                    serviceControllerActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogController.dismissDialog(serviceControllerActivity, MainActivity.DIALOG_INSTALLING_APK);
                        }
                    });
                }
            }
        };
        thread.setName("Offer installer thread [" + offer.getName() + "] - DIRECT");
        thread.start();
    }

    /**
     * Triggers installation of the given package.
     *
     * @param context  context doing the installation
     * @param file     name of file to install
     */
    public static void installApplication(final MainActivity context, final File file) {
        // Uri.fromFile gives a file URI for the APK path.
        Uri uri = Uri.fromFile(file);

        if (!SAFE_INSTALL && DeviceVersion.compatible(14)) {
            Intent intent = createInstallApplicationIntentV14(uri);
            context.startActivityForResult(intent, HandlerMessageCodes.INTENT_INSTALL_APP);
        } else {
            // This branch uses a generic ACTION_VIEW with the APK MIME type, which the system
            // routes to its package installer. The outcome returns to the activity under request
            // code INTENT_INSTALL_APP.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivityForResult(intent, HandlerMessageCodes.INTENT_INSTALL_APP);
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static Intent createInstallApplicationIntentV14(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE, uri);
        intent.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME, INSTALLER_PACKAGE_NAME);
        intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
        setAllowReplaceV14toV16(intent);
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        return intent;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static void setAllowReplaceV14toV16(Intent intent) {
        if (DeviceVersion.compatible(Build.VERSION_CODES.ICE_CREAM_SANDWICH) && !DeviceVersion.compatible(Build.VERSION_CODES.JELLY_BEAN)) {
            intent.putExtra(Intent.EXTRA_ALLOW_REPLACE, true);
        }
    }

    /**
     * Triggers uninstallation of the given package.
     *
     * @param context     context doing the installation
     * @param packageName name of package to install
     */
    public static void uninstallApplication(final MainActivity context, final String packageName) {
        // The package scheme URI names the installed package to remove.
        Uri packageUri = Uri.parse("package:" + packageName);
        if (!SAFE_INSTALL && DeviceVersion.compatible(14)) {
            Intent intent = createUninstallApplicationIntent(packageUri);
            context.startActivityForResult(intent, HandlerMessageCodes.INTENT_UNINSTALL_APP);
        } else {
            // ACTION_DELETE asks the system to uninstall the package, and the activity receives
            // the outcome under request code INTENT_UNINSTALL_APP.
            Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
            context.startActivityForResult(intent, HandlerMessageCodes.INTENT_UNINSTALL_APP);
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static Intent createUninstallApplicationIntent(Uri packageUri) {
        Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        return intent;
    }

    /**
    * Triggers installation of the given app.
    *
    * @param serviceControllerActivity activity doing the controlling
    * @param identifier unique identifier related to this recommended app
    * @param apkFileLocation name of the file to install
    */
    public static boolean install(final MainActivity serviceControllerActivity, final String identifier, final String apkFileLocation) {
        // Do some cleanup first
        TempFiles.cleanOldFiles(TempFiles.TempFileType.FILE_TYPE_APKS);

        // Returns true only after the source APK passed all checks, was copied into a new temp
        // file, and the installer intent was launched.
        boolean installed = false;
        // apkFileLocation must not be null, since the File constructor rejects null.
        File sourceApkFile = new File(apkFileLocation);

        // Sanity check of the source file
        boolean exists = sourceApkFile.exists();
        boolean isFile = sourceApkFile.isFile();
        boolean canRead = sourceApkFile.canRead();
        // All three checks must pass. Otherwise only an info log records the three flags, and the
        // user sees no toast.
        if (exists && isFile && canRead) {
            File publiclyVisibleApkFile = null;
            try {
                // A thrown exception and a null return both leave the temp file null, and both
                // lead to the same error toast.
                publiclyVisibleApkFile = TempFiles.createTempFile("TemAgent_", ".apk", TempFiles.TempFileType.FILE_TYPE_APKS);
            } catch (Exception e) {
                Log.w("[TEM]", "[OffersIstaller] Could not create a temporary file");
            }
            if (publiclyVisibleApkFile == null) {
                FancyToast.makeText(serviceControllerActivity, R.string.ErrorCouldNotCreateTempFile, Toast.LENGTH_LONG).show();
            } else {
                // The installer is pointed at the copy, never at the source path, so it only ever
                // sees the temp file.
                boolean copied = FileUtils.copyFile(sourceApkFile, publiclyVisibleApkFile, false);
                if (copied) {
                    installApplication(serviceControllerActivity, publiclyVisibleApkFile);
                    installed = true;
                } else {
                    Log.w("[TEM]", "[OffersInstaller] Could not copy file contents from [" + sourceApkFile.getAbsolutePath() + "] to [" + publiclyVisibleApkFile.getAbsolutePath() + "]");
                    FancyToast.makeText(serviceControllerActivity, R.string.ErrorCouldNotCreateTempFile, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Log.i("[TEM]", "[OffersInstaller] Could not open file [" + sourceApkFile + "]. Flags are [" + exists + " " + isFile + " " + canRead + "]");
        }
        return installed;
    }

    /**
     * Processes the result of an app installation
     *
     * @param serviceControllerActivity activity responsible for the control
     * @param identifier unique identifier related to this recommended app
     * @param result AppOfferDownloadStatus enum value
     * @param destination destination APK file
     * @param errorMessage error message if the result indicates a failure
     */
    public static void processInstalledApp(final MainActivity serviceControllerActivity, final String identifier, final AppOfferDownloadStatus result, final String destination, final String errorMessage) {
        // Success installs the file the agent wrote to destination, through the copy-and-install
        // path above. Every error status, InProgress included, shows one error toast.
        switch (result) {
            case Success:
                RecommendedAppsInstaller.install(serviceControllerActivity, identifier, destination);
                break;
            case Error:
            case ConfigurationError:
            case IOFailure:
            case DownloadFailed:
            case Killed:
            case Busy:
            case HashMismatch:
            case NotAvailable:
            case InProgress:
                // The toast detail is the status name, plus the agent's message when it is
                // non-empty. For example, DownloadFailed with the message timeout gives
                // DownloadFailed: timeout, and an empty message gives just DownloadFailed.
                String errorDetail = String.valueOf(result);
                if (errorMessage != null && errorMessage.length() > 0) {
                    errorDetail += ": " + errorMessage;
                }
                String displayErrorMessage = serviceControllerActivity.getString(R.string.InstallApkDialogError, errorDetail);
                FancyToast.makeText(serviceControllerActivity, displayErrorMessage, Toast.LENGTH_LONG).show();
                break;
            case Cancelled:
                // Cancelled names the identifier in its toast instead of a status.
                FancyToast.makeText(serviceControllerActivity, serviceControllerActivity.getString(R.string.InstallApkDialogCancelled, identifier), Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Processes the result of an app installation
     *
     * @param temAgentService service responsible for the control
     * @param identifier unique identifier related to this recommended app
     * @param result AppOfferDownloadStatus enum value
     * @param destination destination APK file
     * @param errorMessage error message if the result indicates a failure
     */
    public static void processInstalledApp(final TemAgentService temAgentService, final String identifier, final AppOfferDownloadStatus result, final String destination, final String errorMessage) {
        // Handles statuses the same way as the activity variant, except that Success posts an
        // install notification through FancyNotifications instead of launching the installer. The
        // identifier is passed for two of that call's arguments.
        switch (result) {
            case Success:
                FancyNotifications.createInstallAppNotification(temAgentService, identifier, identifier, destination);
                break;
            case Error:
            case ConfigurationError:
            case IOFailure:
            case DownloadFailed:
            case Killed:
            case Busy:
            case HashMismatch:
            case NotAvailable:
            case InProgress:
                String errorDetail = String.valueOf(result);
                if (errorMessage != null && errorMessage.length() > 0) {
                    errorDetail += ": " + errorMessage;
                }
                String displayErrorMessage = temAgentService.getString(R.string.InstallApkDialogError, errorDetail);
                FancyToast.makeText(temAgentService, displayErrorMessage, Toast.LENGTH_LONG).show();
                break;
            case Cancelled:
                FancyToast.makeText(temAgentService, temAgentService.getString(R.string.InstallApkDialogCancelled, identifier), Toast.LENGTH_LONG).show();
                break;
        }
    }
}
