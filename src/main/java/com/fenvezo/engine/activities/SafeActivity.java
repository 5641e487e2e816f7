/*
 * Hosts the SafeFragment from its layout and attaches a navbar when the layout has a Navbar view.
 * On each resume it calls TemPluginManager.refresh before updating the fragment, so the update
 * always runs after the refresh.
 */
package com.fenvezo.engine.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.fenvezo.engine.R;
import com.fenvezo.engine.plugins.TemPluginManager;
import com.fenvezo.engine.ui.Navbar;
import com.fenvezo.engine.ui.fragments.SafeFragment;

public class SafeActivity extends FragmentActivity
{
	private SafeFragment safeFragment;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.safe_activity );
		safeFragment = ( SafeFragment ) getSupportFragmentManager().findFragmentById( R.id.SafeFragment );
		ViewGroup navbar = ( ViewGroup ) findViewById( R.id.Navbar );
		if( navbar != null )
		{
			safeFragment.addNavbar( Navbar.makeNavbar( safeFragment ) );
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		TemPluginManager.refresh( this );
		if( safeFragment != null )
		{
			safeFragment.update();
		}
	}
}
