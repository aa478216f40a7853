/*
 * Stores per-package flags in one private SharedPreferences file and hands the file's contents to
 * an InterfaceReceiver. Both getConfig and update go through readConfig, which returns null unless
 * XposedEnable.isEnable is true, so update still writes its flags while reporting null.
 */
package com.url.coupon.lib01.common.interfaze;

import android.content.Context;
import android.content.SharedPreferences;

import com.url.coupon.lib01.common.InterfaceReceiver;
import com.url.coupon.lib01.xposed.XposedEnable;

import java.util.Map;

/**
 * Xposed 模块读取的配置，键为 "包名@xposed_open" 和 "包名@auto_open"。
 * 回调在主线程，模块未生效时回调 null。
 */
public class ConfigUtil {

    public static final String CONFIG_FILE = "xposed_config";

    public static void getConfig(Context context, InterfaceReceiver receiver) {
        receiver.callBackConfig(readConfig(context));
    }

    public static void update(Context context, String pkg, boolean xposedOpen, boolean autoOpen, InterfaceReceiver receiver) {
        getPrefs(context).edit()
                .putBoolean(pkg + "@xposed_open", xposedOpen)
                .putBoolean(pkg + "@auto_open", autoOpen)
                .commit();
        receiver.callBackConfig(readConfig(context));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Boolean> readConfig(Context context) {
        if (!XposedEnable.isEnable()) {
            return null;
        }
        // getAll returns every entry in the file, for all packages, not only the one just updated.
        return (Map<String, Boolean>) getPrefs(context).getAll();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
    }
}
