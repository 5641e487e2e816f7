/*
 * Adds home-screen shortcuts that open a web address, either from a file holding a url and a title
 * or from direct values. setWebClip reads and parses the file, checks both fields, then hands them
 * to createWebClip. createWebClip builds a view intent for the url and broadcasts it inside a
 * launcher install-shortcut intent.
 */
package com.fenvezo.engine.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenvezo.engine.R;
import com.fenvezo.engine.log.JavaLog;

import java.io.File;

public class WebClips
{
	private static final String KEY_URL      = "url";
	private static final String KEY_TITLE    = "title";

	public static boolean setWebClip(Context context, String filePath)
	{
		boolean result = false;
		
		File file = new File(filePath);

		// A missing or unreadable file, blank content, or a blank url or title each yield false
		// with a warning.
		if(file.exists() == true && file.canRead() == true)
		{
			String fileJsonString = FileUtils.readFileAsString(file);
			
			if(Misc.isBlankOrNull(fileJsonString))
			{
				JavaLog.w("[WebClips] Invalid content in file [%s]", filePath);
			}
			else
			{
				SimplePolicyParser parameters = new SimplePolicyParser(fileJsonString);
				
				String url = parameters.get(KEY_URL);
				String title = parameters.get(KEY_TITLE);
				
				// check title and url
				if(Misc.isBlankOrNull(url) || Misc.isBlankOrNull(title))
				{
					JavaLog.w("[WebClips] Cannot create WebClip using URL [%s] and Title [%s]", url, title);
				}
				else
				{
					result = createWebClip(context, title, url);
				}
			}
		}
		else
		{
			JavaLog.w("[WebClips] Cannot read file [%s]", filePath);
		}
		
		return result;
	}
	
	public static final boolean createWebClip(final Context context, final String name, final String url)
	{
		JavaLog.d("[WebClips] Creating WebClip using url [%s] and title [%s]", url, name);
		
		Intent clicker = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// The CRC32 of the url becomes the browser application id, so the same url always gets the
		// same id.
		clicker.putExtra("com.android.browser.application_id", Long.toString(Misc.toCrc32(url)));

		Intent.ShortcutIconResource iconResources = Intent.ShortcutIconResource.fromContext(context, R.drawable.fenvezo_big);
		Intent intent = new Intent("android.intent.action.CREATE_SHORTCUT");

		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, clicker);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResources);
		// This replaces the action given in the constructor, so the broadcast carries the launcher
		// install action.
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
				
		context.sendBroadcast(intent);

		// True only means the broadcast was sent; whether any launcher added the shortcut is not
		// known here.
		return true;
	}
	
	public static final boolean removeWebClip(final Context context, final String name)
	{
		JavaLog.d("[WebClips] Creating WebClip [%s] using title [%s]", name);
		Intent intent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		context.sendBroadcast(intent);
		
		// Returns true without checking the broadcast's outcome.
		return true;
	}

}
