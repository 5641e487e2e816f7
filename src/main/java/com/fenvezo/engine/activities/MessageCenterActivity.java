/*
 * Shows the message center: the layout supplies a MessageCenterFragment, and a navbar is attached
 * when the layout has a Navbar view. While the activity is resumed, an UPDATED_MESSAGES broadcast
 * makes the fragment refresh. The activity also builds the managed alert dialog DIALOG_MESSAGE,
 * whose title and message are filled from a Bundle each time it is shown.
 */
package com.fenvezo.engine.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.fenvezo.engine.R;
import com.fenvezo.engine.ui.DialogController;
import com.fenvezo.engine.ui.Navbar;
import com.fenvezo.engine.ui.fragments.MessageCenterFragment;

public class MessageCenterActivity extends FragmentActivity
{
	public static final int DIALOG_MESSAGE = 1;

	private MessageCenterFragment messageCenterFragment = new MessageCenterFragment();

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.message_center_activity );
		// Replaces the field with the fragment inflated from the layout; the cast fails if
		// R.id.MessageCenterFragment holds a fragment of another type.
		messageCenterFragment = ( MessageCenterFragment ) getSupportFragmentManager().findFragmentById( R.id.MessageCenterFragment );
		ViewGroup navbar = ( ViewGroup ) findViewById( R.id.Navbar );
		if( navbar != null )
		{
			messageCenterFragment.addNavbar( Navbar.makeNavbar( messageCenterFragment ) );
		}
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive( Context paramContext, Intent paramIntent )
		{
			triggerRefresh();
		}
	};

	private final IntentFilter intentFilter = new IntentFilter( "com.fenvezo.engine.action.UPDATED_MESSAGES" );

	@Override
	public void onResume()
	{
		super.onResume();
		// Registering here and unregistering in onPause keep the pair balanced, so broadcasts
		// refresh the list only while the activity is in the foreground.
		registerReceiver( receiver, intentFilter );
	}

	@Override
	public void onPause()
	{
		super.onPause();
		unregisterReceiver( receiver );
	}

	public void triggerRefresh()
	{
		if( messageCenterFragment != null )
		{
			messageCenterFragment.refresh();
		}
	}

	@Override
	protected Dialog onCreateDialog( int dialogId )
	{
		Dialog dialog = null;

		switch( dialogId )
		{
			// Message dialogs
			case DIALOG_MESSAGE:
				// An empty message is set at build time so the dialog has a message area that
				// onPrepareDialog can fill later.
				dialog = new AlertDialog.Builder( this ).setIcon(
						android.R.drawable.ic_dialog_alert ).setTitle(
						R.string.MessageMessage ).setMessage( "" ).setPositiveButton(
						android.R.string.ok, new DialogInterface.OnClickListener()
						{
							public void onClick( DialogInterface dialog, int whichButton )
							{
								DialogController.dismissDialog( MessageCenterActivity.this,
										DIALOG_MESSAGE );
							}
						} ).create();
				break;

			default:
				break;
		}

		return dialog;
	}

	@Override
	public void onPrepareDialog( int dialogId, Dialog dialog, Bundle args )
	{
		switch( dialogId )
		{
			// Message dialogs
			case DIALOG_MESSAGE:
				AlertDialog alertDialog = ( AlertDialog ) dialog;
				// args must be non-null, or this throws a NullPointerException. A missing title or
				// message key gives null for that field.
				alertDialog.setTitle( args.getString( "title" ) );
				alertDialog.setMessage( args.getString( "message" ) );
				break;

			default:
				break;
		}
	}
}
