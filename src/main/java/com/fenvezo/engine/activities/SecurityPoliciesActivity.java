/*
 * Shows security policies in two tabs, TEM scope and global scope. Each tab is a
 * SecurityPoliciesFragment that learns its scope by name through a "Scope" argument. While the
 * activity is resumed, it listens for UPDATED_SECURITY_POLICY broadcasts and refreshes every tab's
 * fragment. The tab list kept in tabbedFragments is what lets triggerRefresh reach those
 * fragments.
 */
package com.fenvezo.engine.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fenvezo.engine.R;
import com.fenvezo.engine.security.SecurityPolicy.SecurityPolicyScope;
import com.fenvezo.engine.ui.fragments.SecurityPoliciesFragment;
import com.fenvezo.engine.ui.widgets.TabbedFragment;
import com.fenvezo.engine.ui.widgets.TabbedFragmentsActivity;

import java.util.Vector;

public class SecurityPoliciesActivity extends TabbedFragmentsActivity
{
	private Vector<TabbedFragment> tabbedFragments = new Vector<TabbedFragment>();

	private final BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive( Context paramContext, Intent paramIntent )
		{
			triggerRefresh();
		}
	};

	private final IntentFilter intentFilter = new IntentFilter( "com.fenvezo.engine.action.UPDATED_SECURITY_POLICY" );

	@Override
	public void onResume()
	{
		super.onResume();
		registerReceiver( receiver, intentFilter );
	}

	@Override
	public void onPause()
	{
		super.onPause();
		unregisterReceiver( receiver );
	}

	@Override
	protected Vector<TabbedFragment> initFragments( Bundle savedInstanceState )
	{
		// Clearing first keeps the list at two tabs if initFragments runs again, instead of
		// growing to four.
		tabbedFragments.clear();
		tabbedFragments.add( newScreen( this, SecurityPolicyScope.SECURITY_POLICY_TEM,
				R.string.SecurityPoliciesTemPolicies ) );
		tabbedFragments.add( newScreen( this, SecurityPolicyScope.SECURITY_POLICY_GLOBAL,
				R.string.SecurityPoliciesGlobalPolicies ) );
		return tabbedFragments;
	}

	/**
	 * The scope's string form serves both as the fragment argument and as the tab tag; the tab
	 * label comes from the given string resource.
	 */
	private static TabbedFragment newScreen( Context context, SecurityPolicyScope scope, int stringId )
	{
		Bundle args = new Bundle();
		args.putString( "Scope", scope.toString() );
		return new TabbedFragment( Fragment.instantiate( context,
				SecurityPoliciesFragment.class.getName(), args ), scope.toString(), context.getString( stringId ) );
	}

	public void triggerRefresh()
	{
		for( TabbedFragment tf : tabbedFragments )
		{
			Fragment fragment = tf.getFragment();
			// Tabs holding fragments of any other type are skipped rather than cast.
			if( fragment instanceof SecurityPoliciesFragment )
			{
				( ( SecurityPoliciesFragment ) fragment ).refresh();
			}
		}
	}
}
