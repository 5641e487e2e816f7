package com.fenvezo.engine.lib;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.net.URISyntaxException;

/**
 * This class allows the agent to start applications, or send services intents where the result won't
 * be received by the agent.<br />
 * In short, it allows the agent to "fire and forget" intents.
 */
public class IntentLauncher
{
	/**
	 * Launch an intent, either as an Activity or as a Service.<br />
	 * If <tt>launchAsActivity</tt> is <tt>true</tt>, then the intent should point
	 * to an valid Activity to be fired up. If <tt>false</tt>, then the intent should
	 * point to a Service which can start up and not communicate back to the client.
	 * 
	 * @param context The Android context
	 * @param uriString The URI specifying the intent
	 * @param launchAsActivity <tt>true</tt> if the intent should be launched as an Activity,
	 *                         <tt>false</tt> as Service. 
	 * @return <tt>true</tt> on success, or <tt>false</tt> on failure
	 */
	public static boolean launchIntentFromUri(Context context, String uriString, boolean launchAsActivity)
	{
		boolean ret = false;
		Intent intent = null;
		final String TAG = "[TEM]";
		
		// Parse the intent description
		try
		{
			// Flags 0 accept either a plain URI or one carrying an intent description.
			intent = Intent.parseUri(uriString, 0);
		}
		catch (URISyntaxException ex)
		{
			Log.w(TAG, "[IntentLauncher] Could not process URI ["+uriString+"]");
			// Returns false without starting anything when the URI cannot be parsed.
			return ret;
		}
		
		// Launch the intent
		try
		{
			if (launchAsActivity)
			{
				// NEW_TASK is needed because the context may not be an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				
				Log.w(TAG, "[IntentLauncher] Successfully launched an activity for intent ["+intent+"]");
				ret = true;
			}
			else
			{
				ComponentName componentName = context.startService(intent);
				Log.w(TAG, "[IntentLauncher] Successfully launched a service for intent ["+intent+"] using component ["+componentName+"]");
				// startService returns null when no matching service exists, which counts as
				// failure here.
				ret = componentName != null;
			}
		}
		catch (SecurityException ex)
		{
			// Only SecurityException and ActivityNotFoundException are caught; any other exception
			// reaches the caller.
			Log.w(TAG, "[IntentLauncher] Got a security expection while opening intent ["+intent+"]");
		}
		catch (ActivityNotFoundException ex)
		{
			Log.w(TAG, "[IntentLauncher] Could not find an activity to process intent ["+intent+"]");
		}
		
		return ret;
	}

	/**
	 * Open the browser to an arbitrary URL.
	 * @param context The Android context
	 * @param url The URL to open
	 * @param newTask Not used
	 */
	public static void openBrowserUrl(Context context, String url, boolean newTask)
	{
		// No FLAG_ACTIVITY_NEW_TASK is added, so the context should be an Activity, and a missing
		// browser throws to the caller.
		Intent intentForUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

		context.startActivity(intentForUrl);
	}
}
