package com.url.coupon.lib01.xposed;

public class XposedEnable {

    /**
     * 模块生效时 Xposed 把它改为返回 true
     */
    public static boolean isEnable() {
        return false;
    }
}
