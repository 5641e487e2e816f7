/*
 * Holds a fragment together with the tag and label used for its tab. The setters return the same
 * object so calls can be chained, as in new TabbedFragment(f, "a", "A").setLabel("B").
 */
package com.fenvezo.engine.ui.widgets;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;

@SuppressLint( "ValidFragment" )
public class TabbedFragment
{
	public TabbedFragment( Fragment fragment, String tag, String label )
	{
		this.fragment = fragment;
		this.tag = tag;
		this.label = label;
	}

	public TabbedFragment setFragment( Fragment fragment )
	{
		this.fragment = fragment;
		return this;
	}

	public Fragment getFragment()
	{
		return fragment;
	}

	public TabbedFragment setTag( String tag )
	{
		this.tag = tag;
		return this;
	}

	public String getTag()
	{
		return tag;
	}

	public TabbedFragment setLabel( String label )
	{
		this.label = label;
		return this;
	}

	public String getLabel()
	{
		return label;
	}

	private Fragment fragment;
	private String tag;
	private String label;
}
