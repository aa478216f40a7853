/*
 * Holds a process-wide application Context and one shared Gson, created at class load, for callers
 * such as JsonResponseParser.
 */
package com.torvovex.helper.utils;

import android.content.Context;

import com.google.gson.Gson;

public class AppGlobal {
    private static Context appContext;
    private static Gson gson = new Gson();

    public static void setContext(Context context) {
        appContext = context;
    }

    public static Context getContext() {
        // setContext must be called before any getContext call, or this throws.
        if (appContext == null) {
            throw new NullPointerException("Global must be inited");
        }
        return appContext;
    }
    public static Gson getGson(){
        return gson;
    }
}
