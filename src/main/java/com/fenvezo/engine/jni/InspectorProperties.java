/*
 * Names the keys of an inspection record as fixed strings. INSP_PF_ constants give group names and
 * INSP_PROP_ constants give property names within those groups. Each property's text begins with
 * the text of its group: for example, INSP_PROP_BAT_VOLTAGE is "BatteryVoltage", which starts with
 * INSP_PF_BAT's "Battery". The class holds only public static final literals, with no methods and
 * no mutable state, so there is no call order to keep and callers read the fields directly. The
 * value strings are the keys themselves, so the value text, not the Java identifier, is what must
 * stay stable.
 */
package com.fenvezo.engine.jni;

/**
 * Every member is a String initialised with a literal, which makes it a compile-time constant that
 * javac copies into each class that reads it. A changed value therefore reaches those classes only
 * after they are recompiled as well. The class declares no methods and no instance fields, so an
 * instance or a subclass carries nothing beyond these names.
 */
public class InspectorProperties {

    /**
     * Group names. Each INSP_PROP_ block below starts its values with the text of one of these, so
     * a new property keeps the pattern by starting with an existing group text, or a new group is
     * added here first. The identifier does not always spell the group text: INSP_PF_GSEC holds
     * "GlobalSec" and INSP_PF_DEV holds "Device".
     */
    public static final String INSP_PF_DEV = "Device";
    /**
     * This group, INSP_PF_TEMCONFIG and INSP_PF_TEMSEC all start with the letters Tem, yet none of
     * the three texts is a prefix of another. So "TemVersionCode" starts with "TemVersion" only,
     * and a starts-with test still picks out one group.
     */
    public static final String INSP_PF_TEM_VERSION = "TemVersion";
    public static final String INSP_PF_OPSYS = "OpSys";
    public static final String INSP_PF_SIM = "Sim";
    public static final String INSP_PF_SCREEN = "Screen";
    public static final String INSP_PF_BAT = "Battery";
    public static final String INSP_PF_EXT_FILESYSTEM = "ExternalFileSystem";
    public static final String INSP_PF_INT_FILESYSTEM = "InternalFileSystem";
    public static final String INSP_PF_CARRIER = "Carrier";
    public static final String INSP_PF_MEMORY = "Memory";
    public static final String INSP_PF_SYSTEMCLOCK = "SystemClock";
    public static final String INSP_PF_NETWORK = "Network";
    public static final String INSP_PF_TELEPHONY = "Telephony";
    public static final String INSP_PF_GSEC = "GlobalSec";
    /**
     * "Sec" is a group of its own, separate from INSP_PF_GSEC and INSP_PF_TEMSEC. A key such as
     * "TemSecPwMinLen" contains Sec but starts with "TemSec", not with "Sec", so it belongs to the
     * TemSec group.
     */
    public static final String INSP_PF_SEC = "Sec";
    public static final String INSP_PF_FEATURE = "Feature";
    public static final String INSP_PF_ENROLL = "Enrollment";
    public static final String INSP_PF_MDM_SERVER = "MdmServer";
    public static final String INSP_PF_TEMCONFIG = "TemConfig";
    public static final String INSP_PF_TEMSEC = "TemSec";
    /**
     * The identifier ends in USERCGF while the property constants use the INSP_PROP_USERCFG_
     * prefix. Both refer to the text "UserConfig", which every INSP_PROP_USERCFG_ value begins
     * with.
     */
    public static final String INSP_PF_USERCGF = "UserConfig";

    /**
     * Device group properties. Each value is "Device" followed by the attribute, so
     * INSP_PROP_DEV_MNFCT gives "DeviceManufacturer". Identifiers abbreviate freely (MNFCT,
     * FNGPRINT, TAGS) while the values spell words out, so search by value when tracing where a
     * key is used.
     */
    public static final String INSP_PROP_DEV_ID = "DeviceId";
    public static final String INSP_PROP_DEV_BRAND = "DeviceBrand";
    public static final String INSP_PROP_DEV_TAGS = "DeviceTags";
    /**
     * The value repeats the group text: group "Device" plus attribute "Device" gives
     * "DeviceDevice".
     */
    public static final String INSP_PROP_DEV_DEVICE = "DeviceDevice";
    public static final String INSP_PROP_DEV_FNGPRINT = "DeviceFingerprint";
    public static final String INSP_PROP_DEV_TYPE = "DeviceType";
    public static final String INSP_PROP_DEV_MNFCT = "DeviceManufacturer";
    public static final String INSP_PROP_DEV_MODEL = "DeviceModel";
    public static final String INSP_PROP_DEV_PRODUCT = "DeviceProduct";
    public static final String INSP_PROP_DEV_USER = "DeviceUser";
    public static final String INSP_PROP_DEV_CURRENT_USER = "DeviceCurrentUser";
    public static final String INSP_PROP_DEV_HOST = "DeviceHost";
    public static final String INSP_PROP_DEV_BOARD = "DeviceBoard";
    public static final String INSP_PROP_DEV_BOOTLOADER = "DeviceBootloader";
    public static final String INSP_PROP_DEV_SERIAL = "DeviceSerial";
    public static final String INSP_PROP_DEV_LOCALE = "DeviceLocale";
    public static final String INSP_PROP_DEV_RADIO = "DeviceRadio";
    /**
     * "DeviceUuid" and the following "DeviceGuid" are two separate keys with distinct text;
     * neither stands in for the other.
     */
    public static final String INSP_PROP_DEV_UUID = "DeviceUuid";
    public static final String INSP_PROP_DEV_GUID = "DeviceGuid";

    /**
     * The Device group continues after the blank line with the same "Device" start. As far as the
     * key text shows, the blank line separates nothing.
     */
    public static final String INSP_PROP_DEV_HARDWARE = "DeviceHardware";
    public static final String INSP_PROP_DEV_CPUABI = "DeviceCpuabi";
    /**
     * The value only adds a trailing 2 to INSP_PROP_DEV_CPUABI's text, "DeviceCpuabi" versus
     * "DeviceCpuabi2". A comparison by prefix rather than by equality would therefore match both
     * keys.
     */
    public static final String INSP_PROP_DEV_CPUABI2 = "DeviceCpuabi2";
    public static final String INSP_PROP_DEV_DISPLAY = "DeviceDisplay";
    public static final String INSP_PROP_DEV_COMPILED_ABI = "DeviceCompiledAbi";
    public static final String INSP_PROP_DEV_SAFE_VERSION_NAME = "DeviceSafeVersionName";
    public static final String INSP_PROP_DEV_SAFE_VERSION_CODE = "DeviceSafeVersionCode";
    /**
     * "DeviceAndroidId" and INSP_PROP_USERCFG_ANDROID_ID's "UserConfigAndroidId" further down are
     * independent keys in different groups. They share only the attribute part of the name.
     */
    public static final String INSP_PROP_DEV_ANDROIDID = "DeviceAndroidId";

    /**
     * Operating-system properties. Each starts with the INSP_PF_OPSYS text "OpSys", with the
     * identifiers' OPSYS written in mixed case in the values.
     */
    public static final String INSP_PROP_OPSYS_NAME = "OpSysName";
    public static final String INSP_PROP_OPSYS_VENDOR = "OpSysVendor";
    public static final String INSP_PROP_OPSYS_RELEASE = "OpSysRelease";
    public static final String INSP_PROP_OPSYS_CODENAME = "OpSysCodename";
    public static final String INSP_PROP_OPSYS_SDK = "OpSysSdk";

    /**
     * The Name and Code suffixes mirror INSP_PROP_DEV_SAFE_VERSION_NAME and _CODE above, but the
     * full texts differ ("TemVersionName" against "DeviceSafeVersionName"). The two sets are
     * therefore distinct keys.
     */
    public static final String INSP_PROP_TEM_VERSION_NAME = "TemVersionName";
    public static final String INSP_PROP_TEM_VERSION_CODE = "TemVersionCode";

    /**
     * Screen properties. INSP_PROP_SCREEN_REFRESH and INSP_PROP_SCREEN_BITS have short identifiers
     * but longer values, "ScreenRefreshRate" and "ScreenBitsPerPixel".
     */
    public static final String INSP_PROP_SCREEN_WIDTH = "ScreenWidth";
    public static final String INSP_PROP_SCREEN_HEIGHT = "ScreenHeight";
    public static final String INSP_PROP_SCREEN_DENSITY = "ScreenDensity";
    public static final String INSP_PROP_SCREEN_REFRESH = "ScreenRefreshRate";
    public static final String INSP_PROP_SCREEN_BITS = "ScreenBitsPerPixel";

    /**
     * Battery group, where each key is "Battery" plus the attribute, e.g. INSP_PROP_BAT_HEALTH
     * gives "BatteryHealth".
     */
    public static final String INSP_PROP_BAT_HEALTH = "BatteryHealth";
    public static final String INSP_PROP_BAT_PERCENT = "BatteryPercent";
    public static final String INSP_PROP_BAT_REMAINING_LIFE = "BatteryRemainingLife";
    public static final String INSP_PROP_BAT_STATUS = "BatteryStatus";
    public static final String INSP_PROP_BAT_TECHNOLOGY = "BatteryTechnology";
    public static final String INSP_PROP_BAT_TEMPERATURE = "BatteryTemperature";
    public static final String INSP_PROP_BAT_VOLTAGE = "BatteryVoltage";
    public static final String INSP_PROP_BAT_SCALE = "BatteryScale";

    /**
     * External file system keys start with the full INSP_PF_EXT_FILESYSTEM text,
     * "ExternalFileSystem", although the identifiers put FILESYSTEM before EXT.
     */
    public static final String INSP_PROP_FILESYSTEM_EXT_PATH = "ExternalFileSystemPath";
    public static final String INSP_PROP_FILESYSTEM_EXT_STATE = "ExternalFileSystemState";
    public static final String INSP_PROP_FILESYSTEM_EXT_REMOVABLE = "ExternalFileSystemRemovable";
    public static final String INSP_PROP_FILESYSTEM_EXT_EMULATED = "ExternalFileSystemEmulated";
    public static final String INSP_PROP_FILESYSTEM_EXT_FREE_SIZE = "ExternalFileSystemFreeSize";
    public static final String INSP_PROP_FILESYSTEM_EXT_TOTAL_SIZE = "ExternalFileSystemTotalSize";

    /**
     * The internal block carries only path, free size and total size, three of the six external
     * keys. State, Removable and Emulated have no Internal counterpart here.
     */
    public static final String INSP_PROP_FILESYSTEM_INT_PATH = "InternalFileSystemPath";
    public static final String INSP_PROP_FILESYSTEM_INT_FREE_SIZE = "InternalFileSystemFreeSize";
    public static final String INSP_PROP_FILESYSTEM_INT_TOTAL_SIZE = "InternalFileSystemTotalSize";

    /**
     * Memory keys start with "Memory" even though the identifiers shorten it to MEM.
     */
    public static final String INSP_PROP_MEM_AVAILABLE = "MemoryAvailable";
    public static final String INSP_PROP_MEM_LOW = "MemoryLow";
    public static final String INSP_PROP_MEM_THRESHOLD = "MemoryThreshold";

    /**
     * Both keys start with "SystemClock". The identifier says UPTIME while the value capitalises
     * it as "UpTime". Java string equality is case sensitive, so "SystemClockUptime" would not
     * equal this constant.
     */
    public static final String INSP_PROP_SYSTEMCLOCK_ELAPSEDTIME = "SystemClockElapsedTime";
    public static final String INSP_PROP_SYSTEMCLOCK_UPTIME = "SystemClockUpTime";

    /**
     * SIM keys start with "Sim". Several values are longer than their identifiers suggest:
     * INSP_PROP_SIM_SN is "SimSerialNo" and INSP_PROP_SIM_COUNTRY is "SimNetworkOperatorCountry".
     */
    public static final String INSP_PROP_SIM_STATE = "SimState";
    public static final String INSP_PROP_SIM_SN = "SimSerialNo";
    public static final String INSP_PROP_SIM_COUNTRY = "SimNetworkOperatorCountry";
    public static final String INSP_PROP_SIM_NETOPNAME = "SimNetworkOperatorName";
    public static final String INSP_PROP_SIM_NETOP = "SimNetworkOperator";

    /**
     * The Carrier keys mirror the last three SIM keys. COUNTRY, NETOPNAME and NETOP map to
     * "CarrierOperatorCountry", "CarrierOperatorName" and "CarrierOperator", with Operator in
     * place of the SIM block's NetworkOperator.
     */
    public static final String INSP_PROP_CARRIER_COUNTRY = "CarrierOperatorCountry";
    public static final String INSP_PROP_CARRIER_NETOPNAME = "CarrierOperatorName";
    public static final String INSP_PROP_CARRIER_NETOP = "CarrierOperator";

    /**
     * Telephony keys each start with "Telephony". INSP_PROP_TELEPHONY_DEVICE_ID yields
     * "TelephonyDeviceId", a different key from INSP_PROP_DEV_ID's "DeviceId".
     */
    public static final String INSP_PROP_TELEPHONY_DEVICE_ID = "TelephonyDeviceId";
    public static final String INSP_PROP_TELEPHONY_SUBSCRIBER_ID = "TelephonySubscriberId";
    public static final String INSP_PROP_TELEPHONY_LINE1_NUMBER = "TelephonyLine1Number";
    public static final String INSP_PROP_TELEPHONY_NETWORK_TYPE = "TelephonyNetworkType";
    public static final String INSP_PROP_TELEPHONY_VOICE_MAIL_NUMBER = "TelephonyVoiceMailNumber";
    /**
     * The identifier says ALPHA_TAG while the value says "AlphanumTag".
     */
    public static final String INSP_PROP_TELEPHONY_VOICE_MAIL_ALPHA_TAG = "TelephonyVoiceMailAlphanumTag";
    public static final String INSP_PROP_TELEPHONY_CELL_LOCATION = "TelephonyCellLocation";
    public static final String INSP_PROP_TELEPHONY_SOFTWARE_VERSION = "TelephonySoftwareVersion";
    public static final String INSP_PROP_TELEPHONY_LAST_NUMBER_DIALED = "TelephonyLastNumberDialed";
    public static final String INSP_PROP_TELEPHONY_TYPE = "TelephonyType";

    /**
     * Network flags. "NetworkIsNetworkRoaming" and "NetworkIsRoaming" are separate keys that
     * differ only by the inner word Network.
     */
    public static final String INSP_PROP_NETWORK_IS_NETWORK_ROAMING = "NetworkIsNetworkRoaming";
    public static final String INSP_PROP_NETWORK_IS_ONLINE = "NetworkIsOnline";
    public static final String INSP_PROP_NETWORK_IS_ROAMING = "NetworkIsRoaming";
    public static final String INSP_PROP_NETWORK_IS_MOBILE = "NetworkIsMobile";

    /**
     * Sec group keys start with "Sec". The identifiers' EXT, INT and PW are written out as
     * External, Internal and Password in the values.
     */
    public static final String INSP_PROP_SEC_ADMIN_ENABLED = "SecAdminEnabled";
    public static final String INSP_PROP_SEC_PW_SUFFICIENT = "SecPasswordSufficient";
    public static final String INSP_PROP_SEC_EXT_STORAGE_ENCRYPTED= "SecExternalStorageEncrypted";
    public static final String INSP_PROP_SEC_INT_STORAGE_ENCRYPTED= "SecInternalStorageEncrypted";

    /**
     * GlobalSec keys. This block and the TemSec block below hold nineteen keys each, with the same
     * suffixes in the same order, so "GlobalSecPwMinLen" lines up with "TemSecPwMinLen". A suffix
     * added to one set has no counterpart in the other unless it is added there too.
     */
    public static final String INSP_PROP_GSEC_PWEXPIRATION_TIME_MILLIS = "GlobalSecPwExpirationTimeMillis";
    public static final String INSP_PROP_GSEC_PWMINLEN = "GlobalSecPwMinLen";
    public static final String INSP_PROP_GSEC_PWALPHA = "GlobalSecPwAlpha";
    public static final String INSP_PROP_GSEC_PWMINLETTERS = "GlobalSecPwMinLetters";
    public static final String INSP_PROP_GSEC_PWMINLOWERCASE = "GlobalSecPwMinLowercase";
    public static final String INSP_PROP_GSEC_PWMINUPPERCASE = "GlobalSecPwMinUppercase";
    public static final String INSP_PROP_GSEC_PWMINNONLETTER = "GlobalSecPwMinNonLetter";
    public static final String INSP_PROP_GSEC_PWMINNUMERIC = "GlobalSecPwMinNumeric";
    public static final String INSP_PROP_GSEC_PWMINSYMBOLS = "GlobalSecPwMinSymbols";
    public static final String INSP_PROP_GSEC_PWHISTORYLEN = "GlobalSecPwHistoryLen";
    public static final String INSP_PROP_GSEC_PWEXPIRATION_MINUTES_LEFT = "GlobalSecPwExpirationMinutesLeft";
    /**
     * MAXFAILED here and CURFAILED below expand to "PwMaxFailedAttempts" and "PwCurFailedAttempts"
     * after the group text, so the identifier is not a guide to the value.
     */
    public static final String INSP_PROP_GSEC_MAXFAILED = "GlobalSecPwMaxFailedAttempts";
    public static final String INSP_PROP_GSEC_PWEXPIRATION_INTERVAL_MILLIS = "GlobalSecPwExpirationIntervalMillis";
    public static final String INSP_PROP_GSEC_CURFAILED = "GlobalSecPwCurFailedAttempts";
    public static final String INSP_PROP_GSEC_PWREQ = "GlobalSecPwRequired";
    /**
     * This key, StorageEncrypt and CameraDisabled lack the Pw part that follows the group text in
     * the other keys of the block: "GlobalSecMaxTimeToLockMinutes".
     */
    public static final String INSP_PROP_GSEC_MAXLOCKTIME_MINUTES = "GlobalSecMaxTimeToLockMinutes";
    public static final String INSP_PROP_GSEC_PWQUALITY = "GlobalSecPwQuality";
    public static final String INSP_PROP_GSEC_STORAGE_ENCRYPTION = "GlobalSecStorageEncrypt";
    public static final String INSP_PROP_GSEC_CAMERA_DISABLED = "GlobalSecCameraDisabled";

    /**
     * TemSec counterparts of the GlobalSec keys, formed by replacing "GlobalSec" with "TemSec".
     * For example, INSP_PROP_GSEC_PWQUALITY's "GlobalSecPwQuality" becomes
     * INSP_PROP_TEMSEC_PWQUALITY's "TemSecPwQuality".
     */
    public static final String INSP_PROP_TEMSEC_PWEXPIRATION_TIME_MILLIS = "TemSecPwExpirationTimeMillis";
    public static final String INSP_PROP_TEMSEC_PWMINLEN = "TemSecPwMinLen";
    public static final String INSP_PROP_TEMSEC_PWALPHA = "TemSecPwAlpha";
    public static final String INSP_PROP_TEMSEC_PWMINLETTERS = "TemSecPwMinLetters";
    public static final String INSP_PROP_TEMSEC_PWMINLOWERCASE = "TemSecPwMinLowercase";
    public static final String INSP_PROP_TEMSEC_PWMINUPPERCASE = "TemSecPwMinUppercase";
    public static final String INSP_PROP_TEMSEC_PWMINNONLETTER = "TemSecPwMinNonLetter";
    public static final String INSP_PROP_TEMSEC_PWMINNUMERIC = "TemSecPwMinNumeric";
    public static final String INSP_PROP_TEMSEC_PWMINSYMBOLS = "TemSecPwMinSymbols";
    public static final String INSP_PROP_TEMSEC_PWHISTORYLEN = "TemSecPwHistoryLen";
    public static final String INSP_PROP_TEMSEC_PWEXPIRATION_MINUTES_LEFT = "TemSecPwExpirationMinutesLeft";
    public static final String INSP_PROP_TEMSEC_MAXFAILED = "TemSecPwMaxFailedAttempts";
    public static final String INSP_PROP_TEMSEC_PWEXPIRATION_INTERVAL_MILLIS = "TemSecPwExpirationIntervalMillis";
    public static final String INSP_PROP_TEMSEC_CURFAILED = "TemSecPwCurFailedAttempts";
    public static final String INSP_PROP_TEMSEC_PWREQ = "TemSecPwRequired";
    public static final String INSP_PROP_TEMSEC_MAXLOCKTIME_MINUTES = "TemSecMaxTimeToLockMinutes";
    public static final String INSP_PROP_TEMSEC_PWQUALITY = "TemSecPwQuality";
    public static final String INSP_PROP_TEMSEC_STORAGE_ENCRYPTION = "TemSecStorageEncrypt";
    public static final String INSP_PROP_TEMSEC_CAMERA_DISABLED = "TemSecCameraDisabled";

    /**
     * Feature keys, each "Feature" plus a capability name. Related keys extend a shorter one:
     * "FeatureCamera" is a prefix of "FeatureCameraFlash" and "FeatureCameraAutoFocus", so only
     * exact comparison tells them apart.
     */
    public static final String INSP_PROP_FEATURE_CAMERA = "FeatureCamera";
    public static final String INSP_PROP_FEATURE_CAMERA_FLASH = "FeatureCameraFlash";
    public static final String INSP_PROP_FEATURE_CAMERA_AUTOFOCUS = "FeatureCameraAutoFocus";
    public static final String INSP_PROP_FEATURE_BLUETOOTH = "FeatureBluetooth";
    public static final String INSP_PROP_FEATURE_LIVE_WALLPAPER = "FeatureLiveWallpaper";
    public static final String INSP_PROP_FEATURE_TELEPHONY = "FeatureTelephony";
    public static final String INSP_PROP_FEATURE_TELEPHONY_CDMA = "FeatureTelephonyCdma";
    public static final String INSP_PROP_FEATURE_TELEPHONY_GSM = "FeatureTelephonyGsm";
    public static final String INSP_PROP_FEATURE_LOCATION = "FeatureLocation";
    public static final String INSP_PROP_FEATURE_LOCATION_GPS = "FeatureLocationGps";
    public static final String INSP_PROP_FEATURE_LOCATION_NETWORK = "FeatureLocationNetwork";
    public static final String INSP_PROP_FEATURE_MICROPHONE = "FeatureMicrophone";
    public static final String INSP_PROP_FEATURE_SENSOR_ACCELEROMETER = "FeatureSensorAccelerometer";
    public static final String INSP_PROP_FEATURE_SENSOR_COMPASS = "FeatureSensorCompass";
    public static final String INSP_PROP_FEATURE_SENSOR_LIGHT = "FeatureSensorLight";
    public static final String INSP_PROP_FEATURE_SENSOR_PROXIMITY = "FeatureSensorProximity";
    public static final String INSP_PROP_FEATURE_TOUCHSCREEN = "FeatureTouchscreen";
    public static final String INSP_PROP_FEATURE_TOUCHSCREEN_MULTITOUCH = "FeatureTouchscreenMultitouch";
    /**
     * This is the longest of three nested names. "FeatureTouchscreen" is a prefix of
     * "FeatureTouchscreenMultitouch", which in turn is a prefix of this value.
     */
    public static final String INSP_PROP_FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT = "FeatureTouchscreenMultitouchDistinct";
    public static final String INSP_PROP_FEATURE_WIFI = "FeatureWifi";

    /**
     * The Enrollment group has this single key, "EnrollmentAuthenticatedId".
     */
    public static final String INSP_PROP_ENROLL_AUTHENTICATED_ID = "EnrollmentAuthenticatedId";

    /**
     * MdmServer group keys, whose values all begin "MdmServer". Keys about enrollment here, such
     * as "MdmServerEnrollmentTag", belong to this group and not to INSP_PF_ENROLL, because their
     * text starts with MdmServer.
     */
    public static final String INSP_PROP_MDM_SERVER_URL = "MdmServerUrl";
    public static final String INSP_PROP_MDM_SERVER_CURRENT_CLIENT_CONTRACT = "MdmServerCurrentClientContract";
    public static final String INSP_PROP_MDM_SERVER_MAX_SERVER_CONTRACT = "MdmServerMaxServerContract";
    public static final String INSP_PROP_MDM_SERVER_ENROLLMENT_TAG = "MdmServerEnrollmentTag";
    public static final String INSP_PROP_MDM_SERVER_ENROLLED = "MdmServerEnrolled";
    public static final String INSP_PROP_MDM_SERVER_ENROLLMENT_TIME = "MdmServerEnrollmentTime";
    public static final String INSP_PROP_MDM_SERVER_EMAIL_ID = "MdmServerEmailId";
    public static final String INSP_PROP_MDM_SERVER_AUTHENTICATED = "MdmServerAuthenticated";
    public static final String INSP_PROP_MDM_SERVER_LAST_APP_REPORT_TIME = "MdmServerLastAppReportTime";
    public static final String INSP_PROP_MDM_SERVER_AUTHENTICATION_TIME = "MdmServerAuthenticationTime";
    public static final String INSP_PROP_MDM_SERVER_PERSONAL_DEVICE = "MdmServerPersonalDevice";
    public static final String INSP_PROP_MDM_SERVER_ENROLLMENT_MODE = "MdmServerEnrollmentMode";

    /**
     * This is the only key in the TemConfig group, "TemConfigGpsAllowed".
     */
    public static final String INSP_PROP_TEMCONFIG_GPS_ALLOWED = "TemConfigGpsAllowed";

    /**
     * UserConfig group. Several identifiers end in _ENABLED or _ALLOWED while the value drops that
     * word. For example, INSP_PROP_USERCFG_AIRPLANE_MODE_ENABLED is "UserConfigAirplaneMode" and
     * INSP_PROP_USERCFG_NON_MARKET_APPS_ALLOWED is "UserConfigNonMarketApps", so take key text
     * from the value, never from the identifier.
     */
    public static final String INSP_PROP_USERCFG_AIRPLANE_MODE_ENABLED = "UserConfigAirplaneMode";
    public static final String INSP_PROP_USERCFG_AIRPLANE_MODE_RADIOS = "UserConfigAirplaneModeRadios";
    public static final String INSP_PROP_USERCFG_AUTO_TIME = "UserConfigAutoTime";
    public static final String INSP_PROP_USERCFG_AUTO_TIME_ZONE = "UserConfigAutoTimeZone";
    /**
     * The identifier TIME_12_24 becomes "UserConfigTimeIs12or24" in the value.
     */
    public static final String INSP_PROP_USERCFG_TIME_12_24 = "UserConfigTimeIs12or24";
    public static final String INSP_PROP_USERCFG_DATE_FORMAT = "UserConfigDateFormat";
    public static final String INSP_PROP_USERCFG_SCREEN_OFF_TIMEOUT = "UserConfigScreenOffTimeout";
    public static final String INSP_PROP_USERCFG_ACCELEROMETER_ROTATION = "UserConfigAccelerometerRotation";
    public static final String INSP_PROP_USERCFG_WINDOW_ANIMATION_SCALE = "UserConfigWindowAnimationScale";
    public static final String INSP_PROP_USERCFG_TRANSITION_ANIMATION_SCALE = "UserConfigTransitionAnimationScale";
    public static final String INSP_PROP_USERCFG_STAY_ON_WHILE_PLUGGED_IN = "UserConfigStayOnWhilePluggedIn";
    /**
     * Static Wi-Fi address keys. "UserConfigWifiStaticDns1" and "UserConfigWifiStaticDns2" differ
     * only in their last character.
     */
    public static final String INSP_PROP_USERCFG_WIFI_USE_STATIC_IP = "UserConfigWifiUseStaticIp";
    public static final String INSP_PROP_USERCFG_WIFI_STATIC_IP = "UserConfigWifiStaticIp";
    public static final String INSP_PROP_USERCFG_WIFI_STATIC_GATEWAY = "UserConfigWifiStaticGateway";
    public static final String INSP_PROP_USERCFG_WIFI_STATIC_NETMASK = "UserConfigWifiStaticNetmask";
    public static final String INSP_PROP_USERCFG_WIFI_STATIC_DNS1 = "UserConfigWifiStaticDns1";
    public static final String INSP_PROP_USERCFG_WIFI_STATIC_DNS2 = "UserConfigWifiStaticDns2";
    /**
     * BG_DATA_ENABLED appears in the value as "UserConfigBackgroundData", with the abbreviation
     * spelled out and Enabled dropped.
     */
    public static final String INSP_PROP_USERCFG_BG_DATA_ENABLED = "UserConfigBackgroundData";
    public static final String INSP_PROP_USERCFG_WIFI_SLEEP_POLICY = "UserConfigWifiSleepPolicy";
    public static final String INSP_PROP_USERCFG_ANIMATOR_DURATION_SCALE = "UserConfigAnimatorDurationScale";
    public static final String INSP_PROP_USERCFG_ALWAYS_FINISH_ACTIVITIES = "UserConfigAlwaysFinishActivities";
    public static final String INSP_PROP_USERCFG_NAME = "UserConfigName";
    public static final String INSP_PROP_USERCFG_ENABLED_ACCESSIBILITY_SERVICES = "UserConfigEnabledAccessibilityServices";
    public static final String INSP_PROP_USERCFG_ACCESSIBILITY_SPEAK_PASSWORD = "UserConfigAccessibilitySpeakPassword";
    public static final String INSP_PROP_USERCFG_ACCESSIBILITY_ENABLED = "UserConfigAccessibilityEnabled";
    public static final String INSP_PROP_USERCFG_TOUCH_EXPLORATION_ENABLED = "UserConfigTouchExplorationEnabled";
    public static final String INSP_PROP_USERCFG_END_BUTTON_BEHAVIOR = "UserConfigEndButtonBehavior";
    public static final String INSP_PROP_USERCFG_FONT_SCALE = "UserConfigFontScale";
    public static final String INSP_PROP_USERCFG_DIM_SCREEN = "UserConfigDimScreen";
    public static final String INSP_PROP_USERCFG_NETWORK_PREFERENCE = "UserConfigNetworkPreference";
    public static final String INSP_PROP_USERCFG_DEVELOPMENT_SETTINGS_ENABLED = "UserConfigDevelopmentSettingsEnabled";
    public static final String INSP_PROP_USERCFG_USB_MASS_STORAGE_ENABLED = "UserConfigUsbMassStorage";
    public static final String INSP_PROP_USERCFG_TTS_DEFAULT_RATE = "UserConfigTtsDefaultRate";
    public static final String INSP_PROP_USERCFG_TTS_DEFAULT_PITCH = "UserConfigTtsDefaultPitch";
    /**
     * Unlike its neighbours and its own identifier, this value omits Tts: it is
     * "UserConfigEnabledPlugins", not "UserConfigTtsEnabledPlugins".
     */
    public static final String INSP_PROP_USERCFG_TTS_ENABLED_PLUGINS = "UserConfigEnabledPlugins";
    public static final String INSP_PROP_USERCFG_TTS_DEFAULT_SYNTH = "UserConfigTtsDefaultSynth";
    public static final String INSP_PROP_USERCFG_WALLPAPER_ACTIVITY = "UserConfigWallpaperActivity";
    public static final String INSP_PROP_USERCFG_DEBUG_APP = "UserConfigDebugApp";
    /**
     * Volume keys, one per stream name, each "UserConfigVolume" plus the stream, e.g.
     * "UserConfigVolumeBluetoothSco".
     */
    public static final String INSP_PROP_USERCFG_VOLUME_RING = "UserConfigVolumeRing";
    public static final String INSP_PROP_USERCFG_VOLUME_SYSTEM = "UserConfigVolumeSystem";
    public static final String INSP_PROP_USERCFG_VOLUME_VOICE = "UserConfigVolumeVoice";
    public static final String INSP_PROP_USERCFG_VOLUME_MUSIC = "UserConfigVolumeMusic";
    public static final String INSP_PROP_USERCFG_VOLUME_ALARM = "UserConfigVolumeAlarm";
    public static final String INSP_PROP_USERCFG_VOLUME_NOTIFICATION = "UserConfigVolumeNotification";
    public static final String INSP_PROP_USERCFG_VOLUME_BLUETOOTH_SCO = "UserConfigVolumeBluetoothSco";
    public static final String INSP_PROP_USERCFG_CONTENT_URI = "UserConfigContentUri";
    public static final String INSP_PROP_USERCFG_SHOW_PROCESSES = "UserConfigShowProcesses";
    public static final String INSP_PROP_USERCFG_DEFAULT_INPUT_METHOD = "UserConfigDefaultInputMethod";
    public static final String INSP_PROP_USERCFG_INPUT_METHOD_SELECTOR_VISIBILITY = "UserConfigInputMethodSelectorVisibility";
    public static final String INSP_PROP_USERCFG_SELECTED_INPUT_METHOD_SUBTYPE = "UserConfigSelectedInputMethodSubtype";
    public static final String INSP_PROP_USERCFG_ENABLED_INPUT_METHODS = "UserConfigEnabledInputMethods";
    public static final String INSP_PROP_USERCFG_DEVICE_PROVISIONED = "UserConfigDeviceProvisioned";
    public static final String INSP_PROP_USERCFG_SETUP_WIZARD_HAS_RUN = "UserConfigSetupWizardHasRun";
    public static final String INSP_PROP_USERCFG_PARENTAL_CONTROL_ENABLED = "UserConfigParentalControlEnabled";
    public static final String INSP_PROP_USERCFG_PARENTAL_CONTROL_REDIRECT_URL = "UserConfigParentalControlRedirectUrl";
    public static final String INSP_PROP_USERCFG_SYS_PROP_SETTING_VERSION = "UserConfigSysPropSettingVersion";
    public static final String INSP_PROP_USERCFG_SHOW_GTALK_SERVICE_STATUS = "UserConfigShowGtalkServiceStatus";
    public static final String INSP_PROP_USERCFG_DTMF_WHEN_DIALING = "UserConfigDtmfWhenDialing";
    public static final String INSP_PROP_USERCFG_SCREEN_BRIGHTNESS_MODE = "UserConfigScreenBrightnessMode";
    public static final String INSP_PROP_USERCFG_SCREEN_BRIGHTNESS = "UserConfigScreenBrightness";
    public static final String INSP_PROP_USERCFG_PARENTAL_CONTROL_LAST_UPDATE = "UserConfigParentalControlLastUpdate";
    public static final String INSP_PROP_USERCFG_ANDROID_ID = "UserConfigAndroidId";
    public static final String INSP_PROP_USERCFG_DEFAULT_RINGTONE_URI = "UserConfigDefaultRingtoneUri";
    public static final String INSP_PROP_USERCFG_DEFAULT_NOTIFICATION_URI = "UserConfigDefaultNotificationUri";
    public static final String INSP_PROP_USERCFG_MUTE_STREAMS_AFFECTED = "UserConfigMuteStreamsAffected";
    public static final String INSP_PROP_USERCFG_VIBRATE_ON = "UserConfigVibrateOn";
    public static final String INSP_PROP_USERCFG_RINGTONE = "UserConfigRingtone";
    public static final String INSP_PROP_USERCFG_NOTIFICATION_SOUND = "UserConfigNotificationSound";
    public static final String INSP_PROP_USERCFG_ALARM_ALERT = "UserConfigAlarmAlert";
    public static final String INSP_PROP_USERCFG_TEXT_AUTO_REPLACE = "UserConfigTextAutoReplace";
    public static final String INSP_PROP_USERCFG_TEXT_AUTO_CAPS = "UserConfigTextAutoCaps";
    public static final String INSP_PROP_USERCFG_TEXT_AUTO_PUNCTUATE = "UserConfigTextAutoPunctuate";
    public static final String INSP_PROP_USERCFG_TEXT_SHOW_PASSWORD = "UserConfigTextShowPassword";
    public static final String INSP_PROP_USERCFG_ADB_ENABLED = "UserConfigAdbEnabled";

    public static final String INSP_PROP_USERCFG_NETWORK_LOCATION_ALLOWED = "UserConfigNetworkLocationAllowed";
    public static final String INSP_PROP_USERCFG_GPS_LOCATION_ALLOWED = "UserConfigGpsLocationAllowed";
    public static final String INSP_PROP_USERCFG_LOCATION_PROVIDERS_ALLOWED =  "UserConfigLocationProvidersAllowed";
    public static final String INSP_PROP_USERCFG_ALLOW_MOCK_LOCATION =  "UserConfigAllowMockLocation";
    public static final String INSP_PROP_USERCFG_ALLOWED_GEOLOCATION_ORIGINS =  "UserConfigAllowedGeolocationOrigins";

    /**
     * In "UserConfig3gAllowed" and "UserConfig3gRoamingAllowed" a digit follows the group text
     * directly, so the attribute part of a key can start with a digit rather than a capital
     * letter.
     */
    public static final String INSP_PROP_USERCFG_3G_ALLOWED = "UserConfig3gAllowed";
    public static final String INSP_PROP_USERCFG_3G_ROAMING_ALLOWED = "UserConfig3gRoamingAllowed";
    public static final String INSP_PROP_USERCFG_WIFI_ALLOWED = "UserConfigWifiAllowed";
    public static final String INSP_PROP_USERCFG_USE_GOOGLE_MAIL = "UserConfigUseGoogleMail";
    public static final String INSP_PROP_USERCFG_HTTP_PROXY = "UserConfigHttpProxy";
    public static final String INSP_PROP_USERCFG_BLUETOOTH_ALLOWED = "UserConfigBluetoothAllowed";
    public static final String INSP_PROP_USERCFG_NON_MARKET_APPS_ALLOWED = "UserConfigNonMarketApps";
    public static final String INSP_PROP_USERCFG_WIFI_NETWORKS_AVAILABLE_NOTIFICATION_ON = "UserConfigWifiNetworksAvailableNotificationOn";
    public static final String INSP_PROP_USERCFG_WIFI_NETWORKS_AVAILABLE_REPEAT_DELAY = "UserConfigWifiNetworksAvailableRepeatDelay";
    public static final String INSP_PROP_USERCFG_WIFI_NUM_OPEN_NETWORKS_KEPT = "UserConfigWifiNumOpenNetworksKept";
    public static final String INSP_PROP_USERCFG_WIFI_WATCHDOG_ON = "UserConfigWifiWatchdogOn";
    public static final String INSP_PROP_USERCFG_WIFI_MOBILE_DATA_TRANSITION_WAKELOCK_TIMEOUT_MS = "UserConfigWifiMobileDataTransitionWakelockTimeoutMs";
    public static final String INSP_PROP_USERCFG_WIFI_MAX_DHCP_RETRY_COUNT = "UserConfigWifiMaxDhcpRetryCount";
    public static final String INSP_PROP_USERCFG_WIMAX_ALLOWED = "UserConfigWimaxAllowed";
    public static final String INSP_PROP_USERCFG_MODE_RINGER_STREAMS_AFFECTED = "UserConfigModeRingerStreamsAffected";
    public static final String INSP_PROP_USERCFG_HAPTIC_FEEDBACK_ENABLED = "UserConfigHapticFeedbackEnabled";
    public static final String INSP_PROP_USERCFG_DEFAULT_ALARM_ALERT_URI = "UserConfigDefaultAlarmAlertUri";
    public static final String INSP_PROP_USERCFG_SOUND_EFFECTS_ENABLED = "UserConfigSoundEffectsEnabled";
    public static final String INSP_PROP_USERCFG_BLUETOOTH_DISCOVERABILITY_TIMEOUT = "UserConfigBluetoothDiscoverabilityTimeout";
    /**
     * "UserConfigModeRinger" is a prefix of "UserConfigModeRingerStreamsAffected" above, so only
     * an exact match separates the two keys.
     */
    public static final String INSP_PROP_USERCFG_MODE_RINGER = "UserConfigModeRinger";
    /**
     * Likewise, "UserConfigBluetoothDiscoverability" is a prefix of
     * "UserConfigBluetoothDiscoverabilityTimeout" two lines up.
     */
    public static final String INSP_PROP_USERCFG_BLUETOOTH_DISCOVERABILITY = "UserConfigBluetoothDiscoverability";
    public static final String INSP_PROP_USERCFG_SETTINGS_CLASSNAME = "UserConfigSettingsClassname";
    /**
     * The three lock pattern values drop Enabled: "UserConfigLockPatternTactile",
     * "UserConfigLockPatternVisible" and "UserConfigLockPattern", the last being a prefix of the
     * other two.
     */
    public static final String INSP_PROP_USERCFG_LOCK_PATTERN_TACTILE_ENABLED = "UserConfigLockPatternTactile";
    public static final String INSP_PROP_USERCFG_LOCK_PATTERN_VISIBLE_ENABLED = "UserConfigLockPatternVisible";
    public static final String INSP_PROP_USERCFG_LOCK_PATTERN_ENABLED = "UserConfigLockPattern";
    public static final String INSP_PROP_USERCFG_NEXT_ALARM_FORMATTED = "UserConfigNextAlarmFormatted";
    /**
     * The value contains User twice, once from the group text "UserConfig" and once from the
     * attribute "UserRotation".
     */
    public static final String INSP_PROP_USERCFG_USER_ROTATION = "UserConfigUserRotation";
}
