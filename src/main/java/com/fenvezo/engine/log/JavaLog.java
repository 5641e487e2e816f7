/*
 * Wraps Android logging under one tag that setTag can replace at any time; warning and info text
 * goes through safeFormat, while debug output is dropped because LOG_DEBUG is false.
 */
package com.fenvezo.engine.log;

import android.util.Log;

public class JavaLog
{
	private static final boolean LOG_DEBUG = false;
	private static volatile String TAG = "[TEM]";
	
	/**
	 * If formatting throws, e.g. "%d" with a String argument, a warning is logged and the
	 * unformatted pattern is returned instead.
	 */
	private static String safeFormat(String format, Object... args)
	{
		try
		{
			format = String.format(format, args);
		}
		catch(RuntimeException e)
		{
			Log.w(TAG, "[JavaLog] Problem handling message ["+format+"]");
			Log.w(TAG, e);
		}
		return format;
	}
	
	public static void setTag(String t)
	{
		TAG = t;
	}
	
	public static void w(String format, Object... args)
	{
		Log.w(TAG, safeFormat(format, args));
	}
	
	public static void w(Throwable t)
	{
		Log.w(TAG, t);
	}
	
	/**
	 * Information that is often likely to be printed
	 */
	public static void i(String format, Object... args)
	{
		Log.i(TAG, safeFormat(format, args));
	}
	
	/** 
	 * Detailed information only useful during development
	 */
	public static void d(String format, Object... args)
	{
		if(!LOG_DEBUG)
			return;
		Log.d(TAG, String.format(format, args));
	}
}
