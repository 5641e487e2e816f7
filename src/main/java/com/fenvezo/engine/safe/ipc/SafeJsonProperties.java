/*
 * Defines the fixed strings that name commands and the keys used with them, grouped by kind of
 * command: Set, Get, Execute and Action. Each group declares a PREFIX, and every nested class
 * builds its CommandName by joining that prefix to a fixed suffix. Set and Execute classes mostly
 * add Extra… keys, and Get classes add Response… or field keys. All members are compile-time
 * constant strings, so any class that uses them embeds the values when compiled and must be
 * rebuilt when one changes. Two sides of an exchange stay in step only by using the same
 * constants.
 */
package com.fenvezo.engine.safe.ipc;

/**
 * Top-level holder with no instance state; the constants live in its nested static classes and are
 * reached by qualified names such as SafeJsonProperties.Set.DeviceRestrictions.CommandName.
 */
public final class SafeJsonProperties {

    //region Set
    public static final class Set {

        /**
         * Joined to the front of every CommandName in Set's nested classes, which see this field
         * by its simple name; changing it renames every Set command at once.
         */
        public static final String PREFIX = "Set";

        //region Device Restrictions
        public static final class DeviceRestrictions {

            /**
             * Worked value: "Set" + "DeviceRestrictions" gives "SetDeviceRestrictions"; both
             * operands are constants, so the join is done at compile time and the field can be
             * used as a switch case label.
             */
            public static final String CommandName = PREFIX + "DeviceRestrictions";

            /**
             * The only Extra key in this class; none of the Restriction… names that follow has the
             * same value, so they cannot be mistaken for it.
             */
            public static final String ExtraRestrictionsString = "DeviceRestrictionsString";

            /**
             * Most Restriction… values repeat unchanged in Get.DeviceRestrictions, so a name
             * written through Set can be matched when read back, as long as each side takes the
             * constant from its own class.
             */
            public static final String RestrictionBluetooth = "Bluetooth";
            public static final String RestrictionNfc = "Nfc";
            public static final String RestrictionAndroidBrowser = "AndroidBrowser";
            public static final String RestrictionAndroidMarket = "AndroidMarket";
            public static final String RestrictionYoutube = "Youtube";
            public static final String RestrictionUsbMassStorage = "UsbMassStorage";
            public static final String RestrictionUsbMediaPlayer ="UsbMediaPlayer";
            public static final String RestrictionUsbKies = "UsbKies";
            public static final String RestrictionUsbTethering = "UsbTethering";
            /**
             * The Set value is "UsbDebug", while Get.DeviceRestrictions uses "UsbDebugging" for an
             * identifier of the same name; code that reads this setting back has to use the Get
             * constant.
             */
            public static final String RestrictionUsbDebugging = "UsbDebug";
            public static final String RestrictionBluetoothTethering = "BluetoothTethering";
            public static final String RestrictionWifiTethering = "WifiTethering";
            public static final String RestrictionTethering = "Tethering";
            public static final String RestrictionBackup = "Backup";
            public static final String RestrictionFactoryReset = "FactoryReset";
            public static final String RestrictionCamera = "Camera";
            public static final String RestrictionScreenCapture = "ScreenCapture";
            public static final String RestrictionWifi = "Wifi";
            public static final String RestrictionNonMarketApps = "NonMarketApps";
            public static final String RestrictionBackgroundData = "BackgroundData";
            public static final String RestrictionHomeKey = "HomeKey";
            public static final String RestrictionVoiceDialer = "VoiceDialer";
            public static final String RestrictionClipboard = "Clipboard";
            public static final String RestrictionMicrophone = "Microphone";
            public static final String RestrictionSdCard = "SdCard";
            public static final String RestrictionSettingsChanges = "SettingsChanges";
            public static final String RestrictionMockLocations = "MockLocations";
            public static final String RestrictionCellularData = "CellularData";
        }
        //endregion

        // region Browser Policy
        public static final class BrowserPolicy {

            /**
             * Gives "SetBrowserPolicy"; Get.BrowserPolicy gives "GetBrowserPolicy" and repeats the
             * five Policy… values unchanged.
             */
            public static final String CommandName = PREFIX + "BrowserPolicy";

            /**
             * Only the Set side declares this Extra key; Get.BrowserPolicy has no Extra or
             * Response constant, only the policy names.
             */
            public static final String ExtraBrowserPolicyString = "BrowserPolicyString";

            public static final String PolicyJavaScript = "JavaScript";
            public static final String PolicyPopups = "Popups";
            public static final String PolicyForceFraudWarning = "ForceFraudWarning";
            public static final String PolicyAutoFill = "AutoFill";
            public static final String PolicyCookies = "Cookies";
        }
        // endregion

        // region Bluetooth Policy
        public static final class BluetoothPolicy {

            /**
             * Gives "SetBluetoothPolicy"; the seven Policy… names match Get.BluetoothPolicy one
             * for one.
             */
            public static final String CommandName = PREFIX + "BluetoothPolicy";

            public static final String ExtraBluetoothPolicyString = "BluetoothPolicyString";

            public static final String PolicyPairing = "Pairing";
            public static final String PolicyOutgoingCalls = "OutgoingCalls";
            public static final String PolicyDiscoverability = "Discoverability";
            public static final String PolicyLimitedDiscoverability = "LimitedDiscoverability";
            public static final String PolicyDesktopConnectivity = "DesktopConnectivity";
            public static final String PolicyDataTransfer = "DataTransfer";
            public static final String PolicyLogging = "Logging";
        }
        // endregion

        //region Basic VPN Profiles
        public static final class BasicVpnProfile {

            /**
             * Gives "SetBasicVpnProfile", singular, while the Get side is "GetBasicVpnProfiles",
             * so one name cannot be made from the other by swapping the prefix alone.
             */
            public static final String CommandName = PREFIX + "BasicVpnProfile";

            /**
             * Same string, "VpnProfileString", as
             * Execute.RemoveBasicVpnProfile.ExtraVpnProfileString, so one key name serves both
             * adding and removing a profile.
             */
            public static final String ExtraProfileString = "VpnProfileString";

            /**
             * Profile… values are unique only within this class: Name, Type and Server repeat in
             * EnterpriseVpnProfile with identical strings.
             */
            public static final String ProfileName = "Name";
            public static final String ProfileType = "Type";
            public static final String ProfileServer = "Server";
            public static final String ProfileUserName = "UserName";
            public static final String ProfileUserPassword = "UserPassword";
            public static final String ProfilePptpEncryptionEnabled = "PptpEncryptionEnabled";
            public static final String ProfileIpSecUserCertificate = "IpSecUserCertificate";
            public static final String ProfileIpSecCaCertificate = "IpSecCaCertificate";
            public static final String ProfileIpSecPreSharedKey = "IpSecPreSharedKey";
            /**
             * Set spells this key "L2tpSecretEnable", while Get.BasicVpnProfiles uses
             * "L2tpSecretEnabled"; each direction needs its own constant.
             */
            public static final String ProfileL2tpSecretEnable = "L2tpSecretEnable";
            public static final String ProfileL2tpSecret = "L2tpSecret";
        }
        //endregion

        //region Enterprise VPN Profile
        public static final class EnterpriseVpnProfile {

            /**
             * Gives "SetEnterpriseVpnProfile"; the Get counterpart is the plural
             * "GetEnterpriseVpnProfiles".
             */
            public static final String CommandName = PREFIX + "EnterpriseVpnProfile";

            /**
             * Same value as Execute.RemoveEnterpriseVpnProfile.ExtraEnterpriseVpnProfileString, so
             * setting and removing use one key name.
             */
            public static final String ExtraEnterpriseVpnProfileString = "EnterpriseVpnProfileString";

            public static final String ProfileName = "Name";
            public static final String ProfileType = "Type";
            public static final String ProfileServer = "Server";
            public static final String ProfileCertCommonName = "CertCommonName";
            /**
             * Set names this field "CertHash", while Get.EnterpriseVpnProfiles uses "CertSha1";
             * the two keys differ, so a round trip has to map one to the other.
             */
            public static final String ProfileCertHash = "CertHash";
            public static final String ProfileCertAuthMode = "CertAuthMode";
        }
        //endregion

        //region Exchange Account
        public static final class ExchangeAccount {

            /**
             * Gives "SetExchangeAccount"; the Get side is the plural "GetExchangeAccounts".
             */
            public static final String CommandName = PREFIX + "ExchangeAccount";

            /**
             * Shares the value "ExchangeAccountString" with
             * Execute.RemoveExchangeAccount.ExtraExchangeAccountString.
             */
            public static final String ExtraExchangeAccountString = "ExchangeAccountString";

            /**
             * The Account… names here and in Get.ExchangeAccounts overlap only partly:
             * DisplayName, EmailAddress, SenderName, Signature, SyncInterval, SyncLookback and
             * ProtocolVersion have the same strings on both sides, the rest do not.
             */
            public static final String AccountDisplayName = "DisplayName";
            public static final String AccountEmailAddress = "EmailAddress";
            public static final String AccountEasDomain = "EasDomain";
            public static final String AccountEasUser = "EasUser";
            public static final String AccountServerAddress = "ServerAddress";
            public static final String AccountServerPassword = "ServerPassword";
            public static final String AccountServerPathPrefix = "ServerPathPrefix";
            /**
             * UseSSL and UseTLS are written here in upper case, while Get.ExchangeAccounts uses
             * "UseSsl" and "UseTls"; string keys compare case-sensitively, so these are not
             * interchangeable.
             */
            public static final String AccountUseSSL = "UseSSL";
            public static final String AccountAcceptAllCerts = "AcceptAllCerts";
            public static final String AccountIsDefault = "IsDefault";
            public static final String AccountUseTLS = "UseTLS";
            public static final String AccountSyncInterval = "SyncInterval";
            public static final String AccountSenderName = "SenderName";
            public static final String AccountProtocolVersion = "ProtocolVersion";
            public static final String AccountSyncLookback = "SyncLookback";
            /**
             * Get.ExchangeAccounts reports the vibrate settings as "VibrateAlways" and
             * "VibrateWhenSilent", without the Email prefix used here.
             */
            public static final String AccountEmailVibrateAlways = "EmailVibrateAlways";
            public static final String AccountEmailVibrateWhenSilent = "EmailVibrateWhenSilent";
            public static final String AccountSignature = "Signature";
        }
        //endregion

        // region Install Blacklist
        public static final class InstallBlacklist {

            /**
             * Gives "SetInstallBlacklist"; its list key "AppPackages" is the same string used by
             * UninstallBlacklist and EnabledBlacklist.
             */
            public static final String CommandName = PREFIX + "InstallBlacklist";

            /**
             * Plural key; the Execute commands that add or remove single entries use the singular
             * "AppPackage" instead.
             */
            public static final String ExtraAppPkgs = "AppPackages";
        }
        // endregion

        // region Uninstall Blacklist
        public static final class UninstallBlacklist {

            /**
             * Gives "SetUninstallBlacklist".
             */
            public static final String CommandName = PREFIX + "UninstallBlacklist";

            public static final String ExtraAppPkgs = "AppPackages";
        }
        // endregion

        // region Encryption State
        public static final class EncryptionState {

            /**
             * Gives "SetEncryptionState"; a single Set command takes StorageType alongside State,
             * while reading is split into Get.InternalStorageEncryption and
             * Get.ExternalStorageEncryption.
             */
            public static final String CommandName = PREFIX + "EncryptionState";

            /**
             * Two keys go with this command; the constants below list the expected strings,
             * StateEnabled or StateDisabled for State and StorageTypeInternal or
             * StorageTypeExternal for StorageType.
             */
            public static final String ExtraState = "State";
            public static final String ExtraStorageType = "StorageType";

            /**
             * "Enabled" is also the value of KioskPolicy.PolicyEnabled; equal strings in different
             * classes are told apart only by the key and command they are used with.
             */
            public static final String StateEnabled = "Enabled";
            public static final String StateDisabled = "Disabled";

            public static final String StorageTypeInternal = "Internal";
            public static final String StorageTypeExternal = "External";
        }
        // endregion

        // region Enabled Blacklist
        public static final class EnabledBlacklist {

            /**
             * Gives "SetEnabledBlacklist"; the Execute group has AddToEnabledBlacklist,
             * RemoveFromEnabledBlacklist and ClearEnabledBlacklist commands with matching names.
             */
            public static final String CommandName = PREFIX + "EnabledBlacklist";

            public static final String ExtraAppPkgs = "AppPackages";
        }
        // endregion

        // region Kiosk Policy
        public static final class KioskPolicy {

            /**
             * Gives "SetKioskPolicy"; the five Policy… names match Get.KioskPolicy exactly.
             */
            public static final String CommandName = PREFIX + "KioskPolicy";

            public static final String ExtraKioskPolicyString = "KioskPolicyString";

            public static final String PolicyEnabled = "Enabled";
            public static final String PolicyTaskManagerAllowed = "TaskManagerAllowed";
            public static final String PolicySystemBarHidden = "SystemBarHidden";
            public static final String PolicyHomePackage = "HomePackage";
            public static final String PolicyDisabledHardwareKeys = "DisabledHardwareKeys";
        }
        // endregion

        // region Wi-Fi Ssid Blacklist
        public static final class WifiSsidBlacklist {

            /**
             * Gives "SetWifiSsidBlacklist"; only the Set side has an SSID key, while
             * Get.WifiSsidBlacklist answers with Blacklist, AdminName and List.
             */
            public static final String CommandName = PREFIX + "WifiSsidBlacklist";
            /**
             * Same string, "SsidString", as WifiSsidWhitelist.ExtraSsidString; the command name,
             * not the key, tells the two lists apart.
             */
            public static final String ExtraSsidString = "SsidString";
        }
        // endregion

        // region Wi-Fi Ssid Whitelist
        public static final class WifiSsidWhitelist {

            /**
             * Gives "SetWifiSsidWhitelist".
             */
            public static final String CommandName = PREFIX + "WifiSsidWhitelist";
            public static final String ExtraSsidString = "SsidString";
        }
        // endregion

        // region Roaming Policy
        public static final class RoamingPolicy {

            /**
             * Gives "SetRoamingPolicy"; Data, Push and Sync repeat unchanged in Get.RoamingPolicy.
             */
            public static final String CommandName = PREFIX + "RoamingPolicy";

            public static final String ExtraRoamingPolicyString = "RoamingPolicyString";

            /**
             * "Data" is also the value of Get.Certificates.CertificateData; which meaning applies
             * depends only on the command in use.
             */
            public static final String PolicyData = "Data";
            public static final String PolicyPush = "Push";
            public static final String PolicySync = "Sync";
        }
        // endregion
    }
    //endregion

    //region Get
    public static final class Get {

        /**
         * Joined to every Get CommandName; nested classes here resolve PREFIX to this field, not
         * to Set.PREFIX, because lookup goes through the enclosing class.
         */
        public static final String PREFIX = "Get";

        //region VPN Profiles
        public static final class BasicVpnProfiles {

            /**
             * Gives "GetBasicVpnProfiles", plural, unlike the singular Set command.
             */
            public static final String CommandName = PREFIX + "BasicVpnProfiles";

            /**
             * Response key named after the plural list; the Profile… constants that follow are
             * separate field names, none equal to it.
             */
            public static final String ResponseVpnProfiles = "VpnProfiles";

            /**
             * Id, State and IsAdmin appear only on the Get side; Set.BasicVpnProfile declares no
             * keys for them.
             */
            public static final String ProfileId = "Id";
            public static final String ProfileState = "State";
            public static final String ProfileName = "Name";
            public static final String ProfileType = "Type";
            public static final String ProfileServer = "Server";
            public static final String ProfileUserName = "UserName";
            public static final String ProfileUserPassword = "UserPassword";
            public static final String ProfilePptpEncryptionEnabled = "PptpEncryptionEnabled";
            public static final String ProfileIsAdmin = "IsAdmin";
            public static final String ProfileIpSecUserCertificate = "IpSecUserCertificate";
            public static final String ProfileIpSecCaCertificate = "IpSecCaCertificate";
            public static final String ProfileIpSecPreSharedKey = "IpSecPreSharedKey";
            public static final String ProfileL2tpSecretEnabled = "L2tpSecretEnabled";
            public static final String ProfileL2tpSecret = "L2tpSecret";
        }
        //endregion

        //region Enterprise VPN Profiles
        public static final class EnterpriseVpnProfiles {

            /**
             * Gives "GetEnterpriseVpnProfiles".
             */
            public static final String CommandName = PREFIX + "EnterpriseVpnProfiles";

            /**
             * The response key has the same string as the CommandName suffix,
             * "EnterpriseVpnProfiles", but the two are separate constants and may be changed
             * independently.
             */
            public static final String ResponseEnterpriseVpnProfiles = "EnterpriseVpnProfiles";

            public static final String ProfileName = "Name";
            public static final String ProfileType = "Type";
            public static final String ProfileServer = "Server";
            public static final String ProfileCertCommonName = "CertCommonName";
            public static final String ProfileCertSha1 = "CertSha1";
            public static final String ProfileCertAuthMode = "CertAuthMode";
        }
        //endregion

        //region Certificates
        public static final class Certificates {

            /**
             * Gives "GetCertificates"; no Set class exists for certificates here, and they are
             * added and removed through Execute.InstallCertificate and Execute.RemoveCertificate.
             */
            public static final String CommandName = PREFIX + "Certificates";

            /**
             * Response key "Certificates", equal to the CommandName suffix.
             */
            public static final String ResponseCertificates = "Certificates";

            public static final String CertificateName = "Name";
            public static final String CertificateType = "Type";
            public static final String CertificateData = "Data";
            public static final String CertificateIssuer = "Issuer";
            public static final String CertificateSubject = "Subject";
            public static final String CertificateCommonName = "CommonName";
            public static final String CertificateEffeciveTime = "EffectiveTime";
            public static final String CertificateExpirationTime = "ExpirationTime";
            public static final String CertificateSerial = "Serial";
            public static final String CertificatePublicKey = "PublicKey";
            public static final String CertificateVersion = "Version";
            public static final String CertificateSource = "Source";
            public static final String CertificateExtensions = "Extensions";
            public static final String CertificatePublicKeyCrc32 = "PublicKeyCrc32";

            /**
             * ExtensionName equals CertificateName ("Name"), so an extension's fields cannot sit
             * in the same object as the certificate's fields without one overwriting the other.
             */
            public static final String ExtensionName = "Name";
            public static final String ExtensionCritical = "Critical";
            public static final String ExtensionValue = "Value";
        }
        //endregion

        //region Exchange Accounts
        public static final class ExchangeAccounts {

            /**
             * Gives "GetExchangeAccounts".
             */
            public static final String CommandName = PREFIX + "ExchangeAccounts";

            public static final String ResponseExchangeAccounts = "ExchangeAccounts";

            public static final String AccountCompatibilityUuid = "CompatibilityUuid";
            public static final String AccountSenderName = "SenderName";
            public static final String AccountSignature = "Signature";
            public static final String AccountEmailAddress = "EmailAddress";
            public static final String AccountSyncInterval = "SyncInterval";
            public static final String AccountSyncLookback = "SyncLookback";
            public static final String AccountSyncCalendar = "SyncCalendar";
            public static final String AccountSyncContacts = "SyncContacts";
            public static final String AccountSyncTasks = "SyncTasks";
            public static final String AccountSyncNotes = "SyncNotes";
            public static final String AccountPeakSyncSchedule = "PeakSyncSchedule";
            /**
             * Keys compare exactly, so "PeakStartMinute" and "PeakEndMinutes" must be kept spelled
             * as they stand.
             */
            public static final String AccountPeakStartMinute = "PeakStartMinute";
            public static final String AccountPeakEndMinutes = "PeakEndMinutes";
            public static final String AccountPeakDays = "PeakDays";
            public static final String AccountOffPeakSyncSchedule = "OffPeakSyncSchedule";
            public static final String AccountVibrateAlways = "VibrateAlways";
            public static final String AccountVibrateWhenSilent = "VibrateWhenSilent";
            public static final String AccountRingtoneUri = "RingtoneUri";
            public static final String AccountProtocolVersion = "ProtocolVersion";
            public static final String AccountId = "Id";
            public static final String AccountNewMessageCount = "NewMessageCount";
            public static final String AccountDisplayName = "DisplayName";
            public static final String AccountDefault = "Default";
            /**
             * AuthId has the same value, "Id", as AccountId; only the object each appears in
             * separates the two, and no other Auth… value clashes with an Account… value.
             */
            public static final String AuthId = "Id";
            public static final String AuthProtocol = "Protocol";
            public static final String AuthDomain = "Domain";
            public static final String AuthLogin = "Login";
            public static final String AuthPassword = "Password";
            public static final String AuthAddress = "Address";
            public static final String AuthPort = "Port";
            public static final String AuthUseSsl = "UseSsl";
            public static final String AuthUseTls = "UseTls";
            public static final String AuthAcceptAllCertificates = "AcceptAllCertificates";
            /**
             * Two keys with distinct values, so both fit in one account object; Auth… names
             * repeated under each do not collide, because keys need to be unique only within one
             * object.
             */
            public static final String AccountAuthDetailsSend = "AuthDetailsSend";
            public static final String AccountAuthDetailsRecv = "AuthDetailsRecv";
        }
        //endregion

        // region Device Restrictions
        public static final class DeviceRestrictions {

            /**
             * Gives "GetDeviceRestrictions"; unlike the Set class there is no Extra or Response
             * key here, only the restriction names.
             */
            public static final String CommandName = PREFIX + "DeviceRestrictions";

            public static final String RestrictionBluetooth = "Bluetooth";
            public static final String RestrictionNfc = "Nfc";
            public static final String RestrictionAndroidBrowser = "AndroidBrowser";
            public static final String RestrictionAndroidMarket = "AndroidMarket";
            public static final String RestrictionYoutube = "Youtube";
            public static final String RestrictionUsbMassStorage = "UsbMassStorage";
            public static final String RestrictionUsbMediaPlayer ="UsbMediaPlayer";
            public static final String RestrictionUsbKies = "UsbKies";
            public static final String RestrictionUsbDebugging = "UsbDebugging";
            public static final String RestrictionBluetoothTethering = "BluetoothTethering";
            public static final String RestrictionWifiTethering = "WifiTethering";
            public static final String RestrictionTethering = "Tethering";
            public static final String RestrictionBackup = "Backup";
            public static final String RestrictionFactoryReset = "FactoryReset";
            public static final String RestrictionCamera = "Camera";
            public static final String RestrictionScreenCapture = "ScreenCapture";
            public static final String RestrictionWifi = "Wifi";
            public static final String RestrictionNonMarketApps = "NonMarketApps";
            public static final String RestrictionBackgroundData = "BackgroundData";
            public static final String RestrictionHomeKey = "HomeKey";
            public static final String RestrictionVoiceDialer = "VoiceDialer";
            public static final String RestrictionClipboard = "Clipboard";
            public static final String RestrictionMicrophone = "Microphone";
            public static final String RestrictionSdCard = "SdCard";
            public static final String RestrictionSettingsChanges = "SettingsChanges";
            public static final String RestrictionMockLocations = "MockLocations";
            public static final String RestrictionCellularData = "CellularData";
        }
        // endregion

        // region Browser Policy
        public static final class BrowserPolicy {

            /**
             * Gives "GetBrowserPolicy".
             */
            public static final String CommandName = PREFIX + "BrowserPolicy";

            public static final String PolicyJavaScript = "JavaScript";
            public static final String PolicyPopups = "Popups";
            public static final String PolicyForceFraudWarning = "ForceFraudWarning";
            public static final String PolicyAutoFill = "AutoFill";
            public static final String PolicyCookies = "Cookies";
        }
        // endregion

        // region Bluetooth Policy
        public static final class BluetoothPolicy {

            /**
             * Gives "GetBluetoothPolicy".
             */
            public static final String CommandName = PREFIX + "BluetoothPolicy";

            public static final String PolicyPairing = "Pairing";
            public static final String PolicyOutgoingCalls = "OutgoingCalls";
            public static final String PolicyDiscoverability = "Discoverability";
            public static final String PolicyLimitedDiscoverability = "LimitedDiscoverability";
            public static final String PolicyDesktopConnectivity = "DesktopConnectivity";
            public static final String PolicyDataTransfer = "DataTransfer";
            public static final String PolicyLogging = "Logging";
        }
        // endregion

        // region Device Admin Status
        public static final class DeviceAdminStatus {

            /**
             * Gives "GetDeviceAdminStatus"; the Action group holds the matching enable and disable
             * commands.
             */
            public static final String CommandName = PREFIX + "DeviceAdminStatus";

            /**
             * The field and its nested class share the name DeviceAdminStatus, which Java allows;
             * it is reached as Get.DeviceAdminStatus.DeviceAdminStatus.
             */
            public static final String DeviceAdminStatus = "DeviceAdminStatus";
        }
        // endregion

        // region Enabled Blacklist
        public static final class EnabledBlacklist {

            /**
             * Gives "GetEnabledBlacklist".
             */
            public static final String CommandName = PREFIX + "EnabledBlacklist";

            /**
             * Response key "Blacklist" is shared with the Install, Uninstall and Wi-Fi SSID
             * blacklist Get classes.
             */
            public static final String ResponseBlacklist = "Blacklist";
        }
        // endregion

        // region External Storage Encryption
        public static final class ExternalStorageEncryption {

            /**
             * Gives "GetExternalStorageEncryption".
             */
            public static final String CommandName = PREFIX + "ExternalStorageEncryption";

            /**
             * Same response key as InternalStorageEncryption; only the command name tells which
             * storage an answer belongs to.
             */
            public static final String ResponseEncryptionState = "EncryptionState";
        }
        // endregion

        // region Install Blacklist
        public static final class InstallBlacklist {

            /**
             * Gives "GetInstallBlacklist".
             */
            public static final String CommandName = PREFIX + "InstallBlacklist";

            public static final String ResponseBlacklist = "Blacklist";
        }
        // endregion

        // region Internal Storage Encryption
        public static final class InternalStorageEncryption {

            /**
             * Gives "GetInternalStorageEncryption".
             */
            public static final String CommandName = PREFIX + "InternalStorageEncryption";

            public static final String ResponseEncryptionState = "EncryptionState";
        }
        // endregion

        // region Kiosk Policy
        public static final class KioskPolicy {

            /**
             * Gives "GetKioskPolicy".
             */
            public static final String CommandName = PREFIX + "KioskPolicy";

            public static final String PolicyEnabled = "Enabled";
            public static final String PolicyTaskManagerAllowed = "TaskManagerAllowed";
            public static final String PolicySystemBarHidden = "SystemBarHidden";
            public static final String PolicyHomePackage = "HomePackage";
            public static final String PolicyDisabledHardwareKeys = "DisabledHardwareKeys";
        }
        // endregion

        // region Roaming Policy
        public static final class RoamingPolicy {

            /**
             * Gives "GetRoamingPolicy".
             */
            public static final String CommandName = PREFIX + "RoamingPolicy";

            public static final String PolicyData = "Data";
            public static final String PolicyPush = "Push";
            public static final String PolicySync = "Sync";
        }
        // endregion

        // region Supported Features
        public static final class SupportedFeatures {

            /**
             * Gives "GetSupportedFeatures"; this command has no Set, Execute or Action
             * counterpart.
             */
            public static final String CommandName = PREFIX + "SupportedFeatures";

            /**
             * Sits beside two Code and Name pairs of version keys, one for Extension and one for
             * TemPlugin, five distinct keys in all.
             */
            public static final String ResponseFeatures = "Features";
            public static final String ResponseExtensionVersionCode = "ExtensionVersionCode";
            public static final String ResponseExtensionVersionName = "ExtensionVersionName";
            public static final String ResponseTemPluginVersionCode = "TemPluginVersionCode";
            public static final String ResponseTemPluginVersionName = "TemPluginVersionName";
        }
        // endregion

        // region Uninstall Blacklist
        public static final class UninstallBlacklist {

            public static final String CommandName = PREFIX + "UninstallBlacklist";

            public static final String ResponseBlacklist = "Blacklist";
        }
        // endregion

        // region Wi-Fi Ssid Blacklist
        public static final class WifiSsidBlacklist {

            /**
             * Gives "GetWifiSsidBlacklist".
             */
            public static final String CommandName = PREFIX + "WifiSsidBlacklist";

            public static final String ResponseBlacklist = "Blacklist";
            /**
             * Both Value… constants equal their counterparts in WifiSsidWhitelist, so the two
             * classes differ only in CommandName and response key.
             */
            public static final String ValueAdminName = "AdminName";
            public static final String ValueList = "List";
        }
        // endregion

        // region Wi-Fi Ssid Whitelist
        public static final class WifiSsidWhitelist {

            public static final String CommandName = PREFIX + "WifiSsidWhitelist";

            /**
             * "Whitelist" occurs only here, unlike "Blacklist", which four Get classes share.
             */
            public static final String ResponseWhitelist = "Whitelist";
            public static final String ValueAdminName = "AdminName";
            public static final String ValueList = "List";
        }
        // endregion
    }
    //endregion

    //region Execute
    public static final class Execute {

        /**
         * Joined to every Execute CommandName; for example "Execute" + "Reboot" gives
         * "ExecuteReboot".
         */
        public static final String PREFIX = "Execute";

        //region Remove VPN Profile
        public static final class RemoveBasicVpnProfile {

            /**
             * Gives "ExecuteRemoveBasicVpnProfile".
             */
            public static final String CommandName = PREFIX + "RemoveBasicVpnProfile";

            /**
             * Same string as Set.BasicVpnProfile.ExtraProfileString.
             */
            public static final String ExtraVpnProfileString = "VpnProfileString";

            /**
             * Name is the only profile key listed for this command, whereas
             * RemoveEnterpriseVpnProfile also lists Type.
             */
            public static final String ProfileName = "Name";
        }
        //endregion

        //region Remove Enterprise VPN Profile
        public static final class RemoveEnterpriseVpnProfile {

            public static final String CommandName = PREFIX + "RemoteEnterpriseVpnProfile";

            public static final String ExtraEnterpriseVpnProfileString = "EnterpriseVpnProfileString";

            /**
             * Name and Type carry the same strings as in Set.EnterpriseVpnProfile and
             * Get.EnterpriseVpnProfiles.
             */
            public static final String ProfileName = "Name";
            public static final String ProfileType = "Type";
        }
        //endregion

        //region Remove Certificate
        public static final class RemoveCertificate {

            /**
             * Gives "ExecuteRemoveCertificate".
             */
            public static final String CommandName = PREFIX + "RemoveCertificate";

            public static final String ExtraCertificateDetailsString = "CertitifcateDetailsString";

            /**
             * "Type" and "Name" match Get.Certificates.CertificateType and CertificateName.
             */
            public static final String ExtraCertificateType = "Type";
            public static final String ExtraCertificateName = "Name";
        }
        //endregion

        //region Remove Exchange Accounts
        public static final class RemoveExchangeAccount {

            public static final String CommandName = PREFIX + "RemoveExchangeProfile";

            public static final String ExtraExchangeAccountString = "ExchangeAccountString";

            /**
             * EasDomain, EasUser and ServerAddress repeat the strings of Set.ExchangeAccount; "Id"
             * matches Get.ExchangeAccounts.AccountId.
             */
            public static final String AccountEasDomain = "EasDomain";
            public static final String AccountEasUser = "EasUser";
            public static final String AccountServerAdderss = "ServerAddress";
            public static final String AccountId = "Id";

        }
        //endregion

        //region Install Certificate
        public static final class InstallCertificate {

            /**
             * Gives "ExecuteInstallCertificate".
             */
            public static final String CommandName = PREFIX + "InstallCertificate";

            /**
             * Five keys go with this command; its certificate name key is "CertificateName", not
             * the bare "Name" used by RemoveCertificate and Get.Certificates.
             */
            public static final String ExtraBase64File = "Base64File";
            public static final String ExtraFileName = "FileName";
            public static final String ExtraKeystorePassword = "KeystorePassword";
            public static final String ExtraCertificateDetailsString = "CertificateDetailsString";
            public static final String ExtraCertificateName = "CertificateName";
        }
        //endregion

        //region Clear Credentials Storage
        public static final class ClearCredentialsStorage {

            /**
             * Gives "ExecuteClearCredentialsStorage"; like PowerOff, it declares nothing besides
             * CommandName.
             */
            public static final String CommandName = PREFIX + "ClearCredentialsStorage";
        }
        //endregion

        //region Power Off
        public static final class PowerOff {

            public static final String CommandName = PREFIX + "PowerOff";
        }
        //endregion

        //region Reboot
        public static final class Reboot {

            /**
             * Gives "ExecuteReboot".
             */
            public static final String CommandName = PREFIX + "Reboot";

            /**
             * "Reason" is the only key declared for this command.
             */
            public static final String ExtraReason = "Reason";
        }
        //endregion

        //region Remove From Enabled Blacklist
        public static final class RemoveFromEnabledBlacklist {

            /**
             * Gives "ExecuteRemoveFromEnabledBlacklist"; every single-entry add and remove command
             * uses the singular "AppPackage".
             */
            public static final String CommandName = PREFIX + "RemoveFromEnabledBlacklist";

            public static final String ExtraAppPkg = "AppPackage";
        }
        //endregion

        //region Remove From Install Blacklist
        public static final class RemoveFromInstallBlacklist {

            public static final String CommandName = PREFIX + "RemoveFromInstallBlacklist";

            public static final String ExtraAppPkg = "AppPackage";
        }
        //endregion

        //region Remove From Uninstall Blacklist
        public static final class RemoveFromUninstallBlacklist {

            public static final String CommandName = PREFIX + "RemoveFromUninstallBlacklist";

            public static final String ExtraAppPkg = "AppPackage";
        }
        //endregion

        //region Clear Enabled Blacklist
        public static final class ClearEnabledBlacklist {

            /**
             * Every Clear… class in this group declares only a CommandName, with no keys.
             */
            public static final String CommandName = PREFIX + "ClearEnabledBlacklist";
        }
        //endregion

        //region Add To Enabled Blacklist
        public static final class AddToEnabledBlacklist {

            /**
             * Gives "ExecuteAddToEnabledBlacklist".
             */
            public static final String CommandName = PREFIX + "AddToEnabledBlacklist";

            public static final String ExtraAppPkg = "AppPackage";
        }
        //endregion

        //region Clear Install Blacklist
        public static final class ClearInstallBlacklist {

            public static final String CommandName = PREFIX + "ClearInstallBlacklist";
        }
        //endregion

        //region Add To Install Blacklist
        public static final class AddToInstallBlacklist {

            public static final String CommandName = PREFIX + "AddToInstallBlacklist";

            public static final String ExtraAppPkg = "AppPackage";
        }
        //endregion

        //region Clear Uninstall Blacklist
        public static final class ClearUninstallBlacklist {

            public static final String CommandName = PREFIX + "ClearUninstallBlacklist";
        }
        //endregion

        //region Add To Uninstall Blacklist
        public static final class AddToUninstallBlacklist {

            public static final String CommandName = PREFIX + "AddToUninstallBlacklist";

            public static final String ExtraAppPkg = "AppPackage";
        }
        //endregion

        //region Clear Wi-Fi Ssid Blacklist
        public static final class ClearWifiSsidBlacklist {

            /**
             * Gives "ExecuteClearWifiSsidBlacklist"; no Execute command edits a single SSID, which
             * is sent only through Set.WifiSsidBlacklist and Set.WifiSsidWhitelist.
             */
            public static final String CommandName = PREFIX + "ClearWifiSsidBlacklist";
        }
        //endregion

        //region Clear Wi-Fi Ssid Whitelist
        public static final class ClearWifiSsidWhitelist {

            public static final String CommandName = PREFIX + "ClearWifiSsidWhitelist";
        }
        //endregion

        //region Selectively Wipe App
        public static final class SelectivelyWipeApp {

            /**
             * Gives "ExecuteSelectivelyWipeApp"; it takes the singular "AppPackage" key.
             */
            public static final String CommandName = PREFIX + "SelectivelyWipeApp";

            public static final String ExtraAppPkg = "AppPackage";
        }
        //endregion

        //region Silently Install App
        public static final class SilentlyInstallApp {

            /**
             * Gives "ExecuteSilentlyInstallApp"; install and upgrade share the key "ApkPath".
             */
            public static final String CommandName = PREFIX + "SilentlyInstallApp";

            public static final String ExtraApkPath = "ApkPath";
        }
        //endregion

        //region Silently Upgrade App
        public static final class SilentlyUpgradeApp {

            public static final String CommandName = PREFIX + "SilentlyUpgradeApp";

            public static final String ExtraApkPath = "ApkPath";
        }
        //endregion

        //region Silently Uninstall App
        public static final class SilentlyUninstallApp {

            public static final String CommandName = PREFIX + "SilentlyUninstallApp";

            public static final String ExtraAppPkg = "ApkPath";
        }
        //endregion
    }
    //endregion

    //region Action
    public static final class Action {

        /**
         * Joined to both Action CommandNames; as in the other groups, the nested classes resolve
         * PREFIX to this field.
         */
        public static final String PREFIX = "Action";

        //region Device Admin
        public static final class DisableDeviceAdmin {

            /**
             * Gives "ActionDisableDeviceAdmin"; Get.DeviceAdminStatus is the matching read
             * command.
             */
            public static final String CommandName = PREFIX + "DisableDeviceAdmin";
        }
        //endregion

        //region Device Admin
        public static final class EnableDeviceAdmin {

            /**
             * Gives "ActionEnableDeviceAdmin".
             */
            public static final String CommandName = PREFIX + "EnableDeviceAdmin";
        }
        //endregion
    }
    //endregion
}
