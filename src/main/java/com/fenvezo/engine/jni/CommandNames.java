package com.fenvezo.engine.jni;

/**
 * Integer codes of the commands passed to the JNI layer.
 */
public class CommandNames {

    /**
     * Each code is an int shared with the native side of the JNI layer, so a value here must match
     * the number the native code acts on. Renumbering or reusing a code would make one command run
     * as another. A new command needs a fresh number above the highest in use.
     */
    public static final int JAVA_COMMAND_WIPE = 1; /* Wipe the device. */
    public static final int JAVA_COMMAND_LOCK = 2; /* Lock the device. */
    public static final int JAVA_COMMAND_RESETPW = 3; /* Reset the password. */
    public static final int JAVA_COMMAND_SET_SECURITY_POLICY = 4; /* Set the security policy. */
    public static final int JAVA_COMMAND_SET_WIFI_PROFILE = 5; /* Set a new Wifi profile. */
    public static final int JAVA_COMMAND_DELETE_WIFI_PROFILE = 6; /* Delete a Wifi profile. */
    public static final int JAVA_COMMAND_SET_APN_PROFILE = 7; /* Add an APN profile. */
    public static final int JAVA_COMMAND_SET_DEFAULT_APN = 8; /* Set an APN as default. */
    public static final int JAVA_COMMAND_DELETE_APN = 9; /* Delete an APN profile. */
    public static final int JAVA_COMMAND_FORCE_PASSWORD_CHANGE = 10; /* Force a password change. */
    public static final int JAVA_COMMAND_LAUNCH_ACTIVITY = 11; /* Launch an activity. */
    public static final int JAVA_COMMAND_LAUNCH_SERVICE = 12; /* Launch a service. */
    public static final int JAVA_COMMAND_BLUETOOTH_STATE = 13; /* Change the Bluetooth state (on, off) */
    public static final int JAVA_COMMAND_BLUETOOTH_DISC = 14; /* Bluetooth discovery. */
    public static final int JAVA_COMMAND_BLUETOOTH_DISC_TIMEOUT = 15; /* Change the Bluetooth discoverable timeout. */
    public static final int JAVA_COMMAND_REQUEST_AUTHENTICATION = 16; /* Request authentication. */
    public static final int JAVA_COMMAND_SET_TOUCHDOWN_CONFIGURATION = 17; /* Set touchdown configuration information. */
    public static final int JAVA_COMMAND_SET_TOUCHDOWN_POLICIES = 18; /* Set touchdown policy information. */
    public static final int JAVA_COMMAND_SET_TOUCHDOWN_USER_CONFIGURATION = 19; /* Set touchdown user information. */
    /**
     * RESTART (20) and REBOOT (41) are separate codes, and nothing here maps one to the other.
     */
    public static final int JAVA_COMMAND_RESTART = 20; /* Restart. */
    public static final int JAVA_COMMAND_SELECTIVELY_WIPE_APP = 21; /* Selectively wipe application data from the device. */
    /**
     * The silent install, upgrade and uninstall codes (22 to 24) are distinct from INSTALL_APP
     * (63) and REMOVE_APP (64) further down.
     */
    public static final int JAVA_COMMAND_SILENTLY_INSTALL_APP = 22; /* Silently install an application. */
    public static final int JAVA_COMMAND_SILENTLY_UPGRADE_APP = 23; /* Silently upgrade an application. */
    public static final int JAVA_COMMAND_SILENTLY_UNINSTALL_APP = 24; /* Silently uninstall an application. */
    public static final int JAVA_COMMAND_SET_DEVICE_RESTRICTIONS = 25; /* Set client device restrictions. */
    public static final int JAVA_COMMAND_SET_ROAMING_POLICY = 26; /* Set the device roaming policy. */
    /**
     * Each application blacklist has a block of four codes in the same order: set, add to, remove
     * from, clear. The enabled (27 to 30), install (31 to 34) and uninstall (35 to 38) blocks all
     * keep that order.
     */
    public static final int JAVA_COMMAND_SET_ENABLED_BLACKLIST = 27; /* Set the enabled application blacklist. */
    public static final int JAVA_COMMAND_ADD_TO_ENABLED_BLACKLIST = 28; /* Add to enabled application blacklist. */
    public static final int JAVA_COMMAND_REMOVE_FROM_ENABLED_BLACKLIST = 29; /* Remove from enabled application blacklist. */
    public static final int JAVA_COMMAND_CLEAR_ENABLED_BLACKLIST = 30; /* Clear enabled application blacklist. */
    public static final int JAVA_COMMAND_SET_INSTALL_BLACKLIST = 31; /* Set application installation blacklist. */
    public static final int JAVA_COMMAND_ADD_TO_INSTALL_BLACKLIST = 32; /* Add to application installation blacklist. */
    public static final int JAVA_COMMAND_REMOVE_FROM_INSTALL_BLACKLIST = 33; /* Remove from application installation blacklist. */
    public static final int JAVA_COMMAND_CLEAR_INSTALL_BLACKLIST = 34; /* Clear application installation blacklist. */
    public static final int JAVA_COMMAND_SET_UNINSTALL_BLACKLIST = 35; /* Set application uninstallation blacklist. */
    public static final int JAVA_COMMAND_ADD_TO_UNINSTALL_BLACKLIST = 36; /* Add to application uninstallation blacklist. */
    public static final int JAVA_COMMAND_REMOVE_FROM_UNINSTALL_BLACKLIST = 37; /* Remove from application uninstallation blacklist. */
    public static final int JAVA_COMMAND_CLEAR_UNINSTALL_BLACKLIST = 38; /* Clear application uninstallation blacklist. */
    public static final int JAVA_COMMAND_SET_EXCHANGE_ACCOUNT = 39; /* Set an exchange account. */
    public static final int JAVA_COMMAND_REMOVE_EXCHANGE_ACCOUNT = 40; /* Remove an exchange account. */
    public static final int JAVA_COMMAND_REBOOT = 41; /* Reboot the device. */
    public static final int JAVA_COMMAND_SHUTDOWN = 42; /* Shutdown the device. */
    public static final int JAVA_COMMAND_ENABLE_INTERNAL_STORAGE_ENCRYPTION = 43; /* Enable internal storage encryption. */
    public static final int JAVA_COMMAND_DISABLE_INTERNAL_STORAGE_ENCRYPTION = 44; /* Disable internal storage encryption. */
    public static final int JAVA_COMMAND_ENABLE_EXTERNAL_STORAGE_ENCRYPTION = 45; /* Enable external storage encryption. */
    public static final int JAVA_COMMAND_DISABLE_EXTERNAL_STORAGE_ENCRYPTION = 46; /* Disable external storage encryption. */
    public static final int JAVA_COMMAND_SET_VPN_PROFILE = 47; /* Set a VPN profile */
    public static final int JAVA_COMMAND_REMOVE_VPN_PROFILE = 48; /* Remove a VPN profile */
    /**
     * From here on the codes carry no description of their own, so the name is the only record of
     * what each one asks for.
     */
    public static final int JAVA_COMMAND_SET_BROWSER_POLICY = 49;
    public static final int JAVA_COMMAND_INSTALL_CERTIFICATE = 50;
    public static final int JAVA_COMMAND_REMOVE_CERTIFICATE = 51;
    public static final int JAVA_COMMAND_CLEAR_CREDENTIALS_STORE = 52;
    public static final int JAVA_COMMAND_UNOFFER_APP = 53;
    public static final int JAVA_COMMAND_SET_ENTERPRISE_VPN = 54;
    public static final int JAVA_COMMAND_REMOVE_ENTERPRISE_VPN = 55;
    public static final int JAVA_COMMAND_SET_KIOSK_POLICY = 56;
    /**
     * The SSID black- and whitelists each have a set code and a clear code. Unlike the application
     * blacklists, they have no add or remove code.
     */
    public static final int JAVA_COMMAND_SET_WIFI_SSID_BLACKLIST = 57;
    public static final int JAVA_COMMAND_SET_WIFI_SSID_WHITELIST = 58;
    public static final int JAVA_COMMAND_CLEAR_WIFI_SSID_BLACKLIST = 59;
    public static final int JAVA_COMMAND_CLEAR_WIFI_SSID_WHITELIST = 60;
    public static final int JAVA_COMMAND_SET_BLUETOOTH_POLICY = 61;
    public static final int JAVA_COMMAND_PUSH_MESSAGE = 62;
    public static final int JAVA_COMMAND_INSTALL_APP = 63;
    public static final int JAVA_COMMAND_REMOVE_APP = 64;
    public static final int JAVA_COMMAND_SET_WEB_CLIP = 65;
    public static final int JAVA_COMMAND_SET_GEOFENCE = 66;
    public static final int JAVA_COMMAND_REMOVE_GEOFENCE = 67;
    /**
     * 68 is the highest code in use.
     */
    public static final int JAVA_COMMAND_CLEAR_GEOFENCES = 68;
    
}
