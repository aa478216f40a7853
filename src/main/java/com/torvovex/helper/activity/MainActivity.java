/*
 * Hosts the tabbed navigation fragment and listens for two broadcast actions that refresh the
 * first tab or show its guide. On a first run it also starts the first-tab guide. It forwards
 * activity results to the share SDK and needs two back presses within 2 s to exit. contentFragment
 * is created in onCreate and is then used by onNewIntent, by the receiver and by the delayed guide
 * runnable. The receiver registered in onCreate is unregistered in onDestroy.
 */
package com.torvovex.helper.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.Toast;

import com.common.cliplib.util.TipViewController;
import com.britevio.helper.R;
import com.umeng.socialize.UMShareAPI;
import com.torvovex.helper.fragment.NavigationFragment;
import com.torvovex.helper.utils.AppLogger;
import com.torvovex.helper.utils.ConfigPrefs;
import com.torvovex.helper.utils.ShareHelper;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.utils.VivoHelper;

public class MainActivity extends BaseActivity {
    /**
     * These are the actions handled by RefreshReceiver. ManualGuideDialogActivity sends
     * ACTION_SHOW_TAOBAO_GUIDE when it closes in guide mode.
     */
    public static final String ACTION_REFRESH_UI = "com.android.action.REFRESH_UI";
    public static final String ACTION_SHOW_TAOBAO_GUIDE = "com.android.action.SHOW_TAOBAO_GUIDE";
    /**
     * A result carrying this request code opens FloatExplainActivity, whatever its result code.
     */
    public static final int REQUEST_FLOAT_EXPLAIN = 200;

    private RefreshReceiver refreshReceiver;
    private ShareHelper shareHelper;
    private NavigationFragment contentFragment;
    /**
     * Created when the activity is constructed on the main thread, so posted runnables run on the
     * UI thread.
     */
    private Handler handler = new Handler();


    /**
     * Registers one receiver for both actions. It must be paired with the unregister in onDestroy,
     * or the receiver stays registered after the activity is gone.
     */
    public void registerRefreshReceiver() {
        refreshReceiver = new RefreshReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_REFRESH_UI);
        intentFilter.addAction(ACTION_SHOW_TAOBAO_GUIDE);
        registerReceiver(refreshReceiver, intentFilter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        registerRefreshReceiver();
        StatusBarUtils.addStatusBarView(this, (ViewGroup) getWindow().getDecorView(), true, R.color.colorPrimary);
        // The initial tab comes from the "select_position" extra and falls back to 0 when the
        // extra is absent. onNewIntent reads the same extra.
        contentFragment = NavigationFragment.newInstance(getIntent().getIntExtra("select_position", 0));
        // 新手引导界面
        if (!ConfigPrefs.getBoolean(LoadingActivity.welcomeKey,false)) {
            ConfigPrefs.putValue("xposed_open",false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (contentFragment != null) {
                        contentFragment.startFirstTabGuide();
                    }
                }
            }, 1000);
        }
        getSupportFragmentManager().beginTransaction().add(R.id.container, contentFragment).commit();
        TipViewController.getInstance().showView();
        addToVivoWhitelists();
        shareHelper = new ShareHelper(this);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    private void addToVivoWhitelists() {
        VivoHelper.updateVivoBgStartWhitelist(MainActivity.this);
        VivoHelper.addToSpeedupWhitelist(MainActivity.this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the share SDK first so its share or login callbacks can complete.
        // Request code 200 then also opens the float explanation screen.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FLOAT_EXPLAIN) {
            startActivity(new Intent(MainActivity.this, FloatExplainActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share SDK's use of this activity before it goes away.
        UMShareAPI.get(this).release();
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Runs when an existing instance receives a new intent. A missing extra selects tab 0, and
        // contentFragment was already set in onCreate.
        final int position = intent.getIntExtra("select_position", 0);
        AppLogger.info("onNewIntent : " + position);
        contentFragment.selectTab(position);
        super.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        shareHelper.closeShareBoard();
    }

    /**
     * The receiver is an inner class so it can reach contentFragment. Each action maps to one
     * fragment method, and both calls are skipped while the fragment is null.
     */
    class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_REFRESH_UI)) {
                if (contentFragment != null) {
                    contentFragment.updateFirstTab();
                }
            } else if (action.equals(ACTION_SHOW_TAOBAO_GUIDE)) {
                if (contentFragment != null) {
                    contentFragment.showFirstTabTaobaoGuide();
                }
            }
        }
    }

    /**
     * Time of the previous back press that did not exit; 0 means there has been none yet.
     */
    private long lastBackPressTime = 0;

    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();
        // Example: a press at t=10000 shows the toast and stores 10000. A press at 11500 (a 1500
        // ms gap, under 2000) exits. A press at 12500 would instead show the toast again and start
        // a new window. abs also covers a clock that moved backwards.
        if (lastBackPressTime != 0 && Math.abs(now - lastBackPressTime) < 2000) {
            super.onBackPressed();
        } else {
            Toast.makeText(getApplicationContext(), "再按一次退出" + getString(R.string.app_name), Toast.LENGTH_SHORT).show();
            lastBackPressTime = now;
        }
    }
}
