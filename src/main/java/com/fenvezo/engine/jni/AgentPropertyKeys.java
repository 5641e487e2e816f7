/*
 * Defines integer keys 1 to 21 for agent properties and turns a key back into its text label
 * through whatDoesThisMean. A label's position in LABELS must equal its key, so adding a key means
 * appending both a constant and a label at the matching index.
 */
package com.fenvezo.engine.jni;

public class AgentPropertyKeys {
    /**
     * Keys start at 1 and run without gaps, because each one is used directly as an index into
     * LABELS.
     */
    public static final int JAVA_PROPERTY_MASTHEAD_COMPANY_NAME       =  1;
    public static final int JAVA_PROPERTY_TROUBLESHOOTING_ENABLED     =  2;
    public static final int JAVA_PROPERTY_SERVER_ADDRESS              =  3;
    public static final int JAVA_PROPERTY_SERVICE_ALARM_TIMEOUT       =  4;
    public static final int JAVA_PROPERTY_REPORT_WAKELOCK_TIMEOUT     =  5;
    public static final int JAVA_PROPERTY_APP_OFFERS_PATH      =  6;
    public static final int JAVA_PROPERTY_EMPLOYEE_OWNED              =  7;
    public static final int JAVA_PROPERTY_CLIENT_ENCODING             =  8;
    public static final int JAVA_PROPERTY_COMPANY_NAME_OVERRIDE       =  9;
    public static final int JAVA_PROPERTY_LAST_ACTIONS_LIST           = 10;
    public static final int JAVA_PROPERTY_SECURITY_SCREEN_ENABLED     = 11;
    public static final int JAVA_PROPERTY_ANDROID_DEBUG_OPTIONS       = 12;
    public static final int JAVA_PROPERTY_ALLOW_FOREGROUND_SERVICE    = 13;
    public static final int JAVA_PROPERTY_WAKELOCK_TIMEOUT            = 14;
    public static final int JAVA_PROPERTY_GPS_POLLING_TIMEOUT_SECS    = 15;
    public static final int JAVA_PROPERTY_GPS_RESOLUTION_METERS       = 16;
    public static final int JAVA_PROPERTY_GPS_RESOLUTION_MINS         = 17;
    public static final int JAVA_PROPERTY_ENROLL_PASSWORD             = 18;
    public static final int JAVA_PROPERTY_REPORT_NOW_ENABLED          = 19;
    public static final int JAVA_PROPERTY_EMSG_FILE                   = 20;
    public static final int JAVA_PROPERTY_EMSG                        = 21;

    /**
     * Index 0 holds an empty placeholder so that index and key line up; whatDoesThisMean never
     * returns it.
     */
    private static String[] LABELS = {
            "",                                         //  0
            "JAVA_PROPERTY_MASTHEAD_COMPANY_NAME",      //  1
            "JAVA_PROPERTY_TROUBLESHOOTING_ENABLED",    //  2
            "JAVA_PROPERTY_SERVER_ADDRESS",             //  3
            "JAVA_PROPERTY_SERVICE_ALARM_TIMEOUT",      //  4
            "JAVA_PROPERTY_REPORT_WAKELOCK_TIMEOUT",    //  5
            "JAVA_PROPERTY_APP_OFFERS_PATH",     //  6
            "JAVA_PROPERTY_EMPLOYEE_OWNED",             //  7
            "JAVA_PROPERTY_CLIENT_ENCODING",            //  8
            "JAVA_PROPERTY_COMPANY_NAME_OVERRIDE",      //  9
            "JAVA_PROPERTY_LAST_ACTIONS",               // 10
            "JAVA_PROPERTY_SECURITY_SCREEN_ENABLED",    // 11
            "JAVA_PROPERTY_ANDROID_DEBUG_OPTIONS",      // 12
            "JAVA_PROPERTY_ALLOW_FOREGROUND_SERVICE",   // 13
            "JAVA_PROPERTY_WAKELOCK_TIMEOUT",           // 14
            "JAVA_PROPERTY_GPS_POLLING_TIMEOUT_SECS",   // 15
            "JAVA_PROPERTY_GPS_RESOLUTION_METERS",      // 16
            "JAVA_PROPERTY_GPS_RESOLUTION_MINS",        // 17
            "JAVA_PROPERTY_ENROLL_PASSWORD",            // 18
            "JAVA_PROPERTY_REPORT_NOW_ENABLED",         // 19
            "JAVA_PROPERTY_EMSG_FILE",                  // 20
            "JAVA_PROPERTY_EMSG"                        // 21
    };

    public static String whatDoesThisMean(int agentPropertyKey) {
        // Keys from 1 to LABELS.length - 1 (21) return their label, e.g. 3 gives
        // "JAVA_PROPERTY_SERVER_ADDRESS". Zero, negatives and anything from 22 up give
        // "UNKNOWN[n]", e.g. 22 gives "UNKNOWN[22]".
        return ((agentPropertyKey > 0) && (agentPropertyKey < LABELS.length)) ? LABELS[agentPropertyKey] : "UNKNOWN[" + agentPropertyKey + "]";
    }
}
