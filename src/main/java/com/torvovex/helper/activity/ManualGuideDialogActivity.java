/*
 * Dialog-style activity that plays a GIF guide from the app assets and closes when its button is
 * pressed. When opened with EXTRA_IS_GUIDE set to true, a tap outside cannot dismiss it. In that
 * mode its destruction also broadcasts ACTION_SHOW_TAOBAO_GUIDE, so MainActivity shows the next
 * first-tab guide.
 */
package com.torvovex.helper.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.britevio.helper.R;

public class ManualGuideDialogActivity extends BaseActivity {
    public static final String EXTRA_IS_GUIDE = "is_guide";

    private boolean isGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isGuide = getIntent().getBooleanExtra(EXTRA_IS_GUIDE, false);
        // In guide mode the user has to use the button. Otherwise, a touch outside the window
        // finishes the activity.
        if (isGuide) setFinishOnTouchOutside(false);
        else setFinishOnTouchOutside(true);
        // The theme is applied before setContentView so the layout inflates with it.
        setTheme(R.style.ManualGuideTheme);
        setContentView(R.layout.activity_guide_dialog);
        ImageView gifImageView = findViewById(R.id.gif_iv);
        // The transparent placeholder and error drawables keep the dialog blank, rather than
        // showing a broken image, while the asset loads or if it fails.
        Glide.with(this).load(Uri.parse("file:///android_asset/manual_guide.gif"))
                .placeholder(R.drawable.transparent)
                .error(R.drawable.transparent)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(gifImageView);
        findViewById(R.id.gif_get_it_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The broadcast is sent from onDestroy, so every way of closing in guide mode triggers it:
        // the button, back, or the activity being finished.
        if(isGuide){ // 是引导页发广播
            Intent intent = new Intent();
            intent.setAction(MainActivity.ACTION_SHOW_TAOBAO_GUIDE);
            sendBroadcast(intent);
        }
        super.onDestroy();
    }
}
