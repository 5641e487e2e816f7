/*
 * Keeps the app's main file-system locations in static fields, filled once by init from an Android
 * Context and then read through static getters. init resolves the code path, the files directory
 * and the shared-preferences XML path, falling back to the data directory when the Context gives
 * null. It also creates the activity and service temp folders under the files directory. The
 * getters return null until init has run, so init must come first. getLogFilePath and
 * getExportedLogsFile build their paths on each call.
 */
package com.fenvezo.engine.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.text.format.DateFormat;

import java.io.File;
import java.util.Date;

/**
 * Class for Facade and Storage of the most important paths that are used in the
 * Applications
 *
 */
public class ApplicationPaths {

	public static final String PREFIX_APK = "TemAgent_";
	public static final String PREFIX_EMAIL = "TemAgent_";
	public static final String PREFIX_EXPORT_LOGS = "besagent";
	public static final String FILE_MASTHEAD = "actionsite.afxm";
	public static final String MASTHEAD_TEMP_FILE_NAME = "actionsite.";
	public static final String MASTHEAD_TEMP_FILE_EXTENSION = "bfm";
	public static final String FILE_TEMP_LOG = "iem_client.log";
	public static final String FILE_BES_CLIENT_CONFIG = "besclient.config";
	public static final String FILE_LIBCRYPTO = "libcrypto.so.1.0.0";
	public static final String FILE_LIBSSL = "libssl.so.1.0.0";
	public static final String FILE_ICU_DATA = "icudt49l.dat";
	public static final String FILE_SERVICE_STARTED = "ServiceHasStarted.log";
	public static final String EXPORTED_APK = "iem_tmp.apk";
	private static final String EXPORTED_LOG_FILES = "besagent.zip";
	public static final String TEMP_FOLDER = "temp_files";
	/**
	 * Set by init; null until then.
	 */
	private static String preferencesPath = null;
	private static final String PREFERENCESFOLDER = "shared_prefs";
	
	@SuppressLint("SdCardPath")
	public static final String EMSG_LOGS_DEFAULT_PATH = "/mnt/sdcard/besclientdebug.log";
	/**
	 * getLogFilePath replaces {date} with a yyyyMMdd stamp and resolves the result against
	 * filesPath.
	 */
	private static final String LOG_FILE_FORMAT = "__BESData/__Global/Logs/{date}.log";

	private static final String TEMP_FOLDER_ACTIVITY = "activity";
	private static final String TEMP_FOLDER_SERVICE = "service";

	private static String executablePath = null;
	private static String filesPath = null;

	private static File tempFolderForActivities = null;
	private static File tempFolderForServices = null;

	/**
	 * Paths are resolved only while filesPath or executablePath is still null, so later calls keep
	 * the first Context's values. Old temp files for fileType are cleaned on every call with a
	 * non-null type.
	 */
	public static void init(Context context, TempFiles.TempFileType fileType) {
		if (filesPath == null || executablePath == null) {
			String packageName = context.getApplicationInfo().dataDir;
			
			String codePath = 
					context.getPackageCodePath();
			// Falls back to the data directory when no package code path is available.
			executablePath = codePath != null ? codePath : packageName; 
			
			File filesDir = context.getFilesDir();
			if (filesDir != null) {				
				filesPath = filesDir.getAbsolutePath();
			}
			if (filesPath == null)
				filesPath = packageName;

			// Resolves to dataDir/shared_prefs/<package name>_preferences.xml.
			preferencesPath = Misc.buildPath(packageName, PREFERENCESFOLDER, context.getPackageName() + "_preferences.xml");
			
			tempFolderForActivities = new File(Misc.buildPath(filesPath, TEMP_FOLDER, TEMP_FOLDER_ACTIVITY));
			// mkdirs is tried only when the folder is not already an existing directory. Its
			// result is not checked, so the stored File may point at a missing folder.
			if ((tempFolderForActivities.exists() && tempFolderForActivities.isDirectory()) || tempFolderForActivities.mkdirs()) {
			}
			tempFolderForServices = new File(Misc.buildPath(filesPath, TEMP_FOLDER, TEMP_FOLDER_SERVICE));
			if ((tempFolderForServices.exists() && tempFolderForServices.isDirectory()) || tempFolderForServices.mkdirs()) {
			}
		}

		if (fileType != null) {
			TempFiles.cleanOldFiles(fileType);
		}
	}

	public static String getFilesPath() {
		return filesPath;
	}

	public static File getTempFolderForActivities() {
		return tempFolderForActivities;
	}

	public static File getTempFolderForServices() {
		return tempFolderForServices;
	}

	public static String getExecutablePath() {
		return executablePath;
	}

	public static String getSharedPreferencesFile() {
		return preferencesPath;
	}

	/**
	 * Returns besagent.zip in the external storage root only when the storage state is
	 * MEDIA_MOUNTED. Otherwise it returns null, which callers must handle.
	 */
	public static File getExportedLogsFile(Context context) {
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    return new File(Misc.buildPath(
	            Environment.getExternalStorageDirectory().getAbsolutePath(),
	            ApplicationPaths.EXPORTED_LOG_FILES));
		} else
			return null;
	}
	
	/**
	 * Builds today's log path, for example __BESData/__Global/Logs/<yyyyMMdd>.log under filesPath.
	 * It returns null instead of creating the file when the file is absent or unreadable.
	 */
	public static File getLogFilePath(){
		String filePath = LOG_FILE_FORMAT.replace("{date}", DateFormat.format("yyyyMMdd", new Date(System.currentTimeMillis())).toString());
		
		filePath = Misc.buildPath(filesPath, filePath);
		
		File f = new File(filePath);
		
		if (!f.exists() || !f.canRead())
			f = null;
		
		return f;
	}
	
}
