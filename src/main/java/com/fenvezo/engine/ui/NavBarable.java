/*
 * Exposes a screen's hosting activity to Navbar and accepts extra navbar elements.
 */
package com.fenvezo.engine.ui;

import android.app.Activity;

public interface NavBarable
{
	public Activity getActivity();
	public void addNavbar(NavbarElement[] extraNavbarElements);
}
