/*
 * One static check that needs AppGlobal's context to be ready before it runs. The installer
 * package lookup goes first, and a missing package falls through to the class lookup.
 */
package com.url.coupon.lib01;

import android.content.pm.PackageManager;

import com.torvovex.helper.utils.AppGlobal;

public class MainAgent {

    /**
     * Xposed 框架：装了 Xposed Installer，或系统类加载器能找到 XposedBridge
     */
    public static boolean isXposedFrameInstall() {
        try {
            AppGlobal.getContext().getPackageManager().getPackageInfo("de.robv.android.xposed.installer", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        try {
            ClassLoader.getSystemClassLoader().loadClass("de.robv.android.xposed.XposedBridge");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
