package com.fenvezo.engine.ui.widgets;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * One page a tabbed fragment, in the order of the activity's list. The fragment a page shows (after
 * a recreation, the one restored) is set back into its tabbed fragment.
 */
public class PagerAdapter extends FragmentPagerAdapter
{
	private final List<TabbedFragment> tabbedFragments;

	public PagerAdapter( FragmentManager fm, List<TabbedFragment> tabbedFragments )
	{
		super( fm );
		this.tabbedFragments = tabbedFragments;
	}

	@Override
	public Fragment getItem( int position )
	{
		return tabbedFragments.get( position ).getFragment();
	}

	@Override
	public Object instantiateItem( ViewGroup container, int position )
	{
		Fragment fragment = ( Fragment ) super.instantiateItem( container, position );
		tabbedFragments.get( position ).setFragment( fragment );
		return fragment;
	}

	@Override
	public int getCount()
	{
		return tabbedFragments.size();
	}
}
