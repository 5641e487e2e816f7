package com.fenvezo.engine.ui.widgets;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Gives each tab an empty view: the tabs only select pages, and the ViewPager shows the content.
 */
public class TabFactory implements TabHost.TabContentFactory
{
	private final Context context;

	public TabFactory( Context context )
	{
		this.context = context;
	}

	@Override
	public View createTabContent( String tag )
	{
		View v = new View( context );
		v.setMinimumWidth( 0 );
		v.setMinimumHeight( 0 );
		return v;
	}
}
