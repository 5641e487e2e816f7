/*
 * Defines the exact string keys that name security policy settings: password rules, the maximum
 * time to lock, the camera switch and storage encryption.
 */
package com.fenvezo.engine.jni;

/** Text names for security policy settings.
 */

public class SecurityPolicyNames {
	/**
	 * The string values, not the constant names, are what gets matched, so changing a value
	 * changes the key, while renaming a constant leaves it intact.
	 */
	public final static String JAVA_POLICY_PW_ENABLED =    "PolicyPwEnabled";
    public final static String JAVA_POLICY_PW_MINLEN =     "PolicyPwMinLen";
    public final static String JAVA_POLICY_PW_ALPHANUM =   "PolicyPwAlphaNum";
    public final static String JAVA_POLICY_PW_EXPIRATION = "PolicyPwExpiration";
    public final static String JAVA_POLICY_PW_FAILFORWIPE ="PolicyPwFailedForWipe";
    public final static String JAVA_POLICY_PW_HISTORY_LEN ="PolicyPwHistoryLength";
    public final static String JAVA_POLICY_LOCK_TIME_MAX = "PolicyTimeToLockMax";

    /**
     * Minimum counts of particular character classes in a password.
     */
    public final static String JAVA_POLICY_MIN_LETTERS =   "PolicyPwMinLetters";
    public final static String JAVA_POLICY_MIN_LOWERCASE = "PolicyPwMinLowerCase";
    public final static String JAVA_POLICY_MIN_NUMERIC =   "PolicyPwMinNumeric";
    public final static String JAVA_POLICY_MIN_NONLETTER = "PolicyPwMinNonLetter";
    public final static String JAVA_POLICY_MIN_SYMBOLS =   "PolicyPwMinSymbols";
    public final static String JAVA_POLICY_MIN_UPPERCASE = "PolicyPwMinUpperCase";
      
    /**
     * Device-wide restrictions rather than password rules.
     */
    public final static String JAVA_POLICY_CAMERA_DISABLED = "PolicyCameraDisabled";
    public final static String JAVA_POLICY_SD_ENCRYPTION   = "PolicyStorageEncryption";
    
}
