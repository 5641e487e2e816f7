/*
 * Constants shared by the two ends of the Messenger link between TemActivityHandler and
 * TemServiceHandler, and by code that builds intents and broadcasts. The MSG_ values travel in
 * Message.what and must match on both sides, while the ACTION_, EXTRA_ and other string values
 * serve as intent actions or as keys in intents and bundles. The class holds no state and no
 * methods, so only the values themselves matter.
 */
package com.fenvezo.engine.handlers;

public class HandlerMessageCodes {
    /**
     * TemActivityHandler sends MSG_REGISTER_CLIENT, MSG_UNREGISTER_CLIENT, MSG_GET_SERVICE_STATUS,
     * MSG_DOWNLOAD_APP_OFFER_REQ, MSG_DOWNLOAD_APP_OFFER_CANCEL and MSG_REPORT_NOW, which
     * TemServiceHandler dispatches. TemServiceHandler in turn sends MSG_THE_SERVICE_STATUS,
     * MSG_DIE_UI_DIE, MSG_DOWNLOAD_APP_OFFER_RESP, MSG_OFFER_APPS and MSG_FROM_AGENT. Each value
     * must stay unique, because both handlers switch on them and a repeated value would be a
     * duplicate case label.
     */
    public final static int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;
    public static final int MSG_GET_SERVICE_STATUS = 3;
    public static final int MSG_THE_SERVICE_STATUS = 4;
    /**
     * Codes 5 to 11 all reach ProgressMonitor.setProgress through one path in TemActivityHandler,
     * with the code itself passed as messageId, so a monitor tells progress, completion and
     * failure apart only by this value.
     */
    public static final int MSG_ZIP_PROGRESS = 5;
    public static final int MSG_ZIP_COMPLETE = 6;
    public static final int MSG_ZIP_FAILED = 7;
    public static final int MSG_ZIP_AND_EMAIL_COMPLETE = 8;
    public static final int MSG_ZIP_AND_EMAIL_FAILED = 9;
    public static final int MSG_DELTREE_PROGRESS = 10;
    public static final int MSG_DELTREE_COMPLETE = 11;
    public static final int MSG_TO_AGENT = 12;
    public static final int MSG_FROM_AGENT = 13;
    public static final int MSG_DOWNLOAD_APP_OFFER_REQ = 14;
    public static final int MSG_DOWNLOAD_APP_OFFER_RESP = 15;
    public static final int MSG_OFFER_APPS = 16;
    public static final int MSG_DOWNLOAD_APP_OFFER_CANCEL = 17;
    public static final int MSG_DIE_UI_DIE = 18;
    public static final int MSG_REPORT_NOW = 19;

    /**
     * TemBroadcasters fires these two broadcast actions, so any receiver must filter on exactly
     * these strings.
     */
    public static final String ACTION_UPDATED_SECURITY_POLICY = "com.fenvezo.engine.action.UPDATED_SECURITY_POLICY";
    public static final String ACTION_UPDATED_MESSAGES = "com.fenvezo.engine.action.UPDATED_MESSAGES";
    
    /**
     * These action and category strings, together with the four extra keys below, are for geofence
     * intents.
     */
    public static final String ACTION_GEOFENCE_ERROR 			= "com.fenvezo.engine.action.GEOFENCE_ERROR";
    public static final String ACTION_GEOFENCE_TRANSITION 		= "com.fenvezo.engine.action.GEOFENCE_TRANSITION";
    public static final String CATEGORY_LOCATION_SERVICES 		= "com.fenvezo.engine.category.CATEGORY_LOCATION_SERVICES";
    
    public static final String EXTRA_GEOFENCE_IDS 				= "GeofenceIds";
    public static final String EXTRA_GEOFENCE_TRANSITION		= "GeofenceTransition";
    public static final String EXTRA_GEOFENCE_ERROR_CODE		= "GeofenceErrorCode";
    public static final String EXTRA_GEOFENCE_ERROR_STRING		= "GeofenceErrorString";
    
    /**
     * These are fixed string tags, and any code that compares against them depends on the exact
     * text, so a changed value must change at both ends.
     */
    public static final String NOTIFICATION_CALLBACK = "TemNotification";
    public static final String NOTIFICATION_INSTALL_APP = "TemInstallApp";
    public static final String NOTIFICATION_REQUEST_AUTHENTICATION = "TemRequestAuthentication";
    public static final String NOTIFICATION_SHOW_MESSAGE = "TemShowMessage";
    public static final String NOTIFICATION_CHANGE_PASSWORD = "TemPwChange";
    public static final String NOTIFICATION_DISPLAY_SETTINGS = "TemOpenDisplaySettings";
    public static final String NOTIFICATION_ENCRYPT_STORAGE = "TemEncryptStorage";
    public static final String NOTIFICATION_INSTALL_DEVICE_ADMIN = "TemInstallSecurityAdmin";
    public static final String NOTIFICATION_RECYCLE_DEVICE_ADMIN = "TemRecycleSecurityAdmin";
    
    public static final String NOTIFICATION_PROMPT_UPGRADE_APP = "TemPromptUpgradeApp";
    public static final String NOTIFICATION_PROMPT_INSTALL_APP = "TemPromptInstallApp";
    public static final String NOTIFICATION_PROMPT_REMOVE_APP = "TemPromptRemoveApp";
    public static final String INTERNAL_COMMAND = "TemInternalCommand";
    public static final String COMMAND_QUIT = "TemQuit";

    /**
     * SERVICE_INTENT_TYPE is an extra key, the SERVICE_INTENT_TYPE_ strings are named as its
     * values, and the GCM payload has its own key.
     */
    public static final String SERVICE_INTENT_TYPE = "IntentType";
    public static final String SERVICE_INTENT_TYPE_LAST_ACTIONS = "LastActions";
    public static final String SERVICE_INTENT_TYPE_GCM_MESSAGE = "GcmMessage";
    public static final String SERVICE_INTENT_EXTRA_GCM_PAYLOAD = "Payload";
    public static final String SERVICE_INTENT_TYPE_CHECK_REPORT_STATUS = "CheckReportStatus";
    
    /**
     * These are consecutive ints from 84 to 92, each distinct, so code that tells them apart by
     * value cannot confuse two of them.
     */
    public final static int INTENT_ADD_SECURITY_DEVICE = 84;
    public final static int INTENT_SETTINGS_DIALOG = 85;
    public final static int INTENT_TROUBLESHOOTING_DIALOG = 86;
    public final static int INTENT_INSTALL_SECURITY_ADMIN = 87;
    public final static int INTENT_CHANGE_PASSWORD = 88;
    public final static int INTENT_INSTALL_APP = 89;
    public final static int INTENT_STORAGE_ENCRYPTION = 90;
    public final static int INTENT_UNINSTALL_APP = 91;
    public final static int INTENT_DISPLAY_SETTINGS = 92;
    

    /**
     * The three result codes must stay distinct from one another so that whoever compares against
     * them can tell them apart.
     */
    public final static int RESULT_CODE_OPEN_SAFE_WIZARD = 82918;
    public final static int RESULT_CODE_KILL_ACTIVITIES = 77810;
    public final static int RESULT_CODE_DELETED_EVERYTHING = 99142;
    
    /**
     * These are extra keys, and the writer and the reader of an Intent or Bundle must use the same
     * constant.
     */
    public final static String EXTRA_INSTALL_IDENTIFIER = "Identifier";
    public final static String EXTRA_INSTALL_APP_APKFILE = "ApkFile";
    public final static String EXTRA_REQUEST_AUTH_URL = "MdmServerUrl";
    public final static String EXTRA_REQUEST_AUTH_URL_ORIGINAL = "MdmServerUrlOriginal";
    public final static String EXTRA_REQUEST_AUTH_USER_AUTH = "AuthUser";
    public final static String EXTRA_SHOW_MESSAGE_TITLE = "NotificationTitle";
    public final static String EXTRA_SHOW_MESSAGE_MESSAGE = "NotificationMessage";
    public final static String EXTRA_SHOW_MESSAGE_DATABASEID = "DatabaseId";
    public final static String EXTRA_SHOW_MESSAGE_NOTIFICATIONID = "NotificationId";
    public final static String EXTRA_PROMPT_REMOVE_APP_IDENTIFIER = "RemoveAppIdentifier";
    public final static String EXTRA_PROMPT_UPGRADE_APP_DATABASE_ID = "UpgradeAppDatabaseId";
    public final static String EXTRA_PROMPT_INSTALL_APP_DATABASE_ID = "InstallAppDatabaseId";
}
