/*
 * Holds one set of device password and lock policy values and converts them to and from text and
 * SecurityPolicy lists. parse reads a fixed-order comma list into the fields. parseNamed reads
 * name=value pairs, sets the matching fields and appends each recognised pair to securityPolicies.
 * asPolicies goes the other way: it reads the getters to build a fresh list whose length depends
 * on the device API level. Neither parser clears earlier state, so values from an earlier call
 * stay until overwritten, and a failed parse can leave the fields partly updated.
 */
package com.fenvezo.engine.security;

import android.os.Build;

import com.fenvezo.engine.lib.DeviceVersion;
import com.fenvezo.engine.lib.Misc;
import com.fenvezo.engine.log.JavaLog;

import java.util.LinkedList;
import java.util.List;

import static com.fenvezo.engine.security.SecurityPolicyNames.*;
import static com.fenvezo.engine.security.SecurityPolicyType.*;

public class SecurityInfoBean
{

    /**
     * Set only through setCurrentFailedPasswordAttempts; neither parser fills it and asPolicies
     * does not export it.
     */
    private int currentFailedPasswordAttempts;
    private int maximumFailedPasswordsForWipe;
    /**
     * Starts at 0, the same as the int default; it is filled only by its setter and is left out of
     * asPolicies.
     */
    private int passwordQuality = 0;
    private int passwordMinimumLength;
    private int passwordMinimumLetters;
    private int passwordMinimumLowerCase;
    private int passwordMinimumNonLetter;
    private int passwordMinimumNumeric;
    private int passwordMinimumSymbols;
    private int passwordMinimumUpperCase;
    private int passwordHistoryLength;
    /**
     * Stored as long, but both parsers read it with Integer.parseInt, so text above
     * Integer.MAX_VALUE is rejected as an incompatible value.
     */
    private long maximumTimeToLockMins;
    /**
     * The interval read by both parsers; parseNamed takes it under either the suffixed or the
     * unsuffixed expiration name.
     */
    private long passwordExpirationIntervalMillis;
    /**
     * Separate from the interval: it is filled only by its setter and is not exported by
     * asPolicies.
     */
    private long passwordExpirationTimeMillis;
    private boolean storageEncryption;
    private boolean cameraDisabled;
    private boolean passwordNeedsAlphanumeric;
    private boolean passwordEnabled;

    /**
     * Filled only by parseNamed, one entry per recognised pair in input order; it is never
     * cleared, so repeated calls keep appending and the same name can appear more than once.
     */
    private List<SecurityPolicy> securityPolicies = new LinkedList<SecurityPolicy>();

    /**
     * Reads positional tokens in a fixed order and returns true if every token read parsed. For
     * example "1,8,0,10,5" enables the password, sets a minimum length of 8, no alphanumeric rule,
     * a wipe after 10 failures and a 5-minute lock, and leaves the other fields as they were. It
     * does not touch securityPolicies, and a null argument throws before any check.
     */
    public boolean parse(String policyValues)
    {
        // split drops trailing empty strings and does not trim, so "1,8,,," counts as 2 tokens and
        // "1, 8" fails on the token " 8".
        String [] policies = policyValues.split(",");
        // Only these counts pass. With 15 tokens, indices 0 to 14 are read; with 16, the same
        // fifteen fields are read and the last token is left unread.
        if (policies.length != 5 && policies.length != 15 && policies.length != 16)
        {
            JavaLog.i("[SecurityInfoBean] Could not parse [%s] as a security info bean. Expected 5, 15 or 16 tokens but got [%d]",
                    policyValues, policies.length);
            return false;
        }

        // Index of the next token; each read increments it before parsing, so in the catch counter
        // - 1 is the token that failed.
        int counter = 0;

        try
        {
            // Flags in this block are integers and only 1 means true: "0" or "2" give false, while
            // a non-numeric token such as "true" throws.
            setPasswordEnabled(Integer.parseInt(policies[counter++]) == 1);
            setPasswordMinimumLength(Integer.parseInt(policies[counter++]));
            setPasswordNeedsAlphanumeric(Integer.parseInt(policies[counter++]) == 1);
            setMaximumFailedPasswordsForWipe(Integer.parseInt(policies[counter++]));
            setMaximumTimeToLockMins(Integer.parseInt(policies[counter++]));

            // Entered for 15 or 16 tokens, the only accepted counts of 14 or more; reads indices 5
            // to 13.
            if (policies.length >= 14)
            {
                setPasswordExpirationIntervalMillis(Long.parseLong(policies[counter++]));
                setPasswordHistoryLength(Integer.parseInt(policies[counter++]));
                // Boolean.valueOf is true only for "true" ignoring case and never throws, so,
                // unlike the first block, a token of "1" here yields false.
                setStorageEncryption(Boolean.valueOf(policies[counter++]));
                setPasswordMinimumLetters(Integer.parseInt(policies[counter++]));
                setPasswordMinimumLowerCase(Integer.parseInt(policies[counter++]));
                setPasswordMinimumNonLetter(Integer.parseInt(policies[counter++]));
                setPasswordMinimumNumeric(Integer.parseInt(policies[counter++]));
                setPasswordMinimumSymbols(Integer.parseInt(policies[counter++]));
                setPasswordMinimumUpperCase(Integer.parseInt(policies[counter++]));
            }

            // Reads index 14, which is present in every count that reaches this block.
            if (policies.length >= 15)
            {
                setCameraDisabled(Boolean.valueOf(policies[counter++]));
            }

            return true;
        } catch (RuntimeException e)
        {
            // Setters called before the failing token have already run and are not undone, so the
            // bean keeps a mix of new and old values.
            JavaLog.w("[SecurityInfoBean] Got incompatible value [%s] for policy with index [%d]",
                    policies[counter - 1], counter - 1);
            return false;
        }
    }

    /**
     * Reads name=value pairs split on commas or semicolons, applies each known name to its field
     * and appends it to securityPolicies. For example "PolicyPwMinLen=6;PolicyTimeToLockMax=3"
     * sets a minimum length of 6 and a 3-minute lock, and appends entries named PolicyPwMinLen and
     * PolicyTimeToLockMaxMinutes. Returns false at the first bad pair; earlier pairs stay applied
     * and recorded, and later ones are not read.
     */
    public boolean parseNamed(String policyValues)
    {
        // An empty string still yields one empty entry, which has no '=' and so makes the call
        // return false.
        String[] policies = policyValues.split(",|;");
        for (String policy : policies)
        {
            try
            {
                // Without '=' the index is -1 and substring throws, which the catch turns into a
                // false result; only the first '=' splits the pair, so the value may contain more
                // of them.
                int index = policy.indexOf('=');
                String key = policy.substring(0, index);
                String value = policy.substring(index + 1);

                JavaLog.d("[SecurityInfoBean] Parsing policy name [%s] and value [%s]", key, value);

                // map the names without a unit suffix to the suffixed ones
                if (SecurityPolicyNames.JAVA_POLICY_PW_EXPIRATION.equals(key))
                {
                    // The stored SecurityPolicy uses the suffixed name, matching what asPolicies
                    // emits; the value under the unsuffixed expiration name is still read as
                    // milliseconds.
                    key = SecurityPolicyNames.JAVA_POLICY_PW_EXPIRATION_MILLIS;
                } else if (SecurityPolicyNames.JAVA_POLICY_LOCK_TIME_MAX.equals(key))
                {
                    key = SecurityPolicyNames.JAVA_POLICY_LOCK_TIME_MAX_MINUTES;
                }

                // Stays null for unknown names, which keeps them out of securityPolicies without
                // failing the call.
                SecurityPolicyType policyType = null;
                if (SecurityPolicyNames.JAVA_POLICY_PW_ENABLED.equals(key))
                {
                    // Boolean names are decided by Misc.isTrue; the raw value text, not the
                    // decoded flag, is what goes into securityPolicies.
                    setPasswordEnabled(Misc.isTrue(value));
                    policyType = TYPE_BOOLEAN;
                } else if (SecurityPolicyNames.JAVA_POLICY_PW_MINLEN.equals(key))
                {
                    // Values are not trimmed, so a space around the number makes parseInt throw
                    // and ends the whole call with false.
                    setPasswordMinimumLength(Integer.parseInt(value));
                    policyType = TYPE_INTEGER;
                } else if (SecurityPolicyNames.JAVA_POLICY_PW_ALPHANUM.equals(key))
                {
                    setPasswordNeedsAlphanumeric(Misc.isTrue(value));
                    policyType = TYPE_BOOLEAN;
                } else if (SecurityPolicyNames.JAVA_POLICY_PW_FAILFORWIPE.equals(key))
                {
                    setMaximumFailedPasswordsForWipe(Integer.parseInt(value));
                    policyType = TYPE_INTEGER;
                } else if (SecurityPolicyNames.JAVA_POLICY_LOCK_TIME_MAX_MINUTES.equals(key))
                {
                    setMaximumTimeToLockMins(Integer.parseInt(value));
                    policyType = TYPE_INTEGER;
                } else if (SecurityPolicyNames.JAVA_POLICY_PW_EXPIRATION_MILLIS.equals(key))
                {
                    // Parsed as long, so intervals beyond the int range are accepted here, unlike
                    // the lock time.
                    setPasswordExpirationIntervalMillis(Long.parseLong(value));
                    policyType = TYPE_MILLISECONDS;
                } else if (SecurityPolicyNames.JAVA_POLICY_PW_HISTORY_LEN.equals(key))
                {
                    setPasswordHistoryLength(Integer.parseInt(value));
                    policyType = TYPE_INTEGER;
                } else if (SecurityPolicyNames.JAVA_POLICY_SD_ENCRYPTION.equals(key))
                {
                    setStorageEncryption(Misc.isTrue(value));
                    policyType = TYPE_BOOLEAN;
                } else if (SecurityPolicyNames.JAVA_POLICY_MIN_LETTERS.equals(key))
                {
                    setPasswordMinimumLetters(Integer.parseInt(value));
                    policyType = TYPE_INTEGER;
                } else if (SecurityPolicyNames.JAVA_POLICY_MIN_LOWERCASE.equals(key))
                {
                    setPasswordMinimumLowerCase(Integer.parseInt(value));
                    policyType = TYPE_INTEGER;
                } else if (SecurityPolicyNames.JAVA_POLICY_MIN_NONLETTER.equals(key))
                {
                    setPasswordMinimumNonLetter(Integer.parseInt(value));
                    policyType = TYPE_INTEGER;
                } else if (SecurityPolicyNames.JAVA_POLICY_MIN_NUMERIC.equals(key))
                {
                    setPasswordMinimumNumeric(Integer.parseInt(value));
                    policyType = TYPE_INTEGER;
                } else if (SecurityPolicyNames.JAVA_POLICY_MIN_SYMBOLS.equals(key))
                {
                    setPasswordMinimumSymbols(Integer.parseInt(value));
                    policyType = TYPE_INTEGER;
                } else if (SecurityPolicyNames.JAVA_POLICY_MIN_UPPERCASE.equals(key))
                {
                    setPasswordMinimumUpperCase(Integer.parseInt(value));
                    policyType = TYPE_INTEGER;
                } else if (SecurityPolicyNames.JAVA_POLICY_CAMERA_DISABLED.equals(key))
                {
                    setCameraDisabled(Misc.isTrue(value));
                    policyType = TYPE_BOOLEAN;
                } else
                {
                    // Unknown or misspelled names, including a key with stray spaces, are only
                    // logged.
                    JavaLog.d("[SecurityInfoBean] Don't know how to handle property [%s]", key);
                }

                if (policyType != null)
                {
                    // A repeated name overwrites the field with its last value but adds one list
                    // entry per occurrence.
                    securityPolicies.add(new SecurityPolicy()
                            .setName(key)
                            .setType(policyType)
                            .setValue(value)
                    );
                }
            } catch (RuntimeException e)
            {
                // Logs the whole raw pair, since the key and value may not have been split yet.
                JavaLog.w("[SecurityInfoBean] Got incompatible value [%s]", policy);
                return false;
            }
        }

        return true;
    }

    /**
     * Builds a new list from the getters in a fixed order, with values written as "true"/"false"
     * or decimal text. Five entries are always added; nine more are added when
     * DeviceVersion.compatible accepts HONEYCOMB, and the camera entry also needs
     * ICE_CREAM_SANDWICH, giving 5, 14 or 15 entries. A null argument throws at the first getter.
     */
    public static List<SecurityPolicy> asPolicies(SecurityInfoBean securityInfo)
    {
        List<SecurityPolicy> policies = new LinkedList<>();

        policies.add(new SecurityPolicy()
                .setName(JAVA_POLICY_PW_ENABLED)
                .setType(TYPE_BOOLEAN)
                .setValue(Boolean.toString(securityInfo.isPasswordEnabled())));

        policies.add(new SecurityPolicy()
                .setName(JAVA_POLICY_PW_ALPHANUM)
                .setType(TYPE_BOOLEAN)
                .setValue(Boolean.toString(securityInfo.isPasswordNeedsAlphanumeric())));

        policies.add(new SecurityPolicy()
                .setName(JAVA_POLICY_PW_MINLEN)
                .setType(TYPE_INTEGER)
                .setValue(String.valueOf(securityInfo.getPasswordMinimumLength())));

        policies.add(new SecurityPolicy()
                .setName(JAVA_POLICY_PW_FAILFORWIPE)
                .setType(TYPE_INTEGER)
                .setValue(String.valueOf(securityInfo.getMaximumFailedPasswordsForWipe())));

        policies.add(new SecurityPolicy()
                .setName(JAVA_POLICY_LOCK_TIME_MAX_MINUTES)
                .setType(TYPE_INTEGER)
                .setValue(String.valueOf(securityInfo.getMaximumTimeToLockMins())));

        if (DeviceVersion.compatible(Build.VERSION_CODES.HONEYCOMB))
        {
            policies.add(new SecurityPolicy()
                    .setName(JAVA_POLICY_PW_EXPIRATION_MILLIS)
                    .setType(TYPE_MILLISECONDS)
                    .setValue(String.valueOf(securityInfo.getPasswordExpirationIntervalMillis())));

            policies.add(new SecurityPolicy()
                    .setName(JAVA_POLICY_PW_HISTORY_LEN)
                    .setType(TYPE_INTEGER)
                    .setValue(String.valueOf(securityInfo.getPasswordHistoryLength())));

            policies.add(new SecurityPolicy()
                    .setName(JAVA_POLICY_SD_ENCRYPTION)
                    .setType(TYPE_BOOLEAN)
                    .setValue(Boolean.toString(securityInfo.isStorageEncryption())));

            policies.add(new SecurityPolicy()
                    .setName(JAVA_POLICY_MIN_LETTERS)
                    .setType(TYPE_INTEGER)
                    .setValue(String.valueOf(securityInfo.getPasswordMinimumLetters())));

            policies.add(new SecurityPolicy()
                    .setName(JAVA_POLICY_MIN_LOWERCASE)
                    .setType(TYPE_INTEGER)
                    .setValue(String.valueOf(securityInfo.getPasswordMinimumLowerCase())));

            policies.add(new SecurityPolicy()
                    .setName(JAVA_POLICY_MIN_NONLETTER)
                    .setType(TYPE_INTEGER)
                    .setValue(String.valueOf(securityInfo.getPasswordMinimumNonLetter())));

            policies.add(new SecurityPolicy()
                    .setName(JAVA_POLICY_MIN_NUMERIC)
                    .setType(TYPE_INTEGER)
                    .setValue(String.valueOf(securityInfo.getPasswordMinimumNumeric())));

            policies.add(new SecurityPolicy()
                    .setName(JAVA_POLICY_MIN_SYMBOLS)
                    .setType(TYPE_INTEGER)
                    .setValue(String.valueOf(securityInfo.getPasswordMinimumSymbols())));

            policies.add(new SecurityPolicy()
                    .setName(JAVA_POLICY_MIN_UPPERCASE)
                    .setType(TYPE_INTEGER)
                    .setValue(String.valueOf(securityInfo.getPasswordMinimumUpperCase())));

            // Nested inside the HONEYCOMB check, so the camera entry is never emitted without the
            // nine entries before it.
            if (DeviceVersion.compatible(Build.VERSION_CODES.ICE_CREAM_SANDWICH))
            {
                policies.add(new SecurityPolicy()
                        .setName(JAVA_POLICY_CAMERA_DISABLED)
                        .setType(TYPE_BOOLEAN)
                        .setValue(Boolean.toString(securityInfo.isCameraDisabled())));
            }
        }

        return policies;
    }

    public void setPasswordEnabled(boolean passwordEnabled)
    {
        this.passwordEnabled = passwordEnabled;
    }

    public boolean isPasswordEnabled()
    {
        return passwordEnabled;
    }

    public void setPasswordNeedsAlphanumeric(boolean passwordNeedsAlphanumeric)
    {
        this.passwordNeedsAlphanumeric = passwordNeedsAlphanumeric;
    }

    public boolean isPasswordNeedsAlphanumeric()
    {
        return passwordNeedsAlphanumeric;
    }

    public void setCurrentFailedPasswordAttempts(int currentFailedPasswordAttempts)
    {
        this.currentFailedPasswordAttempts = currentFailedPasswordAttempts;
    }

    public int getCurrentFailedPasswordAttempts()
    {
        return currentFailedPasswordAttempts;
    }

    public void setMaximumFailedPasswordsForWipe(int maximumFailedPasswordsForWipe)
    {
        this.maximumFailedPasswordsForWipe = maximumFailedPasswordsForWipe;
    }

    public int getMaximumFailedPasswordsForWipe()
    {
        return maximumFailedPasswordsForWipe;
    }

    /**
     * Takes a long, although both parsers pass int values.
     */
    public void setMaximumTimeToLockMins(long maximumTimeToLockMins)
    {
        this.maximumTimeToLockMins = maximumTimeToLockMins;
    }

    public long getMaximumTimeToLockMins()
    {
        return maximumTimeToLockMins;
    }

    public void setPasswordMinimumLength(int passwordMinimumLength)
    {
        this.passwordMinimumLength = passwordMinimumLength;
    }

    public int getPasswordMinimumLength()
    {
        return passwordMinimumLength;
    }

    public void setPasswordQuality(int passwordQuality)
    {
        this.passwordQuality = passwordQuality;
    }

    public int getPasswordQuality()
    {
        return passwordQuality;
    }

    public void setPasswordExpirationIntervalMillis(long passwordExpirationIntervalMillis)
    {
        this.passwordExpirationIntervalMillis = passwordExpirationIntervalMillis;
    }

    public long getPasswordExpirationIntervalMillis()
    {
        return passwordExpirationIntervalMillis;
    }

    public void setPasswordExpirationTimeMillis(long passwordExpirationTimeMillis)
    {
        this.passwordExpirationTimeMillis = passwordExpirationTimeMillis;
    }

    public long getPasswordExpirationTimeMillis()
    {
        return passwordExpirationTimeMillis;
    }

    public void setPasswordHistoryLength(int passwordHistoryLength)
    {
        this.passwordHistoryLength = passwordHistoryLength;
    }

    public int getPasswordHistoryLength()
    {
        return passwordHistoryLength;
    }

    public void setStorageEncryption(boolean storageEncryption)
    {
        this.storageEncryption = storageEncryption;
    }

    public boolean isStorageEncryption()
    {
        return storageEncryption;
    }

    public void setPasswordMinimumLetters(int passwordMinimumLetters)
    {
        this.passwordMinimumLetters = passwordMinimumLetters;
    }

    public int getPasswordMinimumLetters()
    {
        return passwordMinimumLetters;
    }

    public void setPasswordMinimumLowerCase(int passwordMinimumLowerCase)
    {
        this.passwordMinimumLowerCase = passwordMinimumLowerCase;
    }

    public int getPasswordMinimumLowerCase()
    {
        return passwordMinimumLowerCase;
    }

    public void setPasswordMinimumNonLetter(int passwordMinimumNonLetter)
    {
        this.passwordMinimumNonLetter = passwordMinimumNonLetter;
    }

    public int getPasswordMinimumNonLetter()
    {
        return passwordMinimumNonLetter;
    }

    public void setPasswordMinimumNumeric(int passwordMinimumNumeric)
    {
        this.passwordMinimumNumeric = passwordMinimumNumeric;
    }

    public int getPasswordMinimumNumeric()
    {
        return passwordMinimumNumeric;
    }

    public void setPasswordMinimumSymbols(int passwordMinimumSymbols)
    {
        this.passwordMinimumSymbols = passwordMinimumSymbols;
    }

    public int getPasswordMinimumSymbols()
    {
        return passwordMinimumSymbols;
    }

    public void setPasswordMinimumUpperCase(int passwordMinimumUpperCase)
    {
        this.passwordMinimumUpperCase = passwordMinimumUpperCase;
    }

    public int getPasswordMinimumUpperCase()
    {
        return passwordMinimumUpperCase;
    }

    public void setCameraDisabled(boolean cameraDisabled)
    {
        this.cameraDisabled = cameraDisabled;
    }

    public boolean isCameraDisabled()
    {
        return cameraDisabled;
    }

    /**
     * Returns the field itself, so callers see later parseNamed additions, and changes they make
     * to the list affect this bean.
     */
    public List<SecurityPolicy> getSecurityPolicies()
    {
        return securityPolicies;
    }
}
