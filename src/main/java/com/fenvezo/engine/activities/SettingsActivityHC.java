/*
 * Fragment-based settings screen for Honeycomb and later. It sets up paths and extracts raw
 * resources in the same way as SettingsActivity, then shows a SettingsFragment in place of the
 * content view. The legacy dialog callbacks are passed on to that fragment, which is why it is
 * kept in a field.
 */
package com.fenvezo.engine.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;

import com.fenvezo.engine.lib.ApplicationPaths;
import com.fenvezo.engine.lib.RawResources;
import com.fenvezo.engine.lib.TempFiles.TempFileType;
import com.fenvezo.engine.ui.fragments.SettingsFragment;

public class SettingsActivityHC extends Activity
{
	private SettingsFragment temPreferencesFragment;

	@SuppressWarnings( "deprecation" )
	@TargetApi( VERSION_CODES.HONEYCOMB )
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		Context context = getApplicationContext();
		ApplicationPaths.init( context, TempFileType.FILE_TYPE_ACTIVITY );
		RawResources.extractFiles( context, ApplicationPaths.getFilesPath() );
		// A new fragment is created on each onCreate and replaces whatever is currently in
		// android.R.id.content.
		temPreferencesFragment = new SettingsFragment();
		getFragmentManager().beginTransaction().replace( android.R.id.content,
				temPreferencesFragment ).commit();
	}

	@SuppressWarnings( "deprecation" )
	@Override
	protected Dialog onCreateDialog( int dialogId )
	{
		return temPreferencesFragment.onCreateDialog( dialogId );
	}

	@SuppressWarnings( "deprecation" )
	@Override
	protected void onPrepareDialog( int dialogId, Dialog dialog )
	{
		temPreferencesFragment.onPrepareDialog( dialogId, dialog );
	}
}
