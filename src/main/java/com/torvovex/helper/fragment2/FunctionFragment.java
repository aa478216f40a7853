/*
 * Drives the main function screen: toggles for automatic and manual coupon finding, a status
 * banner, a one-line scrolling hint, shortcuts to settings and help screens, Taobao links, and a
 * permission popup. Clicks and onResume write flags into ConfigPrefs and then call refreshUi.
 * refreshUi reads the flags back, derives is_main_auto_open from the preferred automatic backend
 * (Xposed or accessibility), and repaints. The popup's two buttons are held in fields only while
 * it is showing, so refreshPermissionButtons can update them on resume and skips them otherwise.
 * An optional GuideController, created by createGuideController, moves to its manual step after an
 * auto click that opens no popup, or when the popup closes.
 */
package com.torvovex.helper.fragment2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.accessib.coupon.lib.utils.AccessibilityUtils;
import com.britevio.helper.R;
import com.url.coupon.lib01.MainAgent;
import com.url.coupon.lib01.common.InterfaceReceiver;
import com.url.coupon.lib01.common.interfaze.ConfigUtil;
import com.url.coupon.lib01.xposed.XposedEnable;
import com.torvovex.helper.activity.FunctionSettingActivity;
import com.torvovex.helper.activity.HelperUserActivity;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.activity.ManualGuideDialogActivity;
import com.torvovex.helper.activity.OpenPermissionActivity;
import com.torvovex.helper.fragment.BaseFragment;
import com.torvovex.helper.utils.AppUtils;
import com.torvovex.helper.utils.NotificationHelper;
import com.torvovex.helper.utils.ConfigPrefs;
import com.torvovex.helper.utils.VivoHelper;
import com.torvovex.helper.utils.SnackbarUtils;
import com.torvovex.helper.utils.XposedUtil;
import com.torvovex.helper.view.GuideController;
import com.torvovex.helper.view.UpDownTextView;

import java.util.ArrayList;
import java.util.Map;

/**
 * Main screen for automatic and manual coupon finding. All on/off state lives in ConfigPrefs, and
 * refreshUi repaints the views from it.
 */
public class FunctionFragment extends BaseFragment implements View.OnClickListener {
    protected View contentView;

    private RelativeLayout statusLayout, autoLayout, manualLayout, autoSmallLayout, manualSmallLayout;
    private TextView statusText, autoStateText, manualStateText, settingText, permissionText, questionText, goTaobaoText, goodThingsText, rushTaoText;
    private ImageView autoImg, manualImg, autoQuestionImg, manualQuestionImg;

    private UpDownTextView scrollTextView;
    /**
     * True only when both automatic and manual finding are on. The scroll listener reads it on
     * each scroll to pick the hint colour.
     */
    private boolean isHintHighlighted = false;

    // for guide step
    private GuideController guideController;
    /**
     * Found in bindViews only so it can be handed to GuideController along with the small layouts
     * and the status text.
     */
    private LinearLayout bottomLayout;

    private Activity activity;

    /**
     * Derived flag that refreshUi rewrites on every repaint: true when the preferred backend's own
     * flag is on. handleAutoClick reads it to decide whether a click turns automatic finding off
     * or on.
     */
    public static final String KEY_MAIN_AUTO_OPEN = "is_main_auto_open";
    /**
     * When true, the floating-window button shows as opened even without overlay permission.
     */
    public static final String KEY_FLOAT_OPEN_FAIL = "float_open_fail";

    public static FunctionFragment newInstance() {
        FunctionFragment fragment = new FunctionFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached for intents, preferences, toasts and popups. getActivity() returns the host here
        // because attachment has already happened.
        this.activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated once and reused when the view is recreated. Any earlier parent is removed below
        // before the view is returned.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_sub_function_v2, container, false);
        }
        // *** 若ContentView被add过，需要remove一次 *** //
        if (contentView.getParent() != null)
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        // Runs on every creation, finding the views again and resetting listeners on the reused
        // view. It must come before refreshUi, which dereferences these fields.
        bindViews();
        refreshUi();
        return contentView;
    }

    public boolean isXposedAvailable() {
        // All three checks must pass. refreshUi forces xposed_open off when any of them fails.
        return XposedUtil.isSupport() && MainAgent.isXposedFrameInstall() && XposedEnable.isEnable();
    }

    public void refreshUi() {
        // Example: xposed_first is true but the framework is not installed. xposed_open is forced
        // false, so the auto switch paints as closed and is_main_auto_open is written false.
        if (!isXposedAvailable()) {
            ConfigPrefs.putValue("xposed_open", false);
        }
        boolean isXposedOpen = ConfigPrefs.getBoolean("xposed_open", false);
        boolean isAccessOpen = ConfigPrefs.getBoolean("access_open", false);
        // Manual mode defaults to on when never set, unlike the automatic flags, which default to
        // off.
        boolean isManualOpen = ConfigPrefs.getBoolean("copy_open", true);
        boolean isXposedFirst = ConfigPrefs.getBoolean("xposed_first", false);

        if (isManualOpen) {
            manualImg.setBackgroundResource(R.drawable.open_manual_coupon);

            manualStateText.setText(getResources().getString(R.string.function_open_hint));
            manualStateText.setTextColor(getResources().getColor(R.color.function_switch_hit_opened_color));
        } else {
            manualImg.setBackgroundResource(R.drawable.manual_coupon);

            manualStateText.setText(getResources().getString(R.string.function_close_hint));
            manualStateText.setTextColor(getResources().getColor(R.color.function_switch_hit_close_color));
        }

        // Only the preferred backend's flag decides the auto switch. For example, with
        // xposed_first false, xposed_open true and access_open false, automatic finding still
        // shows as closed.
        if (isXposedFirst) {
            if (isXposedOpen) {
                autoImg.setBackgroundResource(R.drawable.open_auto_coupon);

                autoStateText.setText(getResources().getString(R.string.function_open_hint));
                autoStateText.setTextColor(getResources().getColor(R.color.function_switch_hit_opened_color));

                ConfigPrefs.putValue(KEY_MAIN_AUTO_OPEN, true);
            } else {
                autoImg.setBackgroundResource(R.drawable.auto_coupon);

                autoStateText.setText(getResources().getString(R.string.function_close_hint));
                autoStateText.setTextColor(getResources().getColor(R.color.function_switch_hit_close_color));

                ConfigPrefs.putValue(KEY_MAIN_AUTO_OPEN, false);
            }
        } else {
            if (isAccessOpen) {
                autoImg.setBackgroundResource(R.drawable.open_auto_coupon);

                autoStateText.setText(getResources().getString(R.string.function_open_hint));
                autoStateText.setTextColor(getResources().getColor(R.color.function_switch_hit_opened_color));

                ConfigPrefs.putValue(KEY_MAIN_AUTO_OPEN, true);
            } else {
                autoImg.setBackgroundResource(R.drawable.auto_coupon);

                autoStateText.setText(getResources().getString(R.string.function_close_hint));
                autoStateText.setTextColor(getResources().getColor(R.color.function_switch_hit_close_color));

                ConfigPrefs.putValue(KEY_MAIN_AUTO_OPEN, false);
            }
        }

        // The banner shows the open state when either automatic or manual finding is on.
        if (ConfigPrefs.getBoolean(KEY_MAIN_AUTO_OPEN, false) || isManualOpen) {
            statusLayout.setBackgroundResource(R.drawable.open_status_bg);
            statusText.setText(getResources().getString(R.string.power_is_opening));
        } else {
            statusLayout.setBackgroundResource(R.drawable.status_bg);
            statusText.setText(getResources().getString(R.string.power_is_closing));
        }

        String hint;
        // Four cases. Both on gives the highlighted ready hint. Auto only prompts to enable manual
        // finding. Manual only prompts to enable auto finding. Neither on prompts to enable
        // finding at all.
        if (ConfigPrefs.getBoolean(KEY_MAIN_AUTO_OPEN, false) || isManualOpen) {
            if (ConfigPrefs.getBoolean(KEY_MAIN_AUTO_OPEN, false) && isManualOpen) {
                hint = "找券功能就位，快去淘宝天猫优惠购物吧～";
                isHintHighlighted = true;
            } else if (ConfigPrefs.getBoolean(KEY_MAIN_AUTO_OPEN, false) && !isManualOpen) {
                hint = "开启手动找券，精准找到淘宝天猫隐藏优惠券";
                isHintHighlighted = false;
            } else {
                hint = "开启自动找券，自动找到淘宝天猫隐藏优惠券";
                isHintHighlighted = false;
            }
        } else {
            hint = "开启找券功能，才能找到淘宝天猫隐藏优惠券";
            isHintHighlighted = false;
        }

        // The list holds a single hint that is replaced on every refresh. A new listener is
        // attached each time, and it reads isHintHighlighted when it fires, so the colour follows
        // the latest refresh.
        ArrayList<String> list = new ArrayList<>();
        list.add(hint);
        scrollTextView.setTextList(list);
        scrollTextView.setTextSize(13);
        scrollTextView.setOnTextScrollListener(new UpDownTextView.OnTextScrollListener() {
            @Override
            public void onTextScroll() {
                Log.i("mylog", "onTextScroll " + isHintHighlighted);
                if (isHintHighlighted) {
                    scrollTextView.setTextColor(activity.getResources().getColor(R.color.scroll_tv_normal));
                } else {
                    scrollTextView.setTextColor(activity.getResources().getColor(R.color.scroll_tv_lack));
                }
            }
        });
        scrollTextView.startScroll();

        // The notification is refreshed on every repaint unless notify_open was set false; it
        // defaults to on.
        if (ConfigPrefs.getBoolean("notify_open", true)) {
            NotificationHelper.getInstance(activity).refresh();
        }


    }

    /**
     * Only the auto and manual layouts, the question icons, the settings, permission and help
     * texts, and the three link texts get this click listener. The small layouts, status text and
     * bottom layout are kept for GuideController.
     */
    private void bindViews() {
        scrollTextView = contentView.findViewById(R.id.scroll_tv);

        statusLayout = contentView.findViewById(R.id.function_open_status_rl);
        statusText = contentView.findViewById(R.id.function_status_tv);

        bottomLayout = contentView.findViewById(R.id.buttom_function);

        autoLayout = contentView.findViewById(R.id.function_auto_rl);
        autoSmallLayout = contentView.findViewById(R.id.function_auto_rl_small);
        manualSmallLayout = contentView.findViewById(R.id.function_manual_rl_small);
        autoLayout.setOnClickListener(this);

        autoQuestionImg = contentView.findViewById(R.id.function_auto_q_img);
        autoQuestionImg.setOnClickListener(this);
        autoImg = contentView.findViewById(R.id.function_auto_img);
        autoStateText = contentView.findViewById(R.id.function_auto_state_tv);

        manualLayout = contentView.findViewById(R.id.function_manual_rl);
        manualLayout.setOnClickListener(this);
        manualQuestionImg = contentView.findViewById(R.id.function_manual_q_img);
        manualQuestionImg.setOnClickListener(this);
        manualImg = contentView.findViewById(R.id.function_manual_img);
        manualStateText = contentView.findViewById(R.id.function_manual_state_tv);

        settingText = contentView.findViewById(R.id.function_setting_tv);
        settingText.setOnClickListener(this);
        permissionText = contentView.findViewById(R.id.function_permission_tv);
        permissionText.setOnClickListener(this);
        questionText = contentView.findViewById(R.id.function_question_tv);
        questionText.setOnClickListener(this);

        goTaobaoText = contentView.findViewById(R.id.function_go_taobao);
        goTaobaoText.setOnClickListener(this);
        goodThingsText = contentView.findViewById(R.id.function_good_things);
        goodThingsText.setOnClickListener(this);
        rushTaoText = contentView.findViewById(R.id.function_rush_tao);
        rushTaoText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.function_auto_rl:
                handleAutoClick();
                break;
            case R.id.function_auto_q_img:
                showPermissionPopup();
                break;
            case R.id.function_manual_rl:
                toggleCopyMode();
                break;
            case R.id.function_manual_q_img:
                Intent intentManual = new Intent(activity, ManualGuideDialogActivity.class);
                intentManual.putExtra("is_guide", false);
                startActivity(intentManual);
                break;
            case R.id.function_setting_tv:
                startActivity(new Intent(activity, FunctionSettingActivity.class));
                break;
            case R.id.function_permission_tv:
                startActivity(new Intent(activity, OpenPermissionActivity.class));
                break;
            case R.id.function_question_tv:
                startActivity(new Intent(activity, HelperUserActivity.class));
                break;
            case R.id.function_go_taobao:
                // 先尝试直接启动淘宝，失败再打开链接
                boolean launched = AppUtils.launchAppFromPackage(activity, "com.taobao.taobao");
                if (!launched && !AppUtils.openTaobaoLink(activity, "https://m.taobao.com/#index")) {
                    SnackbarUtils.showSnackbar(v, "尚未安装手机淘宝");
                }
                break;
            case R.id.function_good_things:
                // This link and the next go straight to openTaobaoLink without trying a direct app
                // launch. A false return shows the not-installed snackbar.
                if (!AppUtils.openTaobaoLink(activity, "https://h5.m.taobao.com/lanlan/index.html")) {
                    SnackbarUtils.showSnackbar(v, "尚未安装手机淘宝");
                }
                break;
            case R.id.function_rush_tao:
                if (!AppUtils.openTaobaoLink(activity, "https://tqg.taobao.com/m/jusp/alone/index/mtp.htm")) {
                    SnackbarUtils.showSnackbar(v, "尚未安装手机淘宝");
                }
                break;
        }
    }

    private void toggleCopyMode() {
        // The default of true matches refreshUi, so the first click ever turns manual mode off.
        boolean isManualOpen = ConfigPrefs.getBoolean("copy_open", true);
        if (isManualOpen) {
            ConfigPrefs.putValue("copy_open", false);
        } else {
            ConfigPrefs.putValue("copy_open", true);
        }
        refreshUi();
    }

    /**
     * Toggles automatic coupon finding, using Xposed when it is preferred and available,
     * otherwise the accessibility service.
     */
    public void handleAutoClick() {
        // Set when the popup opens, so the guide advances from the popup's dismiss listener rather
        // than here.
        boolean isPopupShow = false;
        boolean isAccessibilityEnabled = AccessibilityUtils.isAccessibilityServiceEnabled(activity);
        boolean isAutoOpen = ConfigPrefs.getBoolean(KEY_MAIN_AUTO_OPEN, false);
        boolean isXposedFirst = ConfigPrefs.getBoolean("xposed_first", false);
        // When auto is currently on, both backends are switched off, whichever one was active.
        if (isAutoOpen) {
            ConfigPrefs.putValue("xposed_open", false);
            ConfigPrefs.putValue("access_open", false);
            // The config is pushed only when SDK_INT is at most M, so Marshmallow itself still
            // calls updateConfig. auto_open defaults to true.
            if (!isAboveMarshmallow()) updateConfig(false, ConfigPrefs.getBoolean("auto_open", true));
        } else if (isXposedFirst) {
            if (isXposedAvailable()) {
                ConfigPrefs.putValue("xposed_open", true);
                if (!isAboveMarshmallow()) updateConfig(true, ConfigPrefs.getBoolean("auto_open", true));
            } else {
                // Xposed is preferred but unavailable, so the preference is dropped for good and
                // this click takes the accessibility path instead.
                ConfigPrefs.putValue("xposed_first", false);
                if (!isAccessibilityEnabled) {
                    isPopupShow = true;
                    showPermissionPopup();
                } else {
                    // Because xposed_first is now false, refreshUi treats accessibility as the
                    // auto backend and paints it open.
                    ConfigPrefs.putValue("access_open", true);
                }
            }
        } else {
            // Without the service enabled, the popup lets the user turn it on; access_open is then
            // set by the popup's button, not here.
            if (!isAccessibilityEnabled) {
                isPopupShow = true;
                showPermissionPopup();
            } else {
                ConfigPrefs.putValue("access_open", true);
            }
        }

        if (!isPopupShow && guideController != null && guideController.isTouchedInside()) {
            guideController.showManualStep(); // show next guide step
        }

        // The repaint recalculates is_main_auto_open from the flags written above.
        refreshUi();
    }

    private boolean isAboveMarshmallow() {
        // True from API 24 upward.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.M;
    }

    /**
     * Pushes both auto settings through ConfigUtil with a receiver that ignores the returned
     * config.
     */
    private void updateConfig(boolean isXposedAuto, boolean isAutoCoupon) {
        ConfigUtil.update(activity, activity.getPackageName(), isXposedAuto, isAutoCoupon, new InterfaceReceiver() {
            @Override
            protected void onCallBackConfig(Map<String, Boolean> config) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Updates the popup buttons, if the popup is showing, so they reflect permissions granted
        // while the user was in the system settings.
        refreshPermissionButtons();

        boolean isAccessibilityEnabled = AccessibilityUtils.isAccessibilityServiceEnabled(activity);
        // On every resume the real service state overrides access_open, so a stale true flag is
        // cleared before refreshUi paints the switch.
        if (!isAccessibilityEnabled) {
            ConfigPrefs.putValue("access_open", false);
        }

        refreshUi();
    }

    public void refreshPermissionButtons() {
        boolean isAccessibilityEnabled = AccessibilityUtils.isAccessibilityServiceEnabled(activity);
        boolean isWindowEnabled = AppUtils.hasOverlayPermission(activity);

        // Null whenever the popup is not showing, because its dismiss listener clears both button
        // fields.
        if (openFloatButton != null) {
            // Example: with no overlay permission but float_open_fail true, the button still gets
            // the opened style.
            if (isWindowEnabled || ConfigPrefs.getBoolean(KEY_FLOAT_OPEN_FAIL, false)) {
                openFloatButton.setBackgroundResource(R.drawable.btn_opened);
                openFloatButton.setText("已经开启");
                openFloatButton.setTextColor(getResources().getColor(R.color.text_color_b8b8b8));
            } else {
                openFloatButton.setBackgroundResource(R.drawable.btn_closed);
                openFloatButton.setText("点击开启");
                openFloatButton.setTextColor(Color.WHITE);
            }
        }

        // The accessibility button is only ever switched to the opened style. Each popup inflates
        // it fresh in its closed look.
        if (openAccessButton != null && isAccessibilityEnabled) {
            openAccessButton.setBackgroundResource(R.drawable.btn_opened);
            openAccessButton.setText("已经开启");
            openAccessButton.setTextColor(getResources().getColor(R.color.text_color_b8b8b8));
        }
    }

    /**
     * Assigned by showPermissionPopup and cleared on dismiss; refreshPermissionButtons treats null
     * as no popup showing.
     */
    private Button openFloatButton, openAccessButton;

    private void showPermissionPopup() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View contentView = inflater.inflate(R.layout.auto_permission_setting_window, null, false);
        openFloatButton = contentView.findViewById(R.id.btn_open_float);
        openAccessButton = contentView.findViewById(R.id.btn_open_access);
        // Called right after the fields are assigned, so the buttons start in the state that
        // matches the current permissions.
        refreshPermissionButtons();
        openAccessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccessibilityUtils.goToAccessibilitySetting(activity);
                // An extra location phrase goes into the toast only when VivoHelper.isMeizu
                // returns true.
                String hint = VivoHelper.isMeizu() ? "在「无障碍」中" : "";
                Toast.makeText(activity.getApplicationContext(), "请" + hint + "打开 「"
                        + getString(R.string.app_name) + "」 辅助功能（无障碍）服务", Toast.LENGTH_LONG).show();
                // Set as soon as settings open, before the user enables the service. onResume clears it
                // again if the service is still off.
                ConfigPrefs.putValue("access_open", true);
            }
        });
        openFloatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.requestOverlayPermissionForResult(v, activity, MainActivity.REQUEST_FLOAT_EXPLAIN);

            }
        });
        // Full-screen popup with a translucent backdrop over the activity's decor view. Outside
        // touches are not used for dismissal, so the go button closes it.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.percent_black));
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the button fields lets refreshPermissionButtons skip them once the
                // popup is gone.
                if (openFloatButton != null) openFloatButton = null;
                if (openAccessButton != null) openAccessButton = null;
                // The guide's manual step is shown here for clicks that opened this popup, since
                // handleAutoClick skipped it for them.
                if (guideController != null && guideController.isTouchedInside()) {
                    guideController.showManualStep(); // show next guide step
                }
            }
        });
        contentView.findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Must run after onCreateView, because it passes views found by bindViews. Until it runs,
     * every guide call in this class does nothing.
     */
    public void createGuideController() {
        guideController = new GuideController(activity, autoSmallLayout, bottomLayout, statusText, manualSmallLayout);
        guideController.attachViews();
    }

    public void showGuideTaobaoStep() {
        // Does nothing until createGuideController has run.
        if (guideController != null) guideController.showTaobaoStep();
    }
}
