/*
 * Three integer constants, 1 to 3, telling apart the enabled, install and uninstall kinds of app
 * blacklist.
 */
package com.fenvezo.engine.jni;

public class AppBlacklistTypes {
    public static final int APP_BLACKLISTS_ENABLED      = 1;
    public static final int APP_BLACKLISTS_INSTALL      = 2;
    public static final int APP_BLACKLISTS_UNINSTALL    = 3;
}
