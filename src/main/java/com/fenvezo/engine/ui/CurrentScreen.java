/*
 * Holds, as a process-wide singleton, the resource id of the layout currently shown, starting at
 * the main screen layout. The id lives in an AtomicInteger so reads and writes from different
 * threads see whole values. The instance is created lazily under a class lock on the first
 * getInstance().
 */
package com.fenvezo.engine.ui;

import com.fenvezo.engine.R;

import java.util.concurrent.atomic.AtomicInteger;

public class CurrentScreen {

	private static CurrentScreen INSTANCE = null;

	private AtomicInteger currentScreen = new AtomicInteger();

	public static CurrentScreen getInstance() {
		if (INSTANCE == null) {
			synchronized (CurrentScreen.class) {
				if (INSTANCE == null) {
					INSTANCE = new CurrentScreen();
				}
			}
		}
		return INSTANCE;
	}

	private CurrentScreen() {
		// Start out on the main screen
		setCurrentScreen(R.layout.main_screen);
	}

	public void setCurrentScreen(int currentScreen) {
		this.currentScreen.set(currentScreen);
	}

	public int getCurrentScreen() {
		return currentScreen.get();
	}
}
