package com.torvovex.helper.activity;

import android.os.Bundle;
import android.view.View;

import com.britevio.helper.R;

/**
 * Tells what the float window does; shown after the overlay permission request.
 */
public class FloatExplainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_float_explain);
        findViewById(R.id.float_explain_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
