/*
 * Hosts a BrowserFragment: start packs url and title into the intent, onCreate reads them back,
 * titles the toolbar and installs the fragment, and the back key goes to the fragment before the
 * activity closes.
 */
package com.torvovex.helper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.britevio.helper.R;
import com.torvovex.helper.fragment.BrowserFragment;

/**
 * In-app browser: a toolbar with the page title around a BrowserFragment.
 */
public class BrowserActivity extends BaseActivity {
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";

    private BrowserFragment browserFragment;

    /**
     * No task flag is added, so the context passed here should be an activity.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        String url = getIntent().getStringExtra(EXTRA_URL);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        Toolbar toolbar = findViewById(R.id.browser_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because the toolbar was installed as the
        // action bar on the line before.
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The third argument is passed as false and its meaning lies in BrowserFragment; replace
        // means a recreated activity swaps in a fresh fragment rather than stacking a second one,
        // and the field points to that new one.
        browserFragment = BrowserFragment.newInstance(url, title, false);
        getSupportFragmentManager().beginTransaction().replace(R.id.browser_container, browserFragment).commit();
    }

    @Override
    public void onBackPressed() {
        // the page history is walked back first
        if (browserFragment.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
