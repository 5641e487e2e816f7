/*
 * Stores device password, screen lock, storage encryption and camera policy values, and fills them
 * from text in one of two formats. parse reads fixed positional tokens, while parseNamed reads
 * Name=Value pairs in any order. Both write through the public setters. Both return false at the
 * first token that cannot be converted, and fields set before it keep their new values. Neither
 * parser fills the failed-attempt count, password quality or expiration timeout, so those change
 * only through their own setters.
 */
package com.fenvezo.engine.lib;

import android.util.Log;

public class SecurityInfoBean {

	private boolean passwordEnabled;
	private boolean passwordNeedsAlphanumeric;
	private int currentFailedPasswordAttempts;
	private int maximumFailedPasswordsForWipe;
	/**
	 * Stored as a long, but both parsers read it with Integer.parseInt, so a value beyond the int
	 * range makes the parse fail instead of being stored.
	 */
	private long maximumTimeToLockMins;
	private int passwordMinimumLength;
	private int passwordQuality;
	private long passwordExpiration;
	private long passwordExpirationTimeout;
	private int passwordHistoryLength;
	private boolean storageEncryption;
	private int passwordMinimumLetters;
	private int passwordMinimumLowerCase;
	private int passwordMinimumNonLetter;
	private int passwordMinimumNumeric;
	private int passwordMinimumSymbols;
	private int passwordMinimumUpperCase;
	private boolean cameraDisabled;

	// Positional, comma separated policy values; 5, 15 or 16 tokens are accepted.
	public boolean parse(String stringData) {
		// String.split drops trailing empty tokens, so "1,4,0,10,5,," counts as 5 tokens. An empty
		// input gives one empty token and is rejected below.
		String[] vals = stringData.split(",");
		// Token layout: indices 0-4 hold the basic password and lock values, 5-13 hold expiration,
		// history, encryption and the character minimums, and 14 holds the camera flag; a 16th
		// token is accepted but never read.
		if (vals.length == 5 || vals.length == 15 || vals.length == 16) {
			int i = 0;

			try {
				// The integer flags in this first block count as true only for exactly 1. Any
				// other integer means false, and a non-integer throws.
				setPasswordEnabled(Integer.parseInt(vals[i++]) == 1);
				setPasswordMinimumLength(Integer.parseInt(vals[i++]));
				setPasswordNeedsAlphanumeric(Integer.parseInt(vals[i++]) == 1);
				setMaximumFailedPasswordsForWipe(Integer.parseInt(vals[i++]));
				// Parsed as an int and widened to the long field.
				setMaximumTimeToLockMins(Integer.parseInt(vals[i++]));

				// With the accepted counts, this block runs only for 15 or 16 tokens and consumes
				// indices 5 through 13.
				if (vals.length >= 14) {
					setPasswordExpiration(Long.parseLong(vals[i++]));
					setPasswordHistoryLength(Integer.parseInt(vals[i++]));
					// Boolean.valueOf never throws and yields true only for "true" in any letter
					// case. So "1" here means false, unlike the integer flags above.
					setStorageEncryption(Boolean.valueOf(vals[i++]));
					setPasswordMinimumLetters(Integer.parseInt(vals[i++]));
					setPasswordMinimumLowerCase(Integer.parseInt(vals[i++]));
					setPasswordMinimumNonLetter(Integer.parseInt(vals[i++]));
					setPasswordMinimumNumeric(Integer.parseInt(vals[i++]));
					setPasswordMinimumSymbols(Integer.parseInt(vals[i++]));
					setPasswordMinimumUpperCase(Integer.parseInt(vals[i++]));
				}

				// Reads index 14; with 16 tokens the token at index 15 stays unread.
				if (vals.length >= 15) {
					setCameraDisabled(Boolean.valueOf(vals[i++]));
				}
			}
			catch (RuntimeException e) {
				// i has already been advanced past the failing token
				Log.w("[TEM]", "[SecurityInfoBean] Got incompatible value [" + vals[i - 1] + "] for policy with index [" + (i - 1) + "]");
				// Setters already called for earlier tokens are not undone, so a failed parse
				// leaves the bean partly updated with the new values.
				return false;
			}
		}
		else {
			Log.i("[TEM]", "[SecurityInfoBean] Could not parse [" + stringData + "] as a security info bean. Expected 5, 15 or 16 tokens but got [" + vals.length + "]");
			return false;
		}
		
		return true;
	}
	
	// Named policy values of the form Name=Value, separated by ',' or ';'.
	public boolean parseNamed(String stringData) {
		// Commas and semicolons may be mixed. Keys match case-sensitively and neither keys nor
		// values are trimmed, so a space around a name makes it unknown and a space around a
		// number makes it fail to parse.
		String[] pairs = stringData.split(",|;");
		
		for (String pair : pairs) {
			try {
				// Splits on the first '=', so the value keeps any later '=' characters. A pair
				// without '=' gives -1, and substring(0, -1) throws, so the call returns false; an
				// empty input fails the same way.
				int index = pair.indexOf('=');
				String key = pair.substring(0, index);
				String value = pair.substring(index + 1);
				
				// Keys not matched below are skipped without error, and a key given twice keeps
				// its last value.
				if ("PolicyPwEnabled".equals(key)) {
					setPasswordEnabled(Misc.isTrue(value));
				}
				else if ("PolicyPwMinLen".equals(key)) {
					setPasswordMinimumLength(Integer.parseInt(value));
				}
				else if ("PolicyPwAlphaNum".equals(key)) {
					setPasswordNeedsAlphanumeric(Misc.isTrue(value));
				}
				else if ("PolicyPwFailedForWipe".equals(key)) {
					setMaximumFailedPasswordsForWipe(Integer.parseInt(value));
				}
				else if ("PolicyTimeToLockMax".equals(key)) {
					setMaximumTimeToLockMins(Integer.parseInt(value));
				}
				else if ("PolicyPwExpiration".equals(key)) {
					setPasswordExpiration(Long.parseLong(value));
				}
				else if ("PolicyPwHistoryLength".equals(key)) {
					setPasswordHistoryLength(Integer.parseInt(value));
				}
				else if ("PolicyStorageEncryption".equals(key)) {
					setStorageEncryption(Misc.isTrue(value));
				}
				else if ("PolicyPwMinLetters".equals(key)) {
					setPasswordMinimumLetters(Integer.parseInt(value));
				}
				else if ("PolicyPwMinLowerCase".equals(key)) {
					setPasswordMinimumLowerCase(Integer.parseInt(value));
				}
				else if ("PolicyPwMinNonLetter".equals(key)) {
					setPasswordMinimumNonLetter(Integer.parseInt(value));
				}
				else if ("PolicyPwMinNumeric".equals(key)) {
					setPasswordMinimumNumeric(Integer.parseInt(value));
				}
				else if ("PolicyPwMinSymbols".equals(key)) {
					setPasswordMinimumSymbols(Integer.parseInt(value));
				}
				else if ("PolicyPwMinUpperCase".equals(key)) {
					setPasswordMinimumUpperCase(Integer.parseInt(value));
				}
				else if ("PolicyCameraDisabled".equals(key)) {
					setCameraDisabled(Misc.isTrue(value));
				}
			}
			catch (RuntimeException e) {
				Log.w("[TEM]", "[SecurityInfoBean] Got incompatible value [" + pair + "]");
				// Stops at the first bad pair, so later pairs are not applied while earlier ones
				// stay set.
				return false;
			}
		}
		return true;
	}

	public void setPasswordEnabled(boolean passwordEnabled) {
		this.passwordEnabled = passwordEnabled;
	}

	public boolean isPasswordEnabled() {
		return passwordEnabled;
	}

	public void setPasswordNeedsAlphanumeric(boolean passwordNeedsAlphanumeric) {
		this.passwordNeedsAlphanumeric = passwordNeedsAlphanumeric;
	}

	public boolean isPasswordNeedsAlphanumeric() {
		return passwordNeedsAlphanumeric;
	}

	public void setCurrentFailedPasswordAttempts(int currentFailedPasswordAttempts) {
		this.currentFailedPasswordAttempts = currentFailedPasswordAttempts;
	}

	public int getCurrentFailedPasswordAttempts() {
		return currentFailedPasswordAttempts;
	}

	public void setMaximumFailedPasswordsForWipe(int maximumFailedPasswordsForWipe) {
		this.maximumFailedPasswordsForWipe = maximumFailedPasswordsForWipe;
	}

	public int getMaximumFailedPasswordsForWipe() {
		return maximumFailedPasswordsForWipe;
	}

	public void setMaximumTimeToLockMins(long maximumTimeToLockMins) {
		this.maximumTimeToLockMins = maximumTimeToLockMins;
	}

	public long getMaximumTimeToLockMins() {
		return maximumTimeToLockMins;
	}

	public void setPasswordMinimumLength(int passwordMinimumLength) {
		this.passwordMinimumLength = passwordMinimumLength;
	}

	public int getPasswordMinimumLength() {
		return passwordMinimumLength;
	}

	public void setPasswordQuality(int passwordQuality) {
		this.passwordQuality = passwordQuality;
	}

	public int getPasswordQuality() {
		return passwordQuality;
	}

	public void setPasswordExpiration(long passwordExpiration) {
		this.passwordExpiration = passwordExpiration;
	}

	public long getPasswordExpiration() {
		return passwordExpiration;
	}

	public void setPasswordExpirationTimeout(long passwordExpirationTimeout) {
		this.passwordExpirationTimeout = passwordExpirationTimeout;
	}

	public long getPasswordExpirationTimeout() {
		return passwordExpirationTimeout;
	}

	public void setPasswordHistoryLength(int passwordHistoryLength) {
		this.passwordHistoryLength = passwordHistoryLength;
	}

	public int getPasswordHistoryLength() {
		return passwordHistoryLength;
	}

	public void setStorageEncryption(boolean storageEncryption) {
		this.storageEncryption = storageEncryption;
	}

	public boolean isStorageEncryption() {
		return storageEncryption;
	}

	public void setPasswordMinimumLetters(int passwordMinimumLetters) {
		this.passwordMinimumLetters = passwordMinimumLetters;
	}

	public int getPasswordMinimumLetters() {
		return passwordMinimumLetters;
	}

	public void setPasswordMinimumLowerCase(int passwordMinimumLowerCase) {
		this.passwordMinimumLowerCase = passwordMinimumLowerCase;
	}

	public int getPasswordMinimumLowerCase() {
		return passwordMinimumLowerCase;
	}

	public void setPasswordMinimumNonLetter(int passwordMinimumNonLetter) {
		this.passwordMinimumNonLetter = passwordMinimumNonLetter;
	}

	public int getPasswordMinimumNonLetter() {
		return passwordMinimumNonLetter;
	}

	public void setPasswordMinimumNumeric(int passwordMinimumNumeric) {
		this.passwordMinimumNumeric = passwordMinimumNumeric;
	}

	public int getPasswordMinimumNumeric() {
		return passwordMinimumNumeric;
	}

	public void setPasswordMinimumSymbols(int passwordMinimumSymbols) {
		this.passwordMinimumSymbols = passwordMinimumSymbols;
	}

	public int getPasswordMinimumSymbols() {
		return passwordMinimumSymbols;
	}

	public void setPasswordMinimumUpperCase(int passwordMinimumUpperCase) {
		this.passwordMinimumUpperCase = passwordMinimumUpperCase;
	}

	public int getPasswordMinimumUpperCase() {
		return passwordMinimumUpperCase;
	}

	public void setCameraDisabled(boolean cameraDisabled) {
		this.cameraDisabled = cameraDisabled;
	}

	public boolean isCameraDisabled() {
		return cameraDisabled;
	}

}
