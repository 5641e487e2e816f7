/*
 * Checked exception for enrollment failures. It carries the string resource id for the message and
 * the HTTP status code seen when EnrollmentComms raised it.
 */
package com.fenvezo.engine.enrollment;

public class EnrollmentException extends Exception
{
	private static final long serialVersionUID = 7560036473265827104L;
	private int resId;
	private int httpResponseCode;

	public EnrollmentException(int resId, int httpResponseCode)
	{
		this.resId = resId;
		this.httpResponseCode = httpResponseCode;
	}

	public int getResId() {
		return resId;
	}

	public int getHttpResponseCode() {
		return httpResponseCode;
	}
}
