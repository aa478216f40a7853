/*
 * Keeps one floating icon window for the whole process, built once from AppGlobal's context.
 * showView attaches it to the window manager only once and only while the show_float_open
 * preference is on and the overlay permission is granted. After that, showHideFloatView and
 * showTransFloatView never remove it; they switch its visibility and touchability through
 * setShown. The added flag records whether the view is attached and gates every update, since
 * updateViewLayout throws for a view that is not attached.
 */
package com.common.cliplib.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.britevio.helper.R;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.utils.AppGlobal;
import com.torvovex.helper.utils.AppUtils;
import com.torvovex.helper.utils.ConfigPrefs;

/**
 * 悬浮窗：屏幕右侧的小图标，点击打开主界面
 */
public class TipViewController {

    private static TipViewController instance;
    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private ImageView floatView;
    /**
     * Nothing in this class sets it back to false, because the view is never removed.
     */
    private boolean added = false;

    private TipViewController(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        floatView = new ImageView(context);
        floatView.setImageResource(R.drawable.float_icon);
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the stored context is not an
                // activity.
                Intent intent = new Intent(TipViewController.this.context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                TipViewController.this.context.startActivity(intent);
            }
        });
        int size = UiUtils.dpToPx(48);
        // From API 26 TYPE_PHONE is refused for app overlays, so TYPE_APPLICATION_OVERLAY is used
        // there.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE leaves key input with the app underneath while the icon still takes
        // taps.
        layoutParams = new WindowManager.LayoutParams(size, size, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
    }

    public static TipViewController getInstance() {
        if (instance == null) {
            instance = new TipViewController(AppGlobal.getContext());
        }
        return instance;
    }

    public void showView() {
        // Each guard makes repeat calls harmless: a second addView of the same view would throw,
        // and with the preference off or no overlay permission nothing is added and added stays
        // false.
        if (added || !ConfigPrefs.getBoolean("show_float_open", true) || !AppUtils.hasOverlayPermission(context)) {
            return;
        }
        windowManager.addView(floatView, layoutParams);
        added = true;
    }

    public boolean isShowView() {
        // An icon that is attached but made invisible by showTransFloatView counts as not shown.
        return added && floatView.getVisibility() == View.VISIBLE;
    }

    /**
     * Either makes an attached icon visible and touchable again, or tries a first add, which may
     * still do nothing under showView's guards.
     */
    public void showHideFloatView() {
        if (added) {
            setShown(true);
        } else {
            showView();
        }
    }

    public void showTransFloatView() {
        // Before the first add there is nothing to hide, so the call does nothing.
        if (added) {
            setShown(false);
        }
    }

    // 透明时也不接收点击，以免挡住下面的界面
    private void setShown(boolean shown) {
        floatView.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
        // Flags are rebuilt from scratch rather than toggled, so the result depends only on shown:
        // FLAG_NOT_FOCUSABLE always, plus FLAG_NOT_TOUCHABLE when hidden.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | (shown ? 0 : WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        windowManager.updateViewLayout(floatView, layoutParams);
    }
}
