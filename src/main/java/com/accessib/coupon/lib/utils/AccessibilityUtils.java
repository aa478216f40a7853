/*
 * Reads the secure setting that lists enabled accessibility services and looks for any entry from
 * this app's package, and opens the system accessibility settings screen so the user can turn one
 * on.
 */
package com.accessib.coupon.lib.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class AccessibilityUtils {

    /**
     * 系统设置中已启用的辅助功能服务里，是否有本应用的服务
     */
    public static boolean isAccessibilityServiceEnabled(Context context) {
        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (services == null) {
            return false;
        }
        // The setting is a colon-separated list of flattened component names; only the package
        // part is compared, so any service of this app counts.
        for (String service : services.split(":")) {
            ComponentName name = ComponentName.unflattenFromString(service);
            if (name != null && context.getPackageName().equals(name.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static void goToAccessibilitySetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
