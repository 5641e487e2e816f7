/*
 * Defines the exact string keys that name the fields of a Wi-Fi profile: SSID, keys, BSSID,
 * priority, security type, enterprise credentials and the allowed-algorithm sets.
 */
package com.fenvezo.engine.jni;

/** Text names for Wifi profiles.
 */

public class WifiProfileNames {
    /**
     * The SSID has two keys, one for plain text and one for hex, so a profile can carry either
     * form.
     */
    public final static String JAVA_WIFI_PROFILE_SSID_NAME     = "WifiProfileSsidName";
    public final static String JAVA_WIFI_PROFILE_SSID_HEX      = "WifiProfileSsidHex";
    public final static String JAVA_WIFI_PROFILE_HIDDEN_SSID   = "WifiProfileHiddenSsid";
    public final static String JAVA_WIFI_PROFILE_WPA_KEY       = "WifiProfileWpaKey";
    /**
     * Like the SSID, a WEP key can be given as hex or as text.
     */
    public final static String JAVA_WIFI_PROFILE_WEP_KEY_HEX   = "WifiProfileWepKeyHex";
    public final static String JAVA_WIFI_PROFILE_WEP_KEY_TEXT  = "WifiProfileWepKeyText";
    public final static String JAVA_WIFI_PROFILE_BSSID         = "WifiProfileBssid";
    public final static String JAVA_WIFI_PROFILE_PRIORITY      = "WifiProfilePriority";
    /**
     * These two flags tell which of the key fields applies to a profile.
     */
    public final static String JAVA_WIFI_PROFILE_IS_WEP        = "WifiProfileIsWep";
    public final static String JAVA_WIFI_PROFILE_IS_WPA        = "WifiProfileIsWpa";
    public final static String JAVA_WIFI_PROFILE_IDENTITY      = "WifiProfileIdentity";
    public final static String JAVA_WIFI_PROFILE_PASSWORD      = "WifiProfilePassword";
    public final static String JAVA_WIFI_PROFILE_EAP           = "WifiProfileEap";

    /* advanced Wi-Fi settings */
    public final static String JAVA_WIFI_PROFILE_ALLOWED_AUTH_ALGORITHMS = "WifiProfileAllowedAuthAlgorithms";
    /**
     * Each of these keys names a set of allowed values rather than a single setting.
     */
    public final static String JAVA_WIFI_PROFILE_ALLOWED_GROUP_CIPHERS   = "WifiProfileAllowedGroupCiphers";
    public final static String JAVA_WIFI_PROFILE_ALLOWED_KEY_MANAGEMENT  = "WifiProfileAllowedKeyManagement";
    public final static String JAVA_WIFI_PROFILE_ALLOWED_PAIRWISE_CIPHERS= "WifiProfileAllowedPairwiseCiphers";
    public final static String JAVA_WIFI_PROFILE_ALLOWED_PROTOCOLS       = "WifiProfileAllowedProtocols";
}
