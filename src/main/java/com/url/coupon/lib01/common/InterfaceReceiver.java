/*
 * Config callbacks are posted, never called directly. A subclass therefore receives the map after
 * callBackConfig returns, even when callBackConfig is called on the main thread.
 */
package com.url.coupon.lib01.common;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public abstract class InterfaceReceiver {

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 在主线程回调 onCallBackConfig
     */
    public void callBackConfig(final Map<String, Boolean> config) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onCallBackConfig(config);
            }
        });
    }

    protected abstract void onCallBackConfig(Map<String, Boolean> config);
}
