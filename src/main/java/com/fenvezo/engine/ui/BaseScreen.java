/*
 * Base for screens shown inside MainActivity. It keeps the hosting activity and builds the
 * navigation bar by asking Navbar for this screen's elements, with or without a title, and then
 * having Navbar attach them to the activity. Subclasses supply their screen id and may override
 * the no-op setFieldsEnabled.
 */
package com.fenvezo.engine.ui;

import com.fenvezo.engine.activities.MainActivity;

public abstract class BaseScreen implements NavBarable {

	public MainActivity serviceControllerActivity;

	public BaseScreen(MainActivity serviceControllerActivity) {
		this.serviceControllerActivity = serviceControllerActivity;
	}

	public MainActivity getActivity() {
		return serviceControllerActivity;
	}

	public void makeNavbar() {
		NavbarElement[] navbarElements = Navbar.makeNavbar(this);
		addNavbar(navbarElements);
	}

	public void makeNavbar(String title) {
		NavbarElement[] navbarElements = Navbar.makeNavbar(this, title);
		addNavbar(navbarElements);
	}

	public void addNavbar(NavbarElement navbarElement[]) {
		Navbar.navbarMe(serviceControllerActivity, navbarElement);
	}

	public abstract int getScreenId();

	public void setFieldsEnabled(boolean enabled) {
	}
}
