/*
 * Holds a fixed list of vendor settings screens, each a display name plus an explicit activity
 * component. openSettings checks every entry against the package manager, starts the first that
 * resolves, shows a toast naming that screen and the caller's reason, and returns every entry that
 * resolved in list order.
 */
package com.torvovex.helper.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * One vendor screen for "protected apps" or "autostart".
 */
public class ProtectPermission {
    /**
     * Order decides which screen opens when several resolve; the first two entries share one
     * package, so the first of them wins when both exist.
     */
    private static final ProtectPermission[] KNOWN = {
            new ProtectPermission("受保护应用", "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            new ProtectPermission("启动管理", "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            new ProtectPermission("自启动管理", "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            new ProtectPermission("自启动管理", "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            new ProtectPermission("后台高耗电", "com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"),
            new ProtectPermission("后台管理", "com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity"),
            new ProtectPermission("自启动管理", "com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
            new ProtectPermission("电池", "com.samsung.android.sm", "com.samsung.android.sm.ui.battery.BatteryActivity")
    };

    public final String name;
    public final ComponentName component;

    public ProtectPermission(String name, String pkg, String cls) {
        this.name = name;
        this.component = new ComponentName(pkg, cls);
    }

    /**
     * Opens the first known screen found on this device; the list holds all found, empty when none.
     */
    public static List<ProtectPermission> openSettings(Context context, String reason) {
        // An empty result means nothing was started and no toast was shown.
        List<ProtectPermission> found = new ArrayList<>();
        for (ProtectPermission permission : KNOWN) {
            Intent intent = new Intent().setComponent(permission.component);
            // resolveActivity returns null when no installed activity matches the explicit
            // component, so screens of other vendors are skipped without an exception.
            if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                found.add(permission);
            }
        }
        if (!found.isEmpty()) {
            ProtectPermission first = found.get(0);
            // A resolved activity can still refuse to start, for instance with a SecurityException
            // when it is not exported; the catch then skips the toast but the list is still
            // returned.
            try {
                context.startActivity(new Intent().setComponent(first.component));
                // Example with reason 自动找券 and the first entry: 为保证自动找券，请在「受保护应用」中允许本应用.
                Toast.makeText(context.getApplicationContext(), "为保证" + reason + "，请在「" + first.name + "」中允许本应用", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return found;
    }
}
