/*
 * Holds the paths used across the app in static fields, which init fills once from an Android
 * Context and which the static getters then read. Each getter returns null until init has run.
 * init also creates the activity and service temp subfolders under the files path, and on every
 * call it may clean old temp files of a given type. The log file and exported-log paths are not
 * stored: they are worked out on each call, from today's date or from the external storage state.
 */
package com.fenvezo.engine.app;

import android.content.Context;
import android.os.Environment;
import android.text.format.DateFormat;

import com.fenvezo.engine.lib.Misc;
import com.fenvezo.engine.lib.TempFiles;

import java.io.File;
import java.util.Date;

/**
 * Sets and keeps track of all paths used within the app
 *
 */
public class ApplicationPaths {
	/** files path */
    private static String filesPath;
	private static String preferencesPath;

    private static String executablePath;

    private static File tempFolderForActivities;
    private static File tempFolderForServices;

    public static final String PREFIX_APK = "TemAgent_";
    public static final String PREFIX_EMAIL = "TemAgent_";

    public static final String FILE_MASTHEAD = "actionsite.afxm";
    public static final String FILE_BES_CLIENT_CONFIG = "besclient.config";

    public static final String MASTHEAD_TEMP_FILE_NAME = "actionsite.";
    public static final String MASTHEAD_TEMP_FILE_EXTENSION = "bfm";
    
    public static final String TEMP_FOLDER = "temp_files";
    private static final String TEMP_FOLDER_ACTIVITY = "activity";
    private static final String TEMP_FOLDER_SERVICE = "service";
    
    private static final String PREFERENCESFOLDER = "shared_prefs";
    public static final String PREFIX_EXPORT_LOGS = "besagent";
    private static final String EXPORTED_LOG_FILES = "besagent.zip";
        
    private static final String LOG_FILE_FORMAT = "__BESData/__Global/Logs/{date}.log";
	
	public static void init(Context context, TempFiles.TempFileType deleteFiles) {
		// Paths are set only while one of them is still null, so a later call with another Context
		// keeps the first values and goes straight to the cleanup step.
		if (filesPath == null || executablePath == null) {
			// get the directory where the masthead file is located.
	        filesPath = context.getFilesDir().getAbsolutePath();
	        
	        // get the directory where the APK file is located
	        executablePath = context.getPackageCodePath();
	        
			// Joins dataDir, shared_prefs and "<package>_preferences.xml", the file Android uses
			// for an app's default shared preferences.
			preferencesPath = Misc.buildPath(context.getApplicationInfo().dataDir,
					PREFERENCESFOLDER,
					context.getPackageName() + "_preferences.xml");
	        
	     // create temp folder within filesPath for activities
	        tempFolderForActivities = new File(Misc.buildPath(filesPath, TEMP_FOLDER, TEMP_FOLDER_ACTIVITY));
	        // mkdirs also creates the missing temp_files parent, and the existence check skips it
	        // when the folder is already there.
	        if (tempFolderForActivities.exists() && tempFolderForActivities.isDirectory()) {
	        } else {
	        	if (!tempFolderForActivities.mkdirs()) {
	        	}
	        }
	    
	        // create temp folder within filesPath for services
	        tempFolderForServices = new File(Misc.buildPath(filesPath, TEMP_FOLDER, TEMP_FOLDER_SERVICE));
	        if (tempFolderForServices.exists() && tempFolderForServices.isDirectory()) {
	        } else {
	        	if (!tempFolderForServices.mkdirs()) {
	        	}
	        }
		}
		
		// Runs on every call, even after the paths are set, so each caller can clean its own temp
		// file type. A null type skips cleaning.
		if (deleteFiles != null) {
			TempFiles.cleanOldFiles(deleteFiles);
		}
	}

	public static String getFilesPath() { return filesPath; }
	
	public static File getTempFolderForActivities() { return tempFolderForActivities; }
	public static File getTempFolderForServices() { return tempFolderForServices; }
	
	public static String getExecutablePath() { return executablePath; }
	
	public static String getSharedPreferencesFile() { return preferencesPath; }
	
	/**
	 * Returns null when external storage is not mounted, so callers must check for null before
	 * using the file.
	 */
	public static File getExportedLogsFile(Context context) {
		File externalStorage = null;
        String state = Environment.getExternalStorageState();
        
        if (Environment.MEDIA_MOUNTED.equals(state)) {
        	externalStorage =
				new File(Misc.buildPath(Environment.getExternalStorageDirectory().getAbsolutePath(), EXPORTED_LOG_FILES));            		
        }
        return externalStorage;
	}

	public static File getLogFilePath() {
		// {date} becomes today's date as yyyyMMdd (four-digit year, two-digit month, two-digit
		// day), giving __BESData/__Global/Logs/<yyyyMMdd>.log under the files path; this needs
		// init to have set filesPath first.
		final String logFile = Misc.buildPath(
				ApplicationPaths.getFilesPath(),
				LOG_FILE_FORMAT.replace("{date}",
										DateFormat.format("yyyyMMdd",
															new Date(System.currentTimeMillis())
										                 ).toString()
									   )
		);
		File file = new File(logFile);
		// Returns null when today's log is absent or unreadable, so callers get either a usable
		// file or nothing.
		return (file.exists() && file.canRead()) ? file : null;
	}
}
