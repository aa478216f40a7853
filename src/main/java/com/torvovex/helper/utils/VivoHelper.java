/*
 * Opens two vendor screens by explicit class name, passing this app's package in a packagename
 * extra, only when Build.MANUFACTURER matches the name checked in openVivoScreen, case ignored;
 * launch failures are printed and swallowed. isMeizu is a separate device check.
 */
package com.torvovex.helper.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class VivoHelper {

    public static boolean isMeizu() {
        // Either test is enough; Build.DISPLAY is lowercased first, so both tests ignore case.
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER) || Build.DISPLAY.toLowerCase().contains("flyme");
    }

    // 后台弹出界面（后台启动）
    public static void updateVivoBgStartWhitelist(Context context) {
        openVivoScreen(context, "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity");
    }

    // i管家加速白名单
    public static void addToSpeedupWhitelist(Context context) {
        openVivoScreen(context, "com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity");
    }

    private static void openVivoScreen(Context context, String pkg, String cls) {
        // On any other manufacturer this returns silently, so callers need no device check of
        // their own.
        if (!"vivo".equalsIgnoreCase(Build.MANUFACTURER)) {
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setClassName(pkg, cls);
            intent.putExtra("packagename", context.getPackageName());
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
