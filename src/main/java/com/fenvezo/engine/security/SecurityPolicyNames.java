/*
 * String keys shared by SecurityInfoBean's named parser and by asPolicies, so each key identifies
 * one field in both directions.
 */
package com.fenvezo.engine.security;

public class SecurityPolicyNames
{
    /**
     * Alias without a unit suffix: parseNamed maps it to the Minutes name, and asPolicies only
     * emits the Minutes form.
     */
    public static final String JAVA_POLICY_LOCK_TIME_MAX = "PolicyTimeToLockMax";
    public static final String JAVA_POLICY_LOCK_TIME_MAX_MINUTES = "PolicyTimeToLockMaxMinutes";
    public static final String JAVA_POLICY_PW_MINLEN = "PolicyPwMinLen";
    public static final String JAVA_POLICY_PW_ALPHANUM = "PolicyPwAlphaNum";
    public static final String JAVA_POLICY_PW_FAILFORWIPE = "PolicyPwFailedForWipe";
    public static final String JAVA_POLICY_PW_ENABLED = "PolicyPwEnabled";
    /**
     * Alias that parseNamed maps to the Milliseconds name; its value is still read as
     * milliseconds.
     */
    public static final String JAVA_POLICY_PW_EXPIRATION = "PolicyPwExpiration";
    public static final String JAVA_POLICY_PW_EXPIRATION_MILLIS = "PolicyPwExpirationMilliseconds";
    public static final String JAVA_POLICY_PW_HISTORY_LEN = "PolicyPwHistoryLength";
    public static final String JAVA_POLICY_SD_ENCRYPTION = "PolicyStorageEncryption";
    public static final String JAVA_POLICY_CAMERA_DISABLED = "PolicyCameraDisabled";
    public static final String JAVA_POLICY_MIN_LETTERS = "PolicyPwMinLetters";
    public static final String JAVA_POLICY_MIN_LOWERCASE = "PolicyPwMinLowerCase";
    public static final String JAVA_POLICY_MIN_NONLETTER = "PolicyPwMinNonLetter";
    public static final String JAVA_POLICY_MIN_NUMERIC = "PolicyPwMinNumeric";
    public static final String JAVA_POLICY_MIN_SYMBOLS = "PolicyPwMinSymbols";
    public static final String JAVA_POLICY_MIN_UPPERCASE = "PolicyPwMinUpperCase";
}
