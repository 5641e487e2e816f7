/*
 * Preference screen for troubleshooting, built from troubleshooting_preferences, that passes its
 * lifecycle and legacy dialog callbacks on to TroubleshootCommonCode. TroubleshootCommonCode
 * receives this activity as both its Context and its Preferenceable. Before the screen is
 * inflated, application paths are set up for activity temp files and the raw resources are
 * extracted into the files path.
 */
package com.fenvezo.engine.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.fenvezo.engine.R;
import com.fenvezo.engine.lib.ApplicationPaths;
import com.fenvezo.engine.lib.RawResources;
import com.fenvezo.engine.lib.TempFiles.TempFileType;
import com.fenvezo.engine.preferences.Preferenceable;
import com.fenvezo.engine.preferences.TroubleshootCommonCode;

public class TroubleshootActivity extends PreferenceActivity implements Preferenceable
{
	private TroubleshootCommonCode commonCode = new TroubleshootCommonCode( this, this );

	@SuppressWarnings( "deprecation" )
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		Context context = getApplicationContext();
		ApplicationPaths.init( context, TempFileType.FILE_TYPE_ACTIVITY );
		// Extraction follows path setup and comes before the preferences are inflated.
		RawResources.extractFiles( context, ApplicationPaths.getFilesPath() );
		addPreferencesFromResource( R.xml.troubleshooting_preferences );
		commonCode.onCreate( savedInstanceState );
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		commonCode.onResume();
	}

	@Override
	protected void onPause()
	{
		// The common code is paused before super.onPause, the reverse of onResume, where super
		// runs first; onDestroy keeps the same order.
		commonCode.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		commonCode.onDestroy();
		super.onDestroy();
	}

	@SuppressWarnings( "deprecation" )
	@Override
	protected Dialog onCreateDialog( int dialogId )
	{
		return commonCode.onCreateDialog( dialogId );
	}

	@SuppressWarnings( "deprecation" )
	@Override
	protected void onPrepareDialog( int dialogId, Dialog dialog )
	{
		commonCode.onPrepareDialog( dialogId, dialog );
	}
}
