/*
 * Builds the path of a dated log file in the app's files folder and deletes every file in that
 * folder whose name begins with the log prefix. The folder path is cached in a static field on
 * first use. Deletion asks ApplicationPaths for the folder again each time instead of reading that
 * cache.
 */
package com.fenvezo.engine.lib;

import android.annotation.SuppressLint;
import android.text.format.DateFormat;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Date;

public class ALogs {
	private static String filesPath = null;
	private static final String aLogFilePrefix = "TemAgentAlog_";
	
	@SuppressLint("SdCardPath")
	public static String getALogFileName() {
		
    	// The cache is filled only while blank, so a later change to the files path is not picked
    	// up here.
    	if (Misc.isBlankOrNull(ALogs.filesPath)) {
    		ALogs.filesPath = ApplicationPaths.getFilesPath();
    		if (ALogs.filesPath == null || ALogs.filesPath.length() == 0) {
    			// fall back to the default files folder of the package
    			ALogs.filesPath = "/data/data/com.fenvezo.engine/files/";
    		}
    	}

		// The yyyyMMdd stamp gives one file name per calendar day, so all writes within a day go
		// to the same file.
		String temAgentAlogFileName = ALogs.aLogFilePrefix 
									+ DateFormat.format("yyyyMMdd", new Date(System.currentTimeMillis())).toString()
									+ ".log";

		return Misc.buildPath(ALogs.filesPath, temAgentAlogFileName);
	}
	
	
	public static void deleteALogs() {
    	FilenameFilter aLogFilter = new FilenameFilter() {
    		@Override
    		public boolean accept(File dir, String name) {
    			return name.startsWith(ALogs.aLogFilePrefix);
    		}
    	};
		
		File rootFolder = new File(ApplicationPaths.getFilesPath());
        String[] files = rootFolder.list(aLogFilter);
        // list returns null when the folder is missing or cannot be read; in that case nothing is
        // deleted.
        if (files == null) {
        	return;
        }
        for (String file : files) {
        	new File(Misc.buildPath(ApplicationPaths.getFilesPath(), file)).delete();
        }		
	}

}
