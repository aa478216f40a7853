/*
 * Posts one status notification under a fixed id, so each refresh replaces the one shown and
 * cancel removes it. refresh reads three switches from ConfigPrefs plus the overlay permission,
 * writes each as on or off in one content line, and attaches three action buttons that differ by
 * request code and action. show_running_open decides whether the notification is ongoing.
 */
package com.torvovex.helper.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.britevio.helper.R;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.reciver.ActionReciver;

/**
 * The state notification: auto finding, manual finding and the float window, each with an action
 * sent to ActionReciver.
 */
public class NotificationHelper {
    private static final int NOTIFY_ID = 1001;
    private static final String CHANNEL_ID = "helper_state";

    private Context context;
    private NotificationManager manager;

    private NotificationHelper(Context context) {
        this.context = context.getApplicationContext();
        manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; creating one whose id already exists does not add a
        // second, so building a helper on every call is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    this.context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    // holds no state of its own, so a fresh helper each time always has the current context
    public static NotificationHelper getInstance(Context context) {
        return new NotificationHelper(context);
    }

    public void refresh() {
        boolean autoOpen = ConfigPrefs.getBoolean("is_main_auto_open", false);
        boolean copyOpen = ConfigPrefs.getBoolean("copy_open", true);
        // The float part reads as on only when the preference is on and the overlay permission is
        // granted, the same two conditions showView checks.
        boolean floatOpen = ConfigPrefs.getBoolean("show_float_open", true) && AppUtils.hasOverlayPermission(context);
        // The body tap starts MainActivity in a new task, since the pending intent fires from
        // outside any activity.
        Intent main = new Intent(context, MainActivity.class);
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Example text with the defaults and the overlay permission granted: 自动找券未开启 · 手动找券已开启 ·
        // 悬浮窗已开启.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.notify_small_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(state("自动找券", autoOpen) + " · " + state("手动找券", copyOpen) + " · " + state("悬浮窗", floatOpen))
                .setOngoing(ConfigPrefs.getBoolean("show_running_open", true))
                .setContentIntent(PendingIntent.getActivity(context, 0, main, PendingIntent.FLAG_UPDATE_CURRENT))
                .addAction(0, "自动找券", action(1, HelperConstants.ACTION_ACCESS_OPEN))
                .addAction(0, "手动找券", action(2, HelperConstants.ACTION_CLIP_OPEN))
                .addAction(0, "悬浮窗", action(3, HelperConstants.ACTION_FLOAT_OPEN));
        manager.notify(NOTIFY_ID, builder.build());
    }

    public void cancel() {
        manager.cancel(NOTIFY_ID);
    }

    private String state(String name, boolean open) {
        return name + (open ? "已开启" : "未开启");
    }

    /**
     * Distinct actions and request codes 1, 2 and 3 keep the three PendingIntents apart;
     * FLAG_UPDATE_CURRENT reuses a matching one with the new intent's extras.
     */
    private PendingIntent action(int requestCode, String action) {
        Intent intent = new Intent(context, ActionReciver.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
