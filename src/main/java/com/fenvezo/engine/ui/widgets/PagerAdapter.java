package com.fenvezo.engine.ui.widgets;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page a tabbed fragment, in the order of the activity's list.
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
	public int getCount()
	{
		return tabbedFragments.size();
	}
}
