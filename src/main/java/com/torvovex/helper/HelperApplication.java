/*
 * Stores the application object in AppGlobal at process start, before any activity or service is
 * created.
 */
package com.torvovex.helper;

import android.app.Application;

import com.torvovex.helper.utils.AppGlobal;

import org.xutils.x;

public class HelperApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppGlobal.setContext(this);
        x.Ext.init(this);
    }
}
