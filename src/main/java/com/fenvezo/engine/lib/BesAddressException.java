/*
 * Checked exception whose errorCode holds the string resource id explaining why BesAddress
 * rejected an address.
 */
package com.fenvezo.engine.lib;

public class BesAddressException extends Exception {
	private static final long serialVersionUID = 342342034921L;
	private int errorCode;

	public BesAddressException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
