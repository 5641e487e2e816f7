/*
 * Turns a parsed offer into an install action on the device. install(controller, offer) switches
 * on the numeric type that OffersParser assigns: hosted offers go to the controller's own download
 * request, linked offers open an ACTION_VIEW intent, and direct offers are downloaded on a
 * background thread into a temporary APK. Finished downloads report back through the two
 * processInstalledApp overloads, which show a toast, post a notification, or continue into the
 * path-based install(). Every install path ends in installApplication, which fires a system intent
 * through startActivityForResult, as uninstallApplication also does. Worker threads touch the UI
 * only through runOnUiThread, and the static SAFE_INSTALL flag chooses the intent family for both
 * install and uninstall.
 */
package com.fenvezo.engine.offers;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.fenvezo.engine.R;
import com.fenvezo.engine.app.ServiceControllerActivity;
import com.fenvezo.engine.jni.AppOfferDownloadStatus;
import com.fenvezo.engine.lib.CommandLineTools;
import com.fenvezo.engine.lib.DeviceVersion;
import com.fenvezo.engine.lib.FileDownloader;
import com.fenvezo.engine.lib.FileUtils;
import com.fenvezo.engine.lib.Misc;
import com.fenvezo.engine.lib.TempFiles;
import com.fenvezo.engine.relevance.Relevance;
import com.fenvezo.engine.service.TemAgentService;
import com.fenvezo.engine.ui.FancyNotifications;
import com.fenvezo.engine.ui.FancyToast;

import java.io.File;

/**
 * This class contains all the methods to map an offer installation to a Java method.
 *
 */
public class OffersInstaller
{
    /**
     * This static variable can be used to modify the behavior of the installation method.
     * When set, we always go through the Android package installer (ACTION_VIEW / ACTION_DELETE).
     * When cleared, on API 14 and later the ACTION_INSTALL_PACKAGE / ACTION_UNINSTALL_PACKAGE intents are used instead.
     */
    private static boolean SAFE_INSTALL = true;

    /** The package name for our launcher activity */
    private static final String INSTALLER_PACKAGE_NAME = "com.fenvezo.engine";

    /**
     * The entry point to this class.
     *
     * This is the method we call every time we want to install an app based on an offer.
     *
     * @param controller This is the activity where we are executing this call.
     * @param offer This is the offer we want to install.
     *
     * @return Does it get a complete pass (i.e. actually tries to install the file, even if it is doing this
     * in a background process?
     */
    public static boolean install(ServiceControllerActivity controller, Offer offer)
        {
        // Stays false unless a branch actually started a thread or an activity; true does not mean
        // the app was installed, since hosted and direct work goes on in a background thread after
        // this returns.
        boolean succeeded = false;

        // Kept only for the log message in the default branch; the switch reads the type again.
        int offerType = offer.getOfferType();

        // The values come from OffersParser: 1 for a "hosted" node, 2 for "linked" and 3 for
        // "direct"; any other value falls to the default and the method returns false.
        switch (offer.getOfferType())
            {
            case 1: //Hosted offer
                // Hosted and direct offers both need Relevance to report that non-market installs
                // are allowed; otherwise nothing starts and false is returned.
                if (Relevance.canInstallNonMarketApps(controller))
                    {
                    downloadAndInstallClient(controller, offer);
                    succeeded = true;
                    }
                break;
            case 2: //Linked offer
                Uri url = Uri.parse(offer.getUrlStr());
                // If parsing yields null, the offer is only logged and false is returned.
                if (url == null)
                    {
                    Log.w("[TEM]", "[OffersInstaller] URL [" + offer.getUrl()+ "] could not be parsed");
                    }
                else
                    {
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, url);
                    // startActivity is reached only when Relevance.isMarketAvailable approves this
                    // intent; otherwise nothing is shown and false is returned.
                    boolean isAvailable = Relevance.isMarketAvailable(controller, goToMarket);
                    if (isAvailable)
                        {
                        controller.startActivity(goToMarket);
                        succeeded = true;
                        }
                    }
                break;
            case 3: //Direct offer
                if (Relevance.canInstallNonMarketApps(controller))
                    {
                    downloadAndInstallUI(controller, offer);
                    succeeded = true;
                    }
                break;
            default:
                // Offer.whatDoesThisMean turns the numeric type into readable text for this log
                // line only.
                Log.i("[TEM]" , "[OffersInstaller] Don't know how to handle offers of type [" + Offer.whatDoesThisMean(offerType) + "]");
                break;
            }

        return succeeded;
        }


    /**
     * Download the hosted app and then install it.
     *
     * The download is done in a separate thread.
     *
     * @param controller This is the activity where we are executing this call.
     * @param offer
     */
    private static void downloadAndInstallClient(final ServiceControllerActivity controller, final Offer offer)
        {
        // Unlike downloadAndInstallUI, this thread never installs the file or dismisses the
        // dialog; it posts the progress setup and hands the offer to
        // controller.SendDownloadAppOfferRequest, and any exception from that call is logged and
        // swallowed.
        Thread installThread = new Thread()
            {
            @Override
            public void run()
                {
                // Dialog and activity state may only be changed on the UI thread, so the setup is
                // posted there; it runs asynchronously and may still be pending when
                // SendDownloadAppOfferRequest is called.
                controller.runOnUiThread(new Runnable()
                    {
                    public void run()
                        {
                        //Show the dialog to inform the user that some action is in progress
                        controller.setOfferBeingInstalled(offer);
                        // Dialog id 1 is the same dialog that downloadAndInstallUI shows and
                        // dismisses, so both flows share one progress dialog on the controller.
                        controller.showDialog(1);
                        controller.updateDownloadProgress(controller.getString(R.string.InstallApkDialogAgentDownloading));
                        }
                    });

                try
                    {
                    controller.SendDownloadAppOfferRequest(offer);
                    }
                catch (Exception e)
                    {
                    Log.w(
                        "[TEM]",
                        "[OffersInstaller] Got an exception while downloading file [" + offer.getUrl() + "]",
                        e);
                    }
                }
            };

        //Give a nicer name to the app installer thread
        installThread.setName("Offer installer thread [" + offer.getName() + "] - HOSTED");
        // start returns at once, so install() reports success as soon as this thread is launched.
        installThread.start();
        }

    /**
     * Download the practically any external app and then install it.
     *
     * The download is done in a separate thread
     *
     * @param controller This is the activity where we are executing this call.
     * @param offer
     */
    private static void downloadAndInstallUI(final ServiceControllerActivity controller, final Offer offer)
        {
        //Create a thread for it
        Thread installThread = new Thread()
            {
            // Runs the whole direct flow off the UI thread: show the dialog, download into a
            // temporary APK with progress updates, pause, install, and on every path wait and
            // dismiss the dialog.
            @Override
            public void run()
                {
                //Show the dialog to inform the user that some action is in progress
                controller.runOnUiThread(
                    new Runnable()
                    {
                    public void run()
                        {
                        // Shown with the same id 1 that the finally block dismisses, so every run
                        // that shows the dialog also closes it.
                        controller.showDialog(1);
                        controller.updateDownloadProgress(controller.getString(R.string.InstallApkDialogStarting));
                        }
                    });

                try
                    {
                    //Set the progress UI
                    FileDownloader.DownloadProgressHandler fileDownloadProgressSetter = new FileDownloader.DownloadProgressHandler()
                        {
                        // Called with the running byte count; each call posts its own UI update,
                        // which is why totalRead is final and captured by the inner Runnable.
                        public void setProgress(final int totalRead)
                            {
                            controller.runOnUiThread(new Runnable()
                                {
                                public void run()
                                    {
                                    // Misc.fromBytesToHigherOrder formats the count using one of
                                    // the three byte, kilobyte or megabyte string resources.
                                    controller.updateDownloadProgress(
                                        Misc.fromBytesToHigherOrder(
                                            controller,
                                            totalRead,
                                            R.string.mastheadConfigDownloadedBytes,
                                            R.string.mastheadConfigDownloadedKBytes,
                                            R.string.mastheadConfigDownloadedMBytes));
                                    }
                                });
                            }
                        };

                    // The file is created in the APK temp area that the path-based install()
                    // purges through TempFiles.cleanOldFiles, so it is not deleted here.
                    File tempFile = TempFiles.createTempFile("TemAgent_", ".apk", TempFiles.TempFileType.FILE_TYPE_APKS); // These will be cleaned up
                    // A null temp file and a false return from downloadToFile both lead to the
                    // else branch, which only logs; the finally block still dismisses the dialog.
                    if (tempFile != null  &&  FileDownloader.downloadToFile(offer.getUrlStr(), tempFile, fileDownloadProgressSetter))
                        {
                        //Download was successful
                        controller.runOnUiThread(new Runnable()
                            {
                            public void run()
                                {
                                controller.updateDownloadProgress(controller.getString(R.string.InstallApkDialogFinished));
                                }
                            });
                        //Give the user a little time to look at the last message
                        try
                            {
                            // The two-second pause keeps the finished message on screen before the
                            // system installer takes over; an interrupt only ends the pause early.
                            Thread.sleep(2000);
                            }
                        catch (InterruptedException ie)
                            {
                            }

                        //Install it
                        installApplication(controller, tempFile);
                        }
                    else
                        {
                        Log.w("[TEM]", "[OffersInstaller] Failed to download [" + offer.getUrl() + "]");
                        }
                    }
                catch (Exception e)
                    {
                    // Any exception, including one thrown from installApplication, is logged here
                    // and control continues into finally.
                    Log.w(
                        "[TEM]",
                        "[OffersInstaller] Got an exception while downloading file [" + offer.getUrl() + "]",
                        e);
                    }
                finally
                    {
                    //We must dismiss the dialog to signal that the install process is finished
                    try { Thread.sleep(3000); } catch (InterruptedException ie) {}

                    // Posted after a further three-second wait on every path, so the dialog closes
                    // even after a failed download; with the earlier pause, a successful download
                    // keeps it open about five seconds.
                    controller.runOnUiThread(
                        new Runnable()
                        {
                        public void run()
                            {
                            controller.dismissDialog(1);
                            }
                        });
                    }
                }
            };

        //Give a nicer name to the app installer thread
        installThread.setName("Offer installer thread [" + offer.getName() + "] - DIRECT");
        installThread.start();
        }

    /**
     * Installs the application from the file that is passed in.
     *
     * Unless SAFE_INSTALL is set, on Android API >= 14 the package install intent is used.
     * Otherwise the file is handed over to the system application installer.
     *
     * @param controller This is the UI thread that will spawn the installation.
     * @param file The package file on this device.
     */
    public static void installApplication(ServiceControllerActivity controller, File  file)
        {
        // Uri.fromFile gives a file URI, so the installer reads the APK straight from this path;
        // this is why the path-based install() first makes the file world readable or copies it.
        Uri uri = Uri.fromFile(file);
        Intent apkIntent;
        // The ACTION_INSTALL_PACKAGE branch needs API 14, which DeviceVersion.compatible(14)
        // checks; while SAFE_INSTALL is true the ACTION_VIEW branch is always taken.
        if (SAFE_INSTALL  ||   !DeviceVersion.compatible(14))
            {
            //Original installation method
            apkIntent = new Intent(Intent.ACTION_VIEW, uri);
            // setDataAndType sets the same URI again together with the APK MIME type that the
            // package installer matches on.
            apkIntent.setDataAndType(uri,"application/vnd.android.package-archive");
            }
        else
            {
            //Install package, as new in API 14 / Ice Cream Sandwich
            apkIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE, uri);
            apkIntent.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME, INSTALLER_PACKAGE_NAME);
            apkIntent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
            apkIntent.putExtra(Intent.EXTRA_ALLOW_REPLACE, true);
            // EXTRA_RETURN_RESULT asks the installer to send its outcome back to the calling
            // activity.
            apkIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            }
        // Request code 89 marks install results when they come back to the activity;
        // uninstallApplication uses 91, so the two can be told apart.
        controller.startActivityForResult(apkIntent, 89);
        }


    /**
     * Uninstall the package that was passed in.
     *
     * Behavior mirrors the install method.
     *
     * @param controller This is the UI thread that will spawn the uninstallation.
     * @param extraPackageStr This is an URI that points to the package (e.g. package:xxxConstants.packageName)
     */
    public static void uninstallApplication(ServiceControllerActivity controller, String extraPackageStr)
        {
        // The string goes through Uri.parse unchanged, so it must already carry the package:
        // scheme shown in the parameter doc.
        Uri extraPackage = Uri.parse(extraPackageStr);
        Intent intent;
        if (SAFE_INSTALL  ||   !DeviceVersion.compatible(14))
            {
            //Original uninstallation method
            intent = new Intent(Intent.ACTION_DELETE, extraPackage);
            }
        else
            {
            //Uninstall package, as new in API 14 / Ice Cream Sandwich
            intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, extraPackage);
            // Only the API 14 intent asks for a result explicitly; the ACTION_DELETE branch still
            // goes through startActivityForResult with code 91.
            intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            }
        controller.startActivityForResult(intent, 91);
        }

    /**
     * JNI function to declare what we found out about attempting to install an app.
     *
     * @param identifier Which should resolve to HostedOffer.getApkIdentifier().
     * @param result An AppOfferDownloadStatus containing the final result.
     * @param apkLocalPath The path where the package has been downloaded (local disk path).
     * @param reason A textual message that explains why something happened, if it did not go as expected.
     */
    public static void processInstalledApp(
        ServiceControllerActivity controller,
        String identifier,
        AppOfferDownloadStatus result,
        String apkLocalPath,
        String reason)
        {
        // whatHappened holds the text for the cancel toast or the error detail; errorMessage, when
        // set, triggers the single toast after the switch.
        String whatHappened = null;
        String errorMessage = null;

        switch (result)
            {
            case Cancelled:
                // Cancelled shows its toast at once and leaves errorMessage null, so no second
                // toast follows.
                whatHappened = controller.getString(R.string.InstallApkDialogCancelled, identifier);
                FancyToast.makeText(controller, whatHappened, 1).show();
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
                // Every failure status, InProgress included, is reported the same way: the status
                // text plus the reason, so HashMismatch with reason "size" becomes "HashMismatch:
                // size" inside the InstallApkDialogError string.
                whatHappened = String.valueOf(result);
                // An empty reason is treated like null, so no trailing ": " is added.
                if (reason != null  &&  reason.length() > 0)
                    {
                    whatHappened += ": " + reason;
                    }
                errorMessage = controller.getString(R.string.InstallApkDialogError, whatHappened);
                break;
            // Success passes the downloaded path to the path-based install(), which makes the file
            // readable and starts the system installer; its boolean result is ignored here.
            case Success:
                //Download was successful
                install(controller, identifier, apkLocalPath);
                break;
            // Any other status is ignored and shows no toast.
            default:
                break;
            }

        if (errorMessage != null)
            {
            FancyToast.makeText(controller, errorMessage, 1).show();
            }
        }

    /**
     * JNI function to declare what we found out about attempting to install an app.
     *
     * @param svc Our only way to get to resources.
     * @param identifier Which should resolve to HostedOffer.getApkIdentifier().
     * @param result An AppOfferDownloadStatus containing the final result.
     * @param apkLocalPath The path where the package has been downloaded (local disk path).
     * @param reason A textual message that explains why something happened, if it did not go as expected.
     */
    public static void processInstalledApp(
        final TemAgentService svc,
        final String identifier,
        final AppOfferDownloadStatus result,
        final String apkLocalPath,
        final String reason)
        {
        // Handles statuses the same way as the controller overload, but a service has no activity
        // to start the installer from, so errors and cancels toast directly and success posts a
        // notification instead.
        String whatHappened = null;
        String errorMessage = null;

        switch (result)
            {
            case Error:
            case ConfigurationError:
            case IOFailure:
            case DownloadFailed:
            case Killed:
            case Busy:
            case HashMismatch:
            case NotAvailable:
            case InProgress:
                whatHappened = String.valueOf(result);
                if (reason != null  &&  reason.length() > 0)
                    {
                    whatHappened += ": " + reason;
                    }
                errorMessage = svc.getString(R.string.InstallApkDialogError, whatHappened);

                FancyToast.makeText(svc, errorMessage, 1).show();
                break;
            case Cancelled:
                FancyToast.makeText(svc, svc.getString(R.string.InstallApkDialogCancelled, identifier), 1).show();
                break;
            // The identifier fills two parameter slots of createInstallAppNotification, along with
            // the local APK path.
            case Success:
                //Download was successful.
                FancyNotifications.createInstallAppNotification(svc, identifier, identifier, apkLocalPath);
                break;
            default:
                break;
            }
        }


    /**
     * Installs the package file.
     *
     * The file is made world readable (or copied to a readable temporary file) and then handed to the installer.
     *
     * @param controller This is the UI thread that will spawn the installation.
     * @param identifier This is the identifier of the app we're trying to install.
     * @param apkFilePath A full path to the local package file (e.g. /var/tmp/....)
     *
     * @return We gave it a shot, but do we think the installation succeeded?
     * Once we run the system installer/package handler we have no idea whether it succeeded or not (and we won't know).
     */
    public static boolean install(
        ServiceControllerActivity controller,
        String identifier,
        String apkFilePath)
        {
        // Set true only after installApplication has been called; true means the installer was
        // launched, not that the package was installed.
        boolean mightSucceed = false;

        // Purges older files in the APK temp area before a new temp file may be created below;
        // this is how temporary APKs from downloadAndInstallUI and this method are reclaimed.
        TempFiles.cleanOldFiles(TempFiles.TempFileType.FILE_TYPE_APKS);

        //First, does the file exist, can we see it and read it?
        File originalApkFile = new File(apkFilePath);
        boolean exists = originalApkFile.exists();
        boolean isFile = originalApkFile.isFile();
        boolean canRead = originalApkFile.canRead();

        // If any one check fails, the method returns false with only a log line showing the three
        // flags, such as "false false false" for a missing path; no toast is shown in this case.
        if (!exists  ||  !isFile   ||   !canRead)
            {
            //We could not open the file... let us know
            Log.i(
                "[TEM]",
                "[OffersInstaller] Could not open file ["
                    + originalApkFile
                    + "]. Flags are ["
                    + exists + " " + isFile + " " + canRead + "]");
            }
        else
            {
            //We can see it, we can read it.
            File lessPrivateFile = null;

            //First, we try CHMOD
            if (CommandLineTools.haveCommand(CommandLineTools.SupportedCommands.CHMOD))
                {
                // chmod a+r makes the file readable by every user so the package installer, which
                // runs as another app, can open it; an exit code of 0 is taken as success.
                int resultOfCall = CommandLineTools.runCommand(CommandLineTools.SupportedCommands.CHMOD, "a+r", originalApkFile.getAbsolutePath());
                if (resultOfCall == 0)
                    {
                    //Success!
                    lessPrivateFile = originalApkFile;
                    }
                }

            // Reached when chmod is missing or returned non-zero; a new temp file in the APK area
            // becomes the target instead.
            if (lessPrivateFile == null)
                {
                //We can't make this file readable worldwide, so we copy it to a temp file instead
                try
                    {
                    lessPrivateFile = TempFiles.createTempFile("TemAgent_", ".apk", TempFiles.TempFileType.FILE_TYPE_APKS);
                    }
                catch (Exception e)
                    {
                    Log.w("[TEM]", "[OffersIstaller] Could not create a temporary file");
                    }

                // Covers both an exception from createTempFile and a null return; the user sees
                // the temp-file error toast and false is returned.
                if (lessPrivateFile == null)
                    {
                    //It's time to get out.
                    FancyToast.makeText(controller, R.string.ErrorCouldNotCreateTempFile, 1).show();
                    return mightSucceed;
                    }
                }

            //Install, if we managed to copy it
            if (FileUtils.copyFile(originalApkFile, lessPrivateFile, false))
                {
                // Reached only when FileUtils.copyFile reports success for the target chosen
                // above, and that target is what the installer receives.
                installApplication(controller, lessPrivateFile);
                mightSucceed = true;
                }
            else
                {
                //We could not copy it
                Log.w(
                    "[TEM]",
                    "[OffersInstaller] Could not copy file contents from ["
                        + originalApkFile.getAbsolutePath()
                        + "] to ["
                        + lessPrivateFile.getAbsolutePath()
                        + "]");
                // A failed copy reuses the temp-file error string for its toast and leaves the
                // result false.
                FancyToast.makeText(controller, R.string.ErrorCouldNotCreateTempFile, 1).show();
                }
            }

        return mightSucceed;
        }
    }
