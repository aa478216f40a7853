/*
 * Help screen. Guide rows open pages in BrowserActivity with a title, the contact row launches an
 * external app through a custom URI, and the about row shows a version dialog. onCreate sets up
 * the toolbar and calls bindClickListeners, which routes every row to the single onClick switch.
 */
package com.torvovex.helper.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;

import com.britevio.helper.R;
import com.torvovex.helper.utils.AppUtils;
import com.torvovex.helper.utils.SnackbarUtils;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.utils.XposedUtil;
import com.torvovex.helper.view.Dialog;
import com.torvovex.helper.view.DialogShower;
import com.torvovex.helper.view.SimpleDialog;

public class HelperUserActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_helper);
        StatusBarUtils.addStatusBarView(this, (ViewGroup) this.getWindow().getDecorView(), true, R.color.colorPrimary);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        bindClickListeners();

    }

    /**
     * The contact row and its divider are hidden when XposedUtil.isWithoutQQConnect returns false,
     * so onClick only sees that id when it returns true.
     */
    private void bindClickListeners() {
        findViewById(R.id.helper_hide_coupon_q_rl).setOnClickListener(this);
        findViewById(R.id.helper_manual_coupon_q_rl).setOnClickListener(this);
        findViewById(R.id.helper_auto_coupon_q_rl).setOnClickListener(this);
        findViewById(R.id.helper_open_permission_q_rl).setOnClickListener(this);
        findViewById(R.id.helper_connect_us_rl).setOnClickListener(this);
        findViewById(R.id.helper_about_rl).setOnClickListener(this);

        if (!XposedUtil.isWithoutQQConnect(this)) {
            findViewById(R.id.helper_connect_us_rl).setVisibility(View.GONE);
            findViewById(R.id.helper_connect_us_driver).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.helper_hide_coupon_q_rl:
                // Each guide row passes a fixed page address and title; BrowserActivity does the
                // loading.
                BrowserActivity.start(this, "http://help.example/guide/hidden-coupon", "隐藏优惠券");
                break;
            case R.id.helper_manual_coupon_q_rl:
                BrowserActivity.start(this, "http://help.example/guide/manual-coupon", "手动找券");
                break;
            case R.id.helper_auto_coupon_q_rl:
                BrowserActivity.start(this, "http://help.example/guide/auto-coupon", "自动找券");
                break;
            case R.id.helper_open_permission_q_rl:
                BrowserActivity.start(this, "http://help.example/guide/open-permission", "开启权限");
                break;
            case R.id.helper_connect_us_rl:
                // launchQqConnect returns false when no activity accepts the URI, which leads to
                // the snackbar.
                if (!launchQqConnect()) {
                    SnackbarUtils.showSnackbar(view, "未安装手Q或安装的版本不支持");
                }
                break;
            case R.id.helper_about_rl:
                showAboutDialog();
                break;
        }
    }

    /**
     * The version name comes from PackageManager and falls back to the hard-coded default if the
     * package lookup fails; the HTML about text is formatted with it.
     */
    private void showAboutDialog() {
        PackageManager packageManager = this.getPackageManager();
        String versionName = "3.1";
        String channel = AppUtils.getChannel(this);
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // makes the links in the message clickable
                ((SimpleDialog) dialog).getMessageView().setMovementMethod(LinkMovementMethod.getInstance());
                super.onBuildDone(dialog);
            }
        };
        String content = String.format(getString(R.string.about_content), versionName);
        // Only the yq001 channel appends an extra HTML line with an anchor, formatted into the
        // new_version string.
        if ("yq001".equals(channel)) {
            content += String.format("<br />" + getString(R.string.new_version), "<a href='http://www.coolapk.com/apk/com.torvovex.helper'>@酷安</a>");
        }
        // Html.fromHtml turns the formatted text into spanned text so the anchor renders; only a
        // positive confirm button is offered.
        builder.message(Html.fromHtml(content)).title(getString(R.string.about)).positiveAction("确认");
        DialogShower.newInstance(builder).show(getSupportFragmentManager(), null);
    }

    /**
     * Builds an intent from a custom scheme whose url parameter is already percent-encoded, with
     * the key appended last. startActivity throws when nothing handles the intent, and any
     * exception becomes false.
     */
    private boolean launchQqConnect() {
        final String key = "QQ_GROUP_KEY_PLACEHOLDER";
        Intent intent = new Intent();
        intent.setData(Uri.parse(
                "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                        + key));
        try {
            startActivity(intent);
        } catch (Exception e) {
            return false;
        }
        return true;
    }


}
