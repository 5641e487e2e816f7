/*
 * Base activity that keeps a TabHost and a ViewPager at the same position. Subclasses supply a
 * list of TabbedFragment entries; each entry becomes a tab in list order, and the same list backs
 * the pager adapter. Selecting a tab moves the pager, and swiping the pager selects the tab. The
 * current tab's tag is saved with the instance state and restored at the end of onCreate.
 */
package com.fenvezo.engine.ui.widgets;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.fenvezo.engine.R;
import com.fenvezo.engine.ui.NavBarable;
import com.fenvezo.engine.ui.Navbar;
import com.fenvezo.engine.ui.NavbarElement;

import java.util.Vector;

public abstract class TabbedFragmentsActivity extends FragmentActivity implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener, NavBarable
{
	private static final String SAVE_INSTANCE_CURRENT_TAB = "currentTab";

	private TabHost     tabHost;
	private ViewPager   viewPager;
	private TabFactory  tabFactory;
	private PagerAdapter pagerAdapter;

	/**
	 * Called once from onCreate; the order of the returned list fixes both tab and page positions,
	 * and savedInstanceState is null on a fresh start.
	 */
	protected abstract Vector<TabbedFragment> initFragments( Bundle savedInstanceState );

	@Override
	protected void onSaveInstanceState(Bundle outState){
		// The tab is saved by its tag rather than its index, so onCreate restores it with
		// setCurrentTabByTag.
		outState.putString( SAVE_INSTANCE_CURRENT_TAB, tabHost.getCurrentTabTag() );
		super.onSaveInstanceState( outState );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.tabbed_fragments_activity );

		ViewGroup navbar = (ViewGroup)findViewById( R.id.Navbar );
		// The navbar may be absent from the layout
		if( navbar != null )
		{
			Navbar.navbarMe( this, Navbar.makeNavbar( this ) );
		}

		tabFactory = new TabFactory( this );

		tabHost= (TabHost)findViewById( android.R.id.tabhost );
		// setup() must be called before addTab, because the TabHost is looked up by id.
		tabHost.setup();

		Vector<TabbedFragment> tabbedFragments = initFragments( savedInstanceState );
		for( TabbedFragment tf:tabbedFragments )
			addTab(tabHost, tf);

		tabHost.setOnTabChangedListener( this );

		pagerAdapter = new PagerAdapter( getSupportFragmentManager(), tabbedFragments );
		viewPager = (ViewPager)findViewById( R.id.viewpager );
		viewPager.setAdapter( pagerAdapter );
		viewPager.setOnPageChangeListener( this );

		// This runs after the adapter and both listeners are in place, so selecting the saved tab
		// reaches onTabChanged and moves the pager to the same page.
		if(savedInstanceState!=null){
			tabHost.setCurrentTabByTag(savedInstanceState.getString(SAVE_INSTANCE_CURRENT_TAB));
		}
	}

	private void addTab(TabHost tabHost, TabbedFragment tabbedFragment)
	{
		TabHost.TabSpec tabSpec = tabHost.newTabSpec( tabbedFragment.getTag() )
				.setIndicator( tabbedFragment.getLabel() );
		tabSpec.setContent( tabFactory );
		tabHost.addTab( tabSpec );
	}

	@Override
	public void onTabChanged( String tag )
	{
		// The tab index is used rather than the tag, because tabs and pages are built from the
		// same list in the same order.
		int pos = this.tabHost.getCurrentTab();
		this.viewPager.setCurrentItem(pos);
	}

	@Override
	public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels )
	{
	}

	@Override
	public void onPageSelected( int position )
	{
		// A swipe is mirrored back onto the tabs; together with onTabChanged, this keeps both
		// widgets at the same index.
		this.tabHost.setCurrentTab(position);
	}

	@Override
	public void onPageScrollStateChanged( int state )
	{
	}

	@Override
	public void addNavbar( NavbarElement[] elements )
	{
		Navbar.navbarMe( getActivity(), elements );
	}

	@Override
	public Activity getActivity()
	{
		return this;
	}
}
