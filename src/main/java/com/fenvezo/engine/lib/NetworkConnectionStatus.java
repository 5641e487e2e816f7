/*
 * Answers network questions by asking the Wi-Fi, connectivity and telephony system services at
 * call time, with nothing cached between calls. Each method returns false when the service reports
 * no network of the kind asked about.
 */
package com.fenvezo.engine.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class NetworkConnectionStatus {
    public static boolean hasWifi(Context context) {
        WifiManager myWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        boolean ret = false;

        // Wi-Fi counts only when it is enabled and not disabling, disabled or still enabling.
        if (myWifiManager.isWifiEnabled()) {
            switch (myWifiManager.getWifiState()) {
                case WifiManager.WIFI_STATE_DISABLING:
                case WifiManager.WIFI_STATE_DISABLED:
                case WifiManager.WIFI_STATE_ENABLING:
                    break;
                default: {
                    WifiInfo myWifiInfo = myWifiManager.getConnectionInfo();

                    // An IP address of 0 means none has been assigned yet, so Wi-Fi that is
                    // enabled but not associated reports false.
                    ret = myWifiInfo != null && myWifiInfo.getIpAddress() != 0;
                }
            }
        }

        return ret;
    }

    public static boolean isMobile(Context context) {
        ConnectivityManager myConManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo myNetworkInfo = myConManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean ret = false;

        // A mobile network that is still connecting counts as present.
        if (myNetworkInfo != null && myNetworkInfo.isAvailable()) {
            ret = myNetworkInfo.isConnectedOrConnecting();
        }

        return ret;
    }

    public static boolean isRoaming(Context context) {
        ConnectivityManager myConManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo myNetworkInfo = myConManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean ret = false;

        // Roaming is reported only while the mobile network is available and connected or
        // connecting, so an idle SIM gives false.
        if (myNetworkInfo != null && myNetworkInfo.isAvailable() && myNetworkInfo.isConnectedOrConnecting()) {
            ret = myNetworkInfo.isRoaming();
        }

        return ret;
    }

    public static boolean isNetworkRoaming(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Telephony is asked directly here, with false when no TelephonyManager is returned.
        if (tm != null) {
            return tm.isNetworkRoaming();
        }

        return false;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager myConManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo myNetworkInfo = myConManager.getActiveNetworkInfo();
        boolean ret = false;

        // A null active network means no connection of any kind, so the result stays false.
        if (myNetworkInfo != null)
            ret = myNetworkInfo.isConnectedOrConnecting();

        return ret;
    }
}
