/*
 * Appends one line, the current time formatted as "MM/dd/yy hh:mm:ss.SSS" followed by ": " and the
 * message, to the given file, encoded as UTF-8. The method is synchronized, so calls within this
 * process write their lines one after another. Each call opens and closes the file, and a failure
 * is only reported to the Android log.
 */
package com.fenvezo.engine.lib;

import android.annotation.SuppressLint;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * This class allows for instant logging of particular messages directly to local files,
 * bypassing the official Android log.
 */
public class InstantLogger
{
	@SuppressLint("SdCardPath")
	public static final String WAKELOCKS = "/mnt/sdcard/bes_wakelocks.log";
	
	public static synchronized void log(String logFile, String message)
	{
		File log = new File(logFile);
		FileOutputStream fos = null;
		
		try
		{
			String logMessage = DateFormat.format("MM/dd/yy hh:mm:ss.SSS", System.currentTimeMillis())+": "+message+"\n";
			// Opening in append mode keeps earlier entries and creates the file if it does not
			// exist.
			fos = new FileOutputStream(log, true);
			fos.write(logMessage.getBytes("UTF-8"));
		}
		catch (Exception ex)
		{
			Log.w("[TEM]", "[InstantLogger] Got a exception while writing a log entry: "+ex.getMessage(), ex);
		}
		finally
		{
			if (fos != null)
			{
				try
				{
					// A failure on close is ignored so that it cannot hide a successful write.
					fos.close();
				}
				catch (Exception ex)
				{}
			}
		}
	}
}
