/*
 * Static helpers for the app's install channel and version, for checking and requesting the
 * overlay (draw over other apps) permission across Android versions, and for starting other
 * installed apps. Permission checks branch on SDK level: API 23+ uses Settings.canDrawOverlays,
 * API 18–22 asks AppOpsManager through reflection, and older versions get a fixed answer. The
 * request methods open system settings, or hand off to FloatPermissionUtil on API 18–22. On any
 * failure they show a message and store float_open_fail = true in ConfigPrefs. The launch helpers
 * report success as a boolean instead of throwing.
 */
package com.torvovex.helper.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.britevio.helper.R;

import java.lang.reflect.Method;
import java.util.List;

public class AppUtils {

    public static final String UPDATE_JUMP_URL = "http://www.app-update.example/api.php/update/urljump";
    public static final String OPEN_API_URL = "http://open.api-service.example/api.php";
    public static final String SEARCH_URL = "http://open.api-service.example/api.php/index/index/search";

    public static String getChannel(Context context) {
        // The default survives only if the lookup throws, e.g. when the manifest has no meta-data
        // so info.metaData is null; a bundle that exists but lacks STAT_CHANNEL yields null
        // instead.
        String channel = "yq001";
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            channel = info.metaData.getString("STAT_CHANNEL");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channel;
    }

    /**
     * Operation code passed to checkAppOp on API 18–22.
     */
    public static final int OVERLAY_APP_OP = 24;

    /**
     * Differs from hasOverlayPermission only below API 18, where there is nothing to check and
     * this variant reports true.
     */
    public static boolean hasOverlayPermissionOrLegacy(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return checkAppOp(context, OVERLAY_APP_OP);
            } else {
                return true;
            }
        }
    }

    /**
     * Same checks as hasOverlayPermissionOrLegacy, but reports false below API 18, so callers
     * treat those versions as not granted.
     */
    public static boolean hasOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return checkAppOp(context, OVERLAY_APP_OP);
            } else {
                return false;
            }
        }
    }

    /**
     * Calls AppOpsManager.checkOp(op, uid, package) by reflection and reports true only for
     * MODE_ALLOWED; every other mode counts as denied, as does any reflection or invocation
     * failure, which is logged.
     */
    @SuppressLint("NewApi")
    public static boolean checkAppOp(Context context, int op) {
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
            // Binder.getCallingUid() returns this process's own uid when no incoming binder call
            // is being handled, so a plain call checks the app itself.
            return (Integer) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            Log.e("newtest", "checkOp e "+ Log.getStackTraceString(e));
            Log.e("newtest", "checkOp 2 "+ false);
            return false;
        }
    }

    /**
     * Returns whether the system flow could be started, not whether the user granted the
     * permission. Every failure path shows a snackbar and sets float_open_fail.
     */
    public static boolean requestOverlayPermission(final View view){
        boolean isSuccess = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // The package: URI opens the settings screen on this app's entry rather than on
                // the full list.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + view.getContext().getPackageName()));
                view.getContext().startActivity(intent);
            } catch (Throwable e) {
                SnackbarUtils.showSnackbar(view, R.string.open_setting_failed_diy);
                ConfigPrefs.putValue("float_open_fail", true);
                isSuccess = false;
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
                boolean request = FloatPermissionUtil.openOverlayPermissionLegacy(view.getContext());
                if (!request){
                    SnackbarUtils.showSnackbar(view, R.string.open_setting_failed_diy);
                    ConfigPrefs.putValue("float_open_fail", true);
                    isSuccess = false;
                }
            }else{
                // Below API 18 there is no screen to open, so the user is only told to enable the
                // permission manually.
                SnackbarUtils.showSnackbar(view, "请到系统设置应用中允许开启悬浮窗权限！");
                ConfigPrefs.putValue("float_open_fail", true);
                isSuccess =  false;
            }
        }
        return isSuccess;
    }

    /**
     * The view is used only on API 18 to 22, to supply a context for the legacy request. The
     * result comes back to activity under requestCode.
     */
    public static boolean requestOverlayPermissionForResult(final View view, Activity activity, int requestCode){
        // Mirrors requestOverlayPermission but shows toasts on the application context instead of
        // a snackbar, so the messages do not depend on an attached view.
        boolean isSuccess = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + activity.getPackageName()));
                // If no activity handles the action, this throws and the failure branch runs.
                activity.startActivityForResult(intent, requestCode);
            } catch (Throwable e) {
                Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.open_setting_failed_diy), Toast.LENGTH_SHORT).show();
                ConfigPrefs.putValue("float_open_fail", true);
                isSuccess = false;
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
                boolean request = FloatPermissionUtil.requestOverlayPermissionLegacy(view.getContext(), activity, requestCode);
                if (!request){
                    Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.open_setting_failed_diy), Toast.LENGTH_SHORT).show();
                    ConfigPrefs.putValue("float_open_fail", true);
                    isSuccess = false;
                }
            }else{
                Toast.makeText(activity.getApplicationContext(), "请到系统设置应用中允许开启悬浮窗权限！", Toast.LENGTH_SHORT).show();
                ConfigPrefs.putValue("float_open_fail", true);
                isSuccess =  false;
            }
        }
        return isSuccess;
    }

    public static String getVersionName(Context ctx) {
        // Stays "1" only when the package lookup fails; otherwise the manifest's versionName is
        // returned as is.
        String versionName = "1";
        try {
            PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), 0);
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Builds a MAIN/LAUNCHER intent for packageName by scanning the launcher activities on the
     * device and taking the first one from that package. Returns null if none matches, e.g. when
     * the package is not installed or has no launcher entry.
     */
    private static Intent findLauncherIntent(Context appContext, String packageName) {
        PackageManager packageManager = appContext.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK lets the intent start from a non-activity context. RESET_TASK_IF_NEEDED brings
        // an existing task of that app back to its root state.
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 1);
        String className = null;
        for (int i = 0; i < activities.size(); i++) {
            ResolveInfo ri = activities.get(i);
            if (ri.activityInfo.packageName.equals(packageName)) {
                className = ri.activityInfo.name;
                break;
            }
        }

        if (!TextUtils.isEmpty(className)) {
            intent.setComponent(new ComponentName(packageName, className));
        } else {
            intent = null;
        }
        return intent;
    }

    /**
     * Returns appContext itself for the app's own package. Otherwise it creates a context for the
     * other package, or returns null if that fails, e.g. because it is not installed.
     */
    private static Context getPackageContext(Context appContext, String packageName) {
        Context packageContext = null;
        if (appContext.getPackageName().equals(packageName)) {
            packageContext = appContext;
        } else {
            try {
                packageContext = appContext.createPackageContext(packageName,
                        Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return packageContext;
    }

    /**
     * Succeeds only when both a package context and a launcher intent exist and startActivity does
     * not throw; any error is swallowed and reported as false.
     */
    public static boolean launchAppFromPackage(Context appContext, String packageName) {
        boolean result = false;
        Context pkgContext = getPackageContext(appContext, packageName);
        Intent launchIntent = findLauncherIntent(appContext, packageName);
        if (pkgContext != null && launchIntent != null) {
            try {
                pkgContext.startActivity(launchIntent);
                result = true;
            } catch (Throwable e) {
            }

        }
        return result;
    }

    /**
     * Parses url as an intent URI and forces it into a fixed browser activity of another app.
     * Returns false for a null or empty url, a malformed URI, or an activity that cannot be
     * started.
     */
    public static boolean openTaobaoLink(Context context, String url){
        try {
            if (!TextUtils.isEmpty(url)) {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.setClassName("com.taobao.taobao", "com.taobao.browser.BrowserActivity");
                // Required because context need not be an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }

        return false;
    }


    /**
     * Uses the package manager's own launch intent rather than findLauncherIntent; any exception
     * from the lookup or the start yields false.
     */
    public static boolean launchPackageIntent(Context context, String packageName) {
        boolean result = false;
        try {
            context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
            result = true;
        }catch (Exception e){

        }
        return result;
    }
}
