package com.torvovex.helper.utils;

import android.content.Context;

public class XposedUtil {

    private static String[] SP_CLS = new String [] {"yq011","yq012","yq014"};

    public static boolean isSupport() {
        return false;
    }
    
    public static boolean isWithoutQQConnect(Context context) {
        String chanel = AppUtils.getChannel(context);
        for (String str : SP_CLS) {
            if (str.equals(chanel)) {
                break;
            }
        }
        return false;
    }

}
