/*
 * Defines integer codes for SAFE detection results. Releases get increasing positive values, so
 * SafeVersion.compatible can order them with >=. The negative values mark outcomes with no usable
 * version, and getName turns a code into a display label.
 */
package com.fenvezo.engine.safe.ipc;

/**
 * Enumeration of the SAFE versions
 */
public class SafeVersions {
    public static final int OLD_SIGNING_KEY = -500;
    public static final int NO_SAFE = -1;
    public static final int UNKNOWN = -999;
    public static final int VERSION_1_0 = 1;
    public static final int VERSION_2_0 = 2;
    public static final int VERSION_2_1 = 3;
    public static final int VERSION_2_2 = 4;
    public static final int VERSION_3_0 = 5;
    public static final int NEWER_THAN_3_0 = 6;

    public static String getName(int version){
        switch (version){
            case OLD_SIGNING_KEY:
                return "Old key";
            case NO_SAFE:
                return "None";
            case VERSION_1_0:
                return "1.0";
            case VERSION_2_0:
                return "2.0";
            case VERSION_2_1:
                return "2.1";
            case VERSION_2_2:
                return "2.2";
            case VERSION_3_0:
                return "3.0";
            case NEWER_THAN_3_0:
                return "Newer than 3.0";
            // UNKNOWN and any integer not listed above fall through to this label.
            default:
                return "Unknown";
        }
    }
}
