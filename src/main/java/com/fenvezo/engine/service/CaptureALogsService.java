/*
 * Service that, when the CaptureALogs preference is true, runs in the foreground and keeps one
 * ThreadedALogReader built with the file name from ALogs.getALogFileName(). onCreate prepares
 * application paths and extracted raw files before any start command arrives. Each enabled start
 * command ends the current reader and starts a new one, and onDestroy ends the reader and drops
 * the foreground notification. isRunning lets other code ask the ActivityManager whether this
 * service is active.
 */
package com.fenvezo.engine.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.fenvezo.engine.lib.ALogs;
import com.fenvezo.engine.lib.ApplicationPaths;
import com.fenvezo.engine.lib.RawResources;
import com.fenvezo.engine.lib.TempFiles;
import com.fenvezo.engine.lib.ThreadedALogReader;
import com.fenvezo.engine.log.JavaLog;
import com.fenvezo.engine.preferences.TemSharedPreferences;
import com.fenvezo.engine.ui.FancyNotifications;
import com.fenvezo.engine.ui.NotificationIDs;

public class CaptureALogsService extends Service
{
  /**
   * Null until the first enabled start; only the latest reader is kept here.
   */
  private ThreadedALogReader aLogReader = null;

  public CaptureALogsService()
  {}

  /**
   * Compares this class's fully qualified name with each running service and stops at the first
   * match.
   */
  public static boolean isRunning(Context context)
  {
    boolean retCode = false;

    String myName = CaptureALogsService.class.getName();
    ActivityManager mgr = (ActivityManager)context.getSystemService(ACTIVITY_SERVICE);
    for (ActivityManager.RunningServiceInfo info : mgr.getRunningServices(Integer.MAX_VALUE))
    {
      if (myName.equals(info.service.getClassName()))
      {
        retCode = true;
        break;
      }
    }
    return retCode;
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    // Returning null means clients cannot bind, so the service is only ever started.
    return null;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    // [IMPORTANT] Init paths and resources
    ApplicationPaths.init(this, TempFiles.TempFileType.FILE_TYPE_SERVICE);
    // Must run after ApplicationPaths.init, since it reads getFilesPath().
    RawResources.extractFiles(this, ApplicationPaths.getFilesPath());
    JavaLog.d("[CaptureALogsService] Created service");
  }

  @Override
  @SuppressWarnings("CallToNativeMethodWhileLocked")
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    JavaLog.d("[CaptureALogsService] Entering start command");
    // Check if ALogs are enabled
    final boolean enabled = TemSharedPreferences.getBooleanFromOtherProcesses(this, "CaptureALogs", false);
    if (enabled)
    {
      JavaLog.d("[CaptureALogsService] Switching to foreground service");
      // This runs on every enabled start, including repeated ones.
      startForeground(NotificationIDs.JAVA_NOTIFICATION_FOREGROUND_ALOGS_SERVICE, FancyNotifications.createALogsServiceForegroundNotification(this));
      // Ending the old reader first keeps repeated start commands from leaving two readers
      // running.
      if (aLogReader != null)
      {
        JavaLog.d("[CaptureALogsService] Terminating previous instance");
        aLogReader.terminate();
      }
      JavaLog.d("[CaptureALogsService] Launching service");
      aLogReader = new ThreadedALogReader(ALogs.getALogFileName());
      aLogReader.start();
    } else
    {
      // When disabled, a reader left from an earlier start keeps running and the service is not
      // stopped.
      JavaLog.d("[CaptureALogsService] SAVE_ALOGS_ENABLED is false. Service will not start");
    }
    // If this service gets killed by low memory we always recreate it
    return START_STICKY;
  }

  @Override
  @SuppressWarnings("CallToNativeMethodWhileLocked")
  public void onDestroy()
  {
    JavaLog.d("[CaptureALogsService] Destroying service");
    if (aLogReader != null)
    {
      aLogReader.terminate();
    }
    // Passing true also removes the notification posted in onStartCommand.
    stopForeground(true);
    super.onDestroy();
  }
}
