/*
 * Reports Xposed support as off and holds a fixed channel list that isWithoutQQConnect compares
 * against; isSupport returns false, so ActionReciver.isXposedReady is false.
 */
package com.torvovex.helper.utils;

import android.content.Context;

public class XposedUtil {

    private static String[] SPECIAL_CHANNELS = new String [] {"yq011","yq012","yq014"};

    public static boolean isSupport() {
        return false;
    }
    
    public static boolean isWithoutQQConnect(Context context) {
        String channel = AppUtils.getChannel(context);
        for (String str : SPECIAL_CHANNELS) {
            if (str.equals(channel)) {
                break;
            }
        }
        return false;
    }

}
