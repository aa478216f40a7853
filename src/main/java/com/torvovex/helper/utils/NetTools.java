/*
 * Reads device identifiers and the current connection type through system services. getImei and
 * getMacAddress return null when the lookup throws, for instance on a missing permission;
 * getSerialNumber reads Build.SERIAL and getVersion passes through AppUtils.getVersionName.
 */
package com.torvovex.helper.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

public class NetTools {

    public enum NET_TYPE {
        TYPE_NONE, TYPE_WIFI, TYPE_MOBILE
    }

    /**
     * null when the system does not allow reading it.
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getMacAddress(Context context) {
        try {
            // A null service or connection info throws inside the try and so also ends as null.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getSerialNumber(Context context) {
        return Build.SERIAL;
    }

    public static String getVersion(Context context) {
        return AppUtils.getVersionName(context);
    }

    public static NET_TYPE getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one not yet connected, counts as TYPE_NONE.
        if (info == null || !info.isConnected()) {
            return NET_TYPE.TYPE_NONE;
        }
        // Every connected type other than Wi-Fi, ethernet included, is reported as TYPE_MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NET_TYPE.TYPE_WIFI : NET_TYPE.TYPE_MOBILE;
    }
}
