package com.fenvezo.engine;

/**
 * Build-time overrides for enrollment. Null means no override: the address the user gives is used.
 */
public final class Testing {
	/** Prefills the enrollment screen's address field. */
	public static final String OVERRIDE_ENROLLMENT_ADDRESS = null;
	/** Replaces the address the masthead is downloaded from. */
	public static final String OVERRIDE_ENROLLMENT_MASTHEAD_URL = null;
}
