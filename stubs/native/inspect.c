/*
 * Stand-in for the native management client (libclient-jni.so), for runs and tests under
 * Robolectric: what the client asks the app about the device when it reports. On the Java thread
 * that runs the client it calls the query callbacks of com.fenvezo.engine.service.ServiceThread
 * (nativeGetProperty for each inspector property key, then the native* queries below, then the
 * queries about each installed app, each Android setting it knows by name, each offer it keeps
 * and each geofence the server sent it) and writes their answers as one report object for the
 * relay's report sink:
 *   {"kind":"inspectors","properties":{"DeviceModel":"...",...},"installedApps":[{...}],...,
 *    "apps":{"<package>":{"app":{...},"icon":"...",...}},"userSettings":{"<name>":"...",...},
 *    "recommendedApp":{"<hosted|linked|direct> <identifier> [versionCode]":{...}},
 *    "geofences":{"<id>":1,...}}
 * null where the app gave null. A bean of com.fenvezo.engine.jni becomes an object of what its
 * getters give, each named as a Java bean property (getPkg -> "pkg", getSSID -> "SSID").
 */
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#include "client.h"

#define BEAN_PACKAGE "com/fenvezo/engine/jni/"

/* The keys of com.fenvezo.engine.jni.InspectorProperties: each family, then what follows it in
 * each of its keys. */
static const char *const PROPERTIES[][2] = {
	{"Device", "Id Brand Tags Device Fingerprint Type Manufacturer Model Product User CurrentUser "
		"Host Board Bootloader Serial Locale Radio Uuid Guid Hardware Cpuabi Cpuabi2 Display CompiledAbi "
		"SafeVersionName SafeVersionCode AndroidId"},
	{"OpSys", "Name Vendor Release Codename Sdk"},
	{"TemVersion", "Name Code"},
	{"Screen", "Width Height Density RefreshRate BitsPerPixel"},
	{"Battery", "Health Percent RemainingLife Status Technology Temperature Voltage Scale"},
	{"ExternalFileSystem", "Path State Removable Emulated FreeSize TotalSize"},
	{"InternalFileSystem", "Path FreeSize TotalSize"},
	{"Memory", "Available Low Threshold"},
	{"SystemClock", "ElapsedTime UpTime"},
	{"Sim", "State SerialNo NetworkOperatorCountry NetworkOperatorName NetworkOperator"},
	{"Carrier", "OperatorCountry OperatorName Operator"},
	{"Telephony", "DeviceId SubscriberId Line1Number NetworkType VoiceMailNumber "
		"VoiceMailAlphanumTag CellLocation SoftwareVersion LastNumberDialed Type"},
	{"Network", "IsNetworkRoaming IsOnline IsRoaming IsMobile"},
	{"Sec", "AdminEnabled PasswordSufficient ExternalStorageEncrypted InternalStorageEncrypted"},
	{"GlobalSec", "PwExpirationTimeMillis PwMinLen PwAlpha PwMinLetters PwMinLowercase "
		"PwMinUppercase PwMinNonLetter PwMinNumeric PwMinSymbols PwHistoryLen PwExpirationMinutesLeft "
		"PwMaxFailedAttempts PwExpirationIntervalMillis PwCurFailedAttempts PwRequired "
		"MaxTimeToLockMinutes PwQuality StorageEncrypt CameraDisabled"},
	{"TemSec", "PwExpirationTimeMillis PwMinLen PwAlpha PwMinLetters PwMinLowercase PwMinUppercase "
		"PwMinNonLetter PwMinNumeric PwMinSymbols PwHistoryLen PwExpirationMinutesLeft "
		"PwMaxFailedAttempts PwExpirationIntervalMillis PwCurFailedAttempts PwRequired "
		"MaxTimeToLockMinutes PwQuality StorageEncrypt CameraDisabled"},
	{"Feature", "Camera CameraFlash CameraAutoFocus Bluetooth LiveWallpaper Telephony TelephonyCdma "
		"TelephonyGsm Location LocationGps LocationNetwork Microphone SensorAccelerometer SensorCompass "
		"SensorLight SensorProximity Touchscreen TouchscreenMultitouch TouchscreenMultitouchDistinct Wifi"},
	{"Enrollment", "AuthenticatedId"},
	{"MdmServer", "Url CurrentClientContract MaxServerContract EnrollmentTag Enrolled EnrollmentTime "
		"EmailId Authenticated LastAppReportTime AuthenticationTime PersonalDevice EnrollmentMode"},
	{"TemConfig", "GpsAllowed"},
	{"UserConfig", "AirplaneMode AirplaneModeRadios AutoTime AutoTimeZone TimeIs12or24 DateFormat "
		"ScreenOffTimeout AccelerometerRotation WindowAnimationScale TransitionAnimationScale "
		"StayOnWhilePluggedIn WifiUseStaticIp WifiStaticIp WifiStaticGateway WifiStaticNetmask "
		"WifiStaticDns1 WifiStaticDns2 BackgroundData WifiSleepPolicy AnimatorDurationScale "
		"AlwaysFinishActivities Name EnabledAccessibilityServices AccessibilitySpeakPassword "
		"AccessibilityEnabled TouchExplorationEnabled EndButtonBehavior FontScale DimScreen "
		"NetworkPreference DevelopmentSettingsEnabled UsbMassStorage TtsDefaultRate TtsDefaultPitch "
		"EnabledPlugins TtsDefaultSynth WallpaperActivity DebugApp VolumeRing VolumeSystem VolumeVoice "
		"VolumeMusic VolumeAlarm VolumeNotification VolumeBluetoothSco ContentUri ShowProcesses "
		"DefaultInputMethod InputMethodSelectorVisibility SelectedInputMethodSubtype EnabledInputMethods "
		"DeviceProvisioned SetupWizardHasRun ParentalControlEnabled ParentalControlRedirectUrl "
		"SysPropSettingVersion ShowGtalkServiceStatus DtmfWhenDialing ScreenBrightnessMode "
		"ScreenBrightness ParentalControlLastUpdate AndroidId DefaultRingtoneUri DefaultNotificationUri "
		"MuteStreamsAffected VibrateOn Ringtone NotificationSound AlarmAlert TextAutoReplace TextAutoCaps "
		"TextAutoPunctuate TextShowPassword AdbEnabled NetworkLocationAllowed GpsLocationAllowed "
		"LocationProvidersAllowed AllowMockLocation AllowedGeolocationOrigins 3gAllowed 3gRoamingAllowed "
		"WifiAllowed UseGoogleMail HttpProxy BluetoothAllowed NonMarketApps "
		"WifiNetworksAvailableNotificationOn WifiNetworksAvailableRepeatDelay WifiNumOpenNetworksKept "
		"WifiWatchdogOn WifiMobileDataTransitionWakelockTimeoutMs WifiMaxDhcpRetryCount WimaxAllowed "
		"ModeRingerStreamsAffected HapticFeedbackEnabled DefaultAlarmAlertUri SoundEffectsEnabled "
		"BluetoothDiscoverabilityTimeout ModeRinger BluetoothDiscoverability SettingsClassname "
		"LockPatternTactile LockPatternVisible LockPattern NextAlarmFormatted UserRotation"},
};

/* The Android settings the client asks about by name (nativeGetUserSetting: Settings.Global,
 * Secure or System). */
static const char USER_SETTINGS[] = "adb_enabled airplane_mode_on auto_time auto_time_zone bluetooth_on "
	"data_roaming development_settings_enabled install_non_market_apps location_providers_allowed "
	"screen_brightness screen_brightness_mode screen_off_timeout stay_on_while_plugged_in wifi_on";

/* The getters of each bean the queries answer with: "Name:type" for getName (isName for a
 * boolean, else getName), type S (String), B, I, J, Z, D, F, a bean's class, or "[" and either
 * (an array of them). */
static const char *const BEANS[][2] = {
	{"InstalledApp", "Label:S Api:I UID:I Pkg:S Description:S DataDir:S Enabled:Z Icon:S "
		"ClassName:S NativeLibraryDir:S PublicSourceDir:S SourceDir:S FirstInstallTime:J LastUpdateTime:J "
		"VersionCode:I VersionName:S RequestedPermissions:S Debuggable:Z ExternalStorage:Z HasCode:Z "
		"Persistent:Z SystemApp:Z UpdatedSystemApp:Z VmSafeMode:Z LargeHeap:Z Stopped:Z "
		"InstallerPackageName:S"},
	{"WifiData", "BSSID:S SSID:S IpAddress:S MacAddress:S State:S Mbps:I NetworkId:I RSSI:I"},
	{"NetworkAdapterInfo", "AdapterName:S AdapterIp:S"},
	{"TimezoneData", "Id:S StandardName:S DaylightName:S RawOffsetMinutes:I CurrentOffsetMinutes:I "
		"DstSavingsMinutes:I UsesDaylightTime:Z InDaylightTime:Z"},
	{"WifiProfile", "NetworkId:I SsidName:S SsidHex:S Priority:I AllowedProtocols:S "
		"AllowedKeyManagement:S AllowedAuthAlgorithms:S AllowedPairwiseCiphers:S AllowedGroupCiphers:S "
		"WepKey:S WepKeyIndex:I WpaKey:S Bssid:S Wep:Z Wpa:Z Status:S AnonymousIdentity:S Auth:S "
		"Identity:S CaCert:S ClientCert:S EapValue:S Password:S Phase2:S PrivateKey:S HiddenSsid:Z"},
	{"ApnData", "Id:S Name:S Numeric:S Mcc:S Mnc:S Apn:S User:S Server:S Password:S Proxy:S Port:S "
		"MmsProxy:S MmsPort:S Mmsc:S AuthType:S Type:S Protocol:S RoamingProtocol:S Current:I"},
	{"BluetoothInfo", "Supported:Z Allowed:Z Enabled:Z Discovering:Z Name:S ScanMode:S State:S "
		"DiscoveryAllowed:S DiscoveryTimeoutSecs:I MacAddress:S"},
	{"EnrollmentAnswer", "Identifier:S Value:S Type:S"},
	{"GcmAccount", "SenderId:S RegId:S LastUpdateTime:J LastUpdateResult:S "
		"LastMessageReceivedTime:J LastMessageReceived:S"},
	{"ClientPlugin", "Enabled:Z Name:S PluginVersionName:S PluginVersionCode:J TargetVersionName:S "
		"TargetVersionCode:J SupportedCapabilities:[S"},
	{"GmsInfo", "Supported:Z StateCode:I StateString:S Connected:Z ConnectionErrorCode:I "
		"ConnectionErrorHasResolution:Z GeofenceErrorCode:I Geofences:[GmsGeofence"},
	{"GmsGeofence", "Id:S Latitude:D Longitude:D Radius:F ExpirationDuration:J TransitionType:I "
		"Description:S"},
	{"AppBlacklist", "Enabled:Z Packages:[S"},
	{"WifiSsidGreylist", "Color:I Enabled:Z Restrictions:[WifiSsidRestriction"},
	{"WifiSsidRestriction", "Admin:S Ssids:[S"},
	{"DeviceRestrictions", "Enabled:Z AndroidMarket:Z Bluetooth:Z Camera:Z Microphone:Z Wifi:Z "
		"AndroidBrowser:Z BackgroundData:Z Backup:Z BluetoothTethering:Z CellularData:Z Clipboard:Z "
		"FactoryReset:Z HomeKey:Z MockLocations:Z Nfc:Z NonMarketApps:Z ScreenCapture:Z SdCard:Z "
		"SettingsChanges:Z Tethering:Z UsbDebugging:Z UsbKies:Z UsbMassStorage:Z UsbMediaPlayer:Z "
		"VoiceDialer:Z WifiTethering:Z Youtube:Z"},
	{"RoamingPolicy", "Enabled:Z DataAllowed:Z PushAllowed:Z SyncAllowed:Z"},
	{"BrowserPolicy", "Enabled:Z AutoFill:Z Cookies:Z ForceFraudWarning:Z JavaScript:Z Popups:Z"},
	{"BluetoothPolicy", "Enabled:Z OutgoingCalls:Z DesktopConnectivity:Z DataTransfer:Z Logging:Z "
		"Discoverability:Z LimitedDiscoverability:Z PairingState:Z"},
	{"KioskPolicy", "Enabled:Z DisabledHardwareKeys:S HomePackage:S SystemBarHidden:Z "
		"TaskManagerAllowed:Z"},
	{"ExchangeActiveSync", "Enabled:Z ExchangeAccounts:[ExchangeAccount"},
	{"ExchangeAccount", "Uuid:S DisplayName:S EmailAddress:S VibrateAlways:Z VibrateWhenSilent:Z "
		"HostAuthRecv:AuthenticationDetails HostAuthSend:AuthenticationDetails Id:I Default:Z "
		"NewMessageCount:I OffPeakSyncSchedule:I PeakDays:I PeakEndMinute:I PeakStartMinute:I "
		"PeakSyncSchedule:I ProtocolVersion:S RingtoneUri:S SenderName:S Signature:S SyncCalendar:Z "
		"SyncContacts:Z SyncInterval:I SyncLookback:I SyncNotes:Z SyncTasks:Z"},
	{"AuthenticationDetails", "AcceptAllCertificates:Z Address:S Domain:S Id:I Login:S Password:S "
		"Port:I Protocol:S UseSsl:Z UseTls:Z"},
	{"Vpn", "Enabled:Z VpnProfiles:[VpnProfile"},
	{"VpnProfile", "Id:S AdminProfile:Z IpSecCaCertificate:S IpSecPreSharedKey:S "
		"IpSecUserCertificate:S L2tpSecret:S L2tpSecretEnabled:Z ProfileName:S PptpEncryptionEnabled:Z "
		"Server:S UserName:S UserPassword:S ProfileType:S State:S"},
	{"EnterpriseVpn", "Enabled:Z EnterpriseVpnProfiles:[EnterpriseVpnProfile"},
	{"EnterpriseVpnProfile", "ProfileName:S ProfileType:S Server:S CertAuthMode:S CertCommonName:S "
		"CertSha1:S"},
	{"CredentialsStore", "Enabled:Z Certificates:[Certificate"},
	{"Certificate", "Type:S CommonName:S Data:S ExpirationTime:J EffectiveTime:J Issuer:S "
		"Subject:S Serial:S PublicKey:S Version:I PublicKeyCrc32:S Source:S Name:S"},
	{"IcsInformation", "Enabled:Z Provisioned:Z ServerUrl:S UserId:S DeviceId:S "
		"SimplifiedDeviceId:S BuildVersion:S LastSyncTime:J WrappingPackage:S"},
	{"GpsLocationData", "Provider:S DataFlags:B Longitude:D Latitude:D Time:J Altitude:D Bearing:F "
		"Accuracy:F Speed:F"},
	{"TouchdownStatusBean", "Registered:Z UserId:S Email:S PasswordMd5:S Domain:S Server:S DeviceId:S "
		"DeviceType:S AllowAnyServerCert:Z CertPasswordMd5:S CertMd5:S HasNonMdmLicense:Z Policies:[[S "
		"UserConfiguration:[[S"},
	{"RecommendedApp", "Name:S Identifier:S Description:S Criticality:S Publisher:S Categories:[S "
		"OfferType:I Url:S Size:I VersionName:S ReleaseDate:S Sha1:S IconPath:S Applicability:S "
		"VersionCode:I"},
};

/* nativePackageNameFromPid's argument: this process's id, the client's own. */
#define OWN_PID (-1)

/* ServiceThread's queries: the report's name for the answer, the method, its signature, its
 * argument (ignored by a method without one) and the answer's type. */
static const struct query {
	const char *name, *method, *signature;
	int argument;
	const char *type;
} QUERIES[] = {
	{"installedApps", "nativeInstalledApps", "()[Ljava/lang/Object;", 0, "[InstalledApp"},
	{"wifi", "nativeWifiData", "()Ljava/lang/Object;", 0, "WifiData"},
	{"networkAdapters", "nativeNetworkData", "()[Ljava/lang/Object;", 0, "[NetworkAdapterInfo"},
	{"timezone", "nativeTimezoneData", "(I)Ljava/lang/Object;", 1, "TimezoneData"},
	{"wifiProfiles", "nativeWifiProfiles", "()[Ljava/lang/Object;", 0, "[WifiProfile"},
	{"apns", "nativeApnData", "(I)[Ljava/lang/Object;", 0, "[ApnData"},
	{"bluetooth", "nativeBluetoothData", "()Ljava/lang/Object;", 0, "BluetoothInfo"},
	{"enrollmentAnswers", "nativeEnrollmentAnswers", "()[Ljava/lang/Object;", 0, "[EnrollmentAnswer"},
	{"gcmAccount", "nativeGcmAccount", "()Ljava/lang/Object;", 0, "GcmAccount"},
	{"deviceAdministrators", "nativeActiveDeviceAdministrators", "()[Ljava/lang/Object;", 0, "[S"},
	{"plugins", "nativeClientPlugins", "()[Ljava/lang/Object;", 0, "[ClientPlugin"},
	{"capabilities", "nativeClientCapabilities", "()[Ljava/lang/String;", 0, "[S"},
	{"gms", "nativeGmsInfo", "(Z)Ljava/lang/Object;", JNI_FALSE, "GmsInfo"},
	{"enabledBlacklist", "nativeAppBlacklist", "(I)Ljava/lang/Object;", 1, "AppBlacklist"},
	{"installBlacklist", "nativeAppBlacklist", "(I)Ljava/lang/Object;", 2, "AppBlacklist"},
	{"uninstallBlacklist", "nativeAppBlacklist", "(I)Ljava/lang/Object;", 3, "AppBlacklist"},
	{"wifiSsidBlacklist", "nativeWifiSsidGreylist", "(I)Ljava/lang/Object;", 1, "WifiSsidGreylist"},
	{"wifiSsidWhitelist", "nativeWifiSsidGreylist", "(I)Ljava/lang/Object;", 2, "WifiSsidGreylist"},
	{"deviceRestrictions", "nativeDeviceRestrictions", "()Ljava/lang/Object;", 0, "DeviceRestrictions"},
	{"roamingPolicy", "nativeRoamingPolicy", "()Ljava/lang/Object;", 0, "RoamingPolicy"},
	{"browserPolicy", "nativeBrowserPolicy", "()Ljava/lang/Object;", 0, "BrowserPolicy"},
	{"bluetoothPolicy", "nativeBluetoothPolicy", "()Ljava/lang/Object;", 0, "BluetoothPolicy"},
	{"kioskPolicy", "nativeKioskPolicy", "()Ljava/lang/Object;", 0, "KioskPolicy"},
	{"exchangeActiveSync", "nativeExchangeActiveSync", "()Ljava/lang/Object;", 0, "ExchangeActiveSync"},
	{"vpn", "nativeVpn", "()Ljava/lang/Object;", 0, "Vpn"},
	{"enterpriseVpn", "nativeEnterpriseVpn", "()Ljava/lang/Object;", 0, "EnterpriseVpn"},
	{"credentialsStore", "nativeCredentialsStore", "()Ljava/lang/Object;", 0, "CredentialsStore"},
	{"icsInformation", "nativeIcsInformation", "()Ljava/lang/Object;", 0, "IcsInformation"},
	{"userEmail", "nativeGetUserEmail", "()Ljava/lang/String;", 0, "S"},
	{"charsets", "nativeCharsets", "()[Ljava/lang/Object;", 0, "[S"},
	{"locales", "nativeLocales", "()[Ljava/lang/Object;", 0, "[S"},
	{"gpsLocation", "nativeGpsLocation", "(Z)Ljava/lang/Object;", JNI_FALSE, "GpsLocationData"},
	{"clientPackage", "nativePackageNameFromPid", "(I)Ljava/lang/String;", OWN_PID, "S"},
	{"mailClient", "nativeNitrodeskTouchdownBean", "()Ljava/lang/Object;", 0, "TouchdownStatusBean"},
	{"recommendedApps", "nativeRecommendedApps", "()[Ljava/lang/Object;", 0, "[RecommendedApp"},
};

/* The queries about one installed app, its package the argument; as above. */
static const struct query APP_QUERIES[] = {
	{"app", "nativeInstalledApp", "(Ljava/lang/String;)Ljava/lang/Object;", 0, "InstalledApp"},
	{"icon", "nativeInstalledAppIcon", "(Ljava/lang/String;)Ljava/lang/String;", 0, "S"},
	{"description", "nativeInstalledAppDescription", "(Ljava/lang/String;)Ljava/lang/String;", 0, "S"},
	{"requestedPermissions", "nativeInstalledAppRequestedPermissions", "(Ljava/lang/String;)Ljava/lang/String;", 0, "S"},
	{"signatures", "nativeInstalledAppSignatures", "(Ljava/lang/String;)[Ljava/lang/String;", 0, "[S"},
};
/* One inspector property by key, one Android setting by name, and one kept offer by
 * "<hosted|linked|direct> <identifier> [versionCode]". */
static const struct query PROPERTY_QUERY = {"properties", "nativeGetProperty", "(Ljava/lang/String;)Ljava/lang/String;", 0, "S"},
	SETTING_QUERY = {"userSettings", "nativeGetUserSetting", "(Ljava/lang/String;)Ljava/lang/String;", 0, "S"},
	OFFER_QUERY = {"recommendedApp", "nativeRecommendedApp", "(Ljava/lang/String;)Ljava/lang/Object;", 0, "RecommendedApp"};

/* A pending Java exception is printed and cleared; 1 if there was one. */
static int failed(JNIEnv *env)
{
	if (!(*env)->ExceptionCheck(env))
		return 0;
	(*env)->ExceptionDescribe(env);
	(*env)->ExceptionClear(env);
	return 1;
}

/* A Java string as a JSON string, characters beyond ASCII as \u escapes. */
static void write_jstring(JNIEnv *env, FILE *out, jstring s)
{
	jsize i, n = (*env)->GetStringLength(env, s);
	const jchar *chars = (*env)->GetStringChars(env, s, NULL);

	if (!chars) {
		fputs("null", out);
		return;
	}
	fputc('"', out);
	for (i = 0; i < n; i++) {
		if (chars[i] == '"' || chars[i] == '\\')
			fprintf(out, "\\%c", chars[i]);
		else if (chars[i] < 0x20 || chars[i] >= 0x7f)
			fprintf(out, "\\u%04x", chars[i]);
		else
			fputc(chars[i], out);
	}
	fputc('"', out);
	(*env)->ReleaseStringChars(env, s, chars);
}

static void write_value(JNIEnv *env, FILE *out, jobject value, const char *type);

/* The JNI descriptor of a type of BEANS into out. */
static void descriptor(const char *type, char *out, size_t size)
{
	if (type[0] == '[' && size > 1) {
		out[0] = '[';
		descriptor(type + 1, out + 1, size - 1);
	} else if (strcmp(type, "S") == 0) {
		snprintf(out, size, "Ljava/lang/String;");
	} else if (type[1] == '\0') {
		snprintf(out, size, "%s", type);
	} else {
		snprintf(out, size, "L" BEAN_PACKAGE "%s;", type);
	}
}

/* The bean's getters (BEANS, for its class bean_class) as an object's members. */
static void write_bean(JNIEnv *env, FILE *out, jobject bean, const char *bean_class)
{
	char name[64], type[64], getter[72], signature[128];
	const char *getters = "", *p;
	jclass cls = (*env)->GetObjectClass(env, bean);
	size_t i;
	int first = 1;

	for (i = 0; i < sizeof BEANS / sizeof *BEANS; i++)
		if (strcmp(BEANS[i][0], bean_class) == 0)
			getters = BEANS[i][1];
	fputc('{', out);
	for (p = getters; *p; p += strspn(p, " ")) {
		size_t len = strcspn(p, " "), colon = strcspn(p, ":");
		jmethodID m;

		snprintf(name, sizeof name, "%.*s", (int)colon, p);
		snprintf(type, sizeof type, "%.*s", (int)(len - colon - 1), p + colon + 1);
		p += len;
		strcpy(signature, "()");
		descriptor(type, signature + 2, sizeof signature - 2);
		snprintf(getter, sizeof getter, "%s%s", strcmp(type, "Z") == 0 ? "is" : "get", name);
		if (!(m = (*env)->GetMethodID(env, cls, getter, signature)) && strcmp(type, "Z") == 0) {
			(*env)->ExceptionClear(env);
			snprintf(getter, sizeof getter, "get%s", name);
			m = (*env)->GetMethodID(env, cls, getter, signature);
		}
		if (!m) {
			(*env)->ExceptionClear(env);
			fprintf(stderr, "[client-jni] %s has no %s%s\n", bean_class, getter, signature);
			continue;
		}
		/* Named as a bean property: "Pkg" gives "pkg", "SSID" stays. */
		if (!(name[1] >= 'A' && name[1] <= 'Z') && name[0] >= 'A' && name[0] <= 'Z')
			name[0] = (char)(name[0] - 'A' + 'a');
		fputs(first ? "" : ",", out);
		first = 0;
		json_write_string(out, name);
		fputc(':', out);
		if (strcmp(type, "I") == 0 || strcmp(type, "B") == 0) {
			jint v = type[0] == 'B' ? (*env)->CallByteMethod(env, bean, m) : (*env)->CallIntMethod(env, bean, m);
			if (!failed(env))
				fprintf(out, "%d", (int)v);
			else
				fputs("null", out);
		} else if (strcmp(type, "J") == 0) {
			jlong v = (*env)->CallLongMethod(env, bean, m);
			if (!failed(env))
				fprintf(out, "%lld", (long long)v);
			else
				fputs("null", out);
		} else if (strcmp(type, "Z") == 0) {
			jboolean v = (*env)->CallBooleanMethod(env, bean, m);
			fputs(failed(env) ? "null" : v ? "true" : "false", out);
		} else if (strcmp(type, "D") == 0 || strcmp(type, "F") == 0) {
			double v = type[0] == 'D' ? (*env)->CallDoubleMethod(env, bean, m) : (*env)->CallFloatMethod(env, bean, m);
			if (!failed(env) && isfinite(v))
				fprintf(out, type[0] == 'D' ? "%.17g" : "%.9g", v);
			else
				fputs("null", out);
		} else {
			jobject v = (*env)->CallObjectMethod(env, bean, m);
			if (failed(env))
				v = NULL;
			write_value(env, out, v, type);
			if (v)
				(*env)->DeleteLocalRef(env, v);
		}
	}
	fputc('}', out);
	(*env)->DeleteLocalRef(env, cls);
}

/* A String, an array or a bean, after type (see BEANS). */
static void write_value(JNIEnv *env, FILE *out, jobject value, const char *type)
{
	jsize i, n;

	if (!value) {
		fputs("null", out);
	} else if (strcmp(type, "S") == 0) {
		write_jstring(env, out, value);
	} else if (type[0] == '[') {
		n = (*env)->GetArrayLength(env, value);
		fputc('[', out);
		for (i = 0; i < n; i++) {
			jobject element = (*env)->GetObjectArrayElement(env, value, i);
			fputs(i ? "," : "", out);
			write_value(env, out, element, type + 1);
			if (element)
				(*env)->DeleteLocalRef(env, element);
		}
		fputc(']', out);
	} else {
		write_bean(env, out, value, type);
	}
}

/* Writes "name":<the answer of q's method> (after a comma unless first), called with argument, or
 * with q's own when argument is NULL. The answer goes to *kept when kept is not NULL (the caller
 * deletes it). */
static void ask(JNIEnv *env, jobject self, jclass cls, FILE *out, int first, const char *name,
		const struct query *q, jstring argument, jobject *kept)
{
	jmethodID m = (*env)->GetMethodID(env, cls, q->method, q->signature);
	jobject v = NULL;

	if (m && argument)
		v = (*env)->CallObjectMethod(env, self, m, argument);
	else if (m)
		v = (*env)->CallObjectMethod(env, self, m, q->argument == OWN_PID ? (jint)getpid() : q->argument);
	if (failed(env))
		v = NULL;
	fputs(first ? "" : ",", out);
	json_write_string(out, name);
	fputc(':', out);
	write_value(env, out, v, q->type);
	if (kept)
		*kept = v;
	else if (v)
		(*env)->DeleteLocalRef(env, v);
}

/* ask for "<prefix><name>", that the argument, for each name of the space-separated names; 0 once
 * one was written, else first. */
static int ask_each(JNIEnv *env, jobject self, jclass cls, FILE *out, int first, const char *prefix,
		const char *names, const struct query *q)
{
	char key[128];
	const char *p;
	jstring k;

	for (p = names; *p; p += strspn(p, " ")) {
		size_t len = strcspn(p, " ");
		snprintf(key, sizeof key, "%s%.*s", prefix, (int)len, p);
		p += len;
		if ((k = (*env)->NewStringUTF(env, key)) != NULL) {
			ask(env, self, cls, out, first, key, q, k, NULL);
			first = 0;
			(*env)->DeleteLocalRef(env, k);
		}
	}
	return first;
}

/* "apps":{"<package>":{<APP_QUERIES' answers>},...} for each InstalledApp of apps. */
static void write_apps(JNIEnv *env, jobject self, jclass cls, FILE *out, jobjectArray apps)
{
	jsize i, n = apps ? (*env)->GetArrayLength(env, apps) : 0;
	size_t j;
	int first = 1;

	fputs(",\"apps\":{", out);
	for (i = 0; i < n; i++) {
		jobject app = (*env)->GetObjectArrayElement(env, apps, i);
		jclass c = app ? (*env)->GetObjectClass(env, app) : NULL;
		jmethodID get_pkg = c ? (*env)->GetMethodID(env, c, "getPkg", "()Ljava/lang/String;") : NULL;
		jstring pkg = get_pkg ? (*env)->CallObjectMethod(env, app, get_pkg) : NULL;
		if (failed(env))
			pkg = NULL;
		if (pkg) {
			fputs(first ? "" : ",", out);
			first = 0;
			write_jstring(env, out, pkg);
			fputs(":{", out);
			for (j = 0; j < sizeof APP_QUERIES / sizeof *APP_QUERIES; j++)
				ask(env, self, cls, out, j == 0, APP_QUERIES[j].name, &APP_QUERIES[j], pkg, NULL);
			fputc('}', out);
			(*env)->DeleteLocalRef(env, pkg);
		}
		if (c)
			(*env)->DeleteLocalRef(env, c);
		if (app)
			(*env)->DeleteLocalRef(env, app);
	}
	fputc('}', out);
}

/* "recommendedApp":{"<hosted|linked|direct> <identifier> [versionCode]":<answer>,...} for each
 * offer kept in files_path. */
static void write_offers(JNIEnv *env, jobject self, jclass cls, FILE *out, const char *files_path)
{
	struct json *kept = offers_load(files_path);
	const struct json *list = json_member(kept, "android"), *e, *block;
	char key[640];
	int type, n, first = 1;
	jstring k;

	fputs(",\"recommendedApp\":{", out);
	for (e = list && list->type == JSON_ARRAY ? list->child : NULL; e; e = e->next) {
		block = NULL;
		if (!(type = offer_type(e, &block)) || !json_string_of(e, "identifier"))
			continue;
		n = snprintf(key, sizeof key, "%s %.511s", OFFER_NAMES[type], json_string_of(e, "identifier"));
		if (json_member(block, "versionCode"))
			snprintf(key + n, sizeof key - n, " %ld", json_long_of(block, "versionCode", 0));
		if ((k = (*env)->NewStringUTF(env, key)) != NULL) {
			ask(env, self, cls, out, first, key, &OFFER_QUERY, k, NULL);
			first = 0;
			(*env)->DeleteLocalRef(env, k);
		}
	}
	fputc('}', out);
	json_free(kept);
}

/* "geofences":{"<id>":<nativeGmsInGeofence: 1 inside, 0 outside, -1 unknown>,...} for each
 * geofence kept in files_path, without turning location services on (check-in did, as allowed). */
static void write_geofences(JNIEnv *env, jobject self, jclass cls, FILE *out, const char *files_path)
{
	jmethodID m = (*env)->GetMethodID(env, cls, "nativeGmsInGeofence", "(Ljava/lang/String;Z)I");
	char *kept = props_get(files_path, PROP_GEOFENCES), *id, *next;
	int first = 1;
	jstring k;
	jint in;

	failed(env);
	fputs(",\"geofences\":{", out);
	for (id = kept; m && id && *id; id = next) {
		if ((next = strchr(id, '\n')) != NULL)
			*next++ = '\0';
		else
			next = id + strlen(id);
		if (!(k = (*env)->NewStringUTF(env, id)))
			continue;
		in = (*env)->CallIntMethod(env, self, m, k, JNI_FALSE);
		fputs(first ? "" : ",", out);
		first = 0;
		json_write_string(out, id);
		fprintf(out, ":%d", failed(env) ? -1 : (int)in);
		(*env)->DeleteLocalRef(env, k);
	}
	fputc('}', out);
	free(kept);
}

void inspect_write(JNIEnv *env, jobject self, const char *files_path, FILE *out)
{
	jclass cls = (*env)->GetObjectClass(env, self);
	jobject apps = NULL;
	size_t i;
	int first = 1;

	failed(env);
	fputs("{\"kind\":\"inspectors\",\"properties\":{", out);
	for (i = 0; i < sizeof PROPERTIES / sizeof *PROPERTIES; i++)
		first = ask_each(env, self, cls, out, first, PROPERTIES[i][0], PROPERTIES[i][1], &PROPERTY_QUERY);
	fputc('}', out);
	for (i = 0; i < sizeof QUERIES / sizeof *QUERIES; i++)
		ask(env, self, cls, out, 0, QUERIES[i].name, &QUERIES[i], NULL,
			strcmp(QUERIES[i].method, "nativeInstalledApps") == 0 ? &apps : NULL);
	write_apps(env, self, cls, out, apps);
	fputs(",\"userSettings\":{", out);
	ask_each(env, self, cls, out, 1, "", USER_SETTINGS, &SETTING_QUERY);
	fputc('}', out);
	write_offers(env, self, cls, out, files_path);
	write_geofences(env, self, cls, out, files_path);
	fputc('}', out);
	if (apps)
		(*env)->DeleteLocalRef(env, apps);
	(*env)->DeleteLocalRef(env, cls);
}
