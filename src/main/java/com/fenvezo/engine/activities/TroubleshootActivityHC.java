/*
 * Fragment-based troubleshooting screen for Honeycomb and later. It sets up paths and extracts raw
 * resources in the same way as TroubleshootActivity, then shows a TroubleshootFragment in place of
 * the content view. The legacy dialog callbacks are passed on to that fragment, which is why it is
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
import com.fenvezo.engine.ui.fragments.TroubleshootFragment;

public class TroubleshootActivityHC extends Activity
{
	private TroubleshootFragment temTroubleshootingFragment;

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
		temTroubleshootingFragment = new TroubleshootFragment();
		getFragmentManager().beginTransaction().replace( android.R.id.content,
				temTroubleshootingFragment ).commit();
	}

	@SuppressWarnings( "deprecation" )
	@Override
	protected Dialog onCreateDialog( int dialogId )
	{
		return temTroubleshootingFragment.onCreateDialog( dialogId );
	}

	@SuppressWarnings( "deprecation" )
	@Override
	protected void onPrepareDialog( int dialogId, Dialog dialog )
	{
		temTroubleshootingFragment.onPrepareDialog( dialogId, dialog );
	}
}
