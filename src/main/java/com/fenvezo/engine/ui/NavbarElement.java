/*
 * Immutable pairing of a label with a click listener, one breadcrumb step that Navbar.navbarMe
 * turns into a title or back button.
 */
package com.fenvezo.engine.ui;

import android.view.View;

public class NavbarElement {

	private String label;
	private View.OnClickListener onClickListener;

	public NavbarElement(String label, View.OnClickListener onClickListener) {
		super();
		this.label = label;
		this.onClickListener = onClickListener;
	}

	public String getLabel() {
		return label;
	}

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}

}
