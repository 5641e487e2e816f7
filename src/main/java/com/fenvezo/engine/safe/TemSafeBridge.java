/*
 * Singleton that gives the inherited process bridge the package, bound service class and log tag
 * of the separate SAFE service.
 */
package com.fenvezo.engine.safe;

import com.fenvezo.engine.bridges.TemProcessBridge;

public class TemSafeBridge extends TemProcessBridge {

	private static TemSafeBridge INSTANCE;

	public static TemSafeBridge getInstance() {
		if (INSTANCE == null) {
			synchronized (TemSafeBridge.class) {
				if (INSTANCE == null) {
					INSTANCE = new TemSafeBridge();
				}
			}
		}

		return INSTANCE;
	}

	@Override
	public String getPackage() {
		return "com.fenvezo.engine.safe";
	}

	@Override
	public String getServiceClass() {
		return "com.fenvezo.engine.safe.service.TemSafeBoundService";
	}

	@Override
	public String getTag() {
		return "[TemSafeBridge]";
	}

}
