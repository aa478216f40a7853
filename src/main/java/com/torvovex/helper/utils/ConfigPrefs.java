/*
 * Wraps one private SharedPreferences file as a static, typed key-value store. Every accessor goes
 * through getPreferences, which fetches the application context from AppGlobal lazily and returns
 * null while no context is available. In that state the getters return the caller's default,
 * contains returns false, and putValue and remove do nothing. putValue picks the editor method
 * from the value's runtime type, and getValueAsText reads a key back as text when the caller names
 * its stored type. Writes use commit, so they are written synchronously before the call returns.
 */
package com.torvovex.helper.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.RequiresApi;

import java.util.Set;

public class ConfigPrefs {

    /**
     * Besides serving as a key, this string names the preferences file that getPreferences opens
     * for every key.
     */
    public static final String CONFIG_SWITCH_KEY = "config_switch"; //sharepreferences cache all config
    public static final String EXPER_DL_TIME_KEY = "exper_dl_time";
    public static final String EXPER_DATA_KEY = "exper_data";
    public static final String SS_KEY = "SS";
    public static final String ST_KEY = "ST";

    public static final String WECHAT_NUM_KEY = "wechat_num";
    public static final String WECHAT_NAME_KEY = "wechat_name";
    public static final String RED_CODE_KEY = "red_code";
    public static final String CODE_CMD_KEY = "code_cmd";

    /**
     * This is read once when the class loads. getPreferences repeats the lookup while it is still
     * null, so using the class before AppGlobal has a context does not fail for good.
     */
    private static Context appContext = AppGlobal.getContext();

    /**
     * The key argument is ignored. All keys share the one file, so choosing the file never depends
     * on the key.
     */
    private static SharedPreferences getPreferences(String key) {
        if (appContext == null) {
            appContext = AppGlobal.getContext();
        }
        SharedPreferences prefs = null;
        if (appContext == null) {
            prefs = null;
        } else {
            prefs = appContext.getSharedPreferences(CONFIG_SWITCH_KEY, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    public synchronized static <T> void putValue(String key, T value) {
        SharedPreferences prefs = getPreferences(key);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (value instanceof Boolean) {
                prefsEditor.putBoolean(key, (Boolean) value);
            }
            if (value instanceof String) {
                prefsEditor.putString(key, (String) value);
            }
            if (value instanceof Integer) {
                prefsEditor.putInt(key, (Integer) value);
            }
            if (value instanceof Long) {
                prefsEditor.putLong(key, (Long) value);
            }
            if (value instanceof Float) {
                prefsEditor.putFloat(key, (Float) value);
            }
            if (value instanceof Set) {
                prefsEditor.putStringSet(key, (Set<String>) value);
            }
            prefsEditor.commit();
        }
    }

    /**
     * Returns null when the key is absent, or when type is none of string, boolean, int, long or
     * float (compared ignoring case). Otherwise it returns the stored value as text; for example,
     * an int 42 read with type "INT" gives "42". The type must match how the value was stored,
     * because SharedPreferences throws ClassCastException on a mismatch. When the key exists, a
     * null type throws.
     */
    public static String getValueAsText(String key, String type) {
        String value = null;
        if (contains(key)) {
            if (type.equalsIgnoreCase("string")) {
                value = getString(key, null);
            } else if (type.equalsIgnoreCase("boolean")) {
                value = "" + getBoolean(key, false);
            } else if (type.equalsIgnoreCase("int")) {
                value = "" + getInt(key, 0);
            } else if (type.equalsIgnoreCase("long")) {
                value = "" + getLong(key, 0L);
            } else if (type.equalsIgnoreCase("float")) {
                value = "" + getFloat(key, 0.0f);
            }
        }

        return value;
    }

    /**
     * Each getter below returns defValue both when the key is missing and when no context is
     * available yet.
     */
    public static String getString(String key, String defValue) {
        SharedPreferences prefs = getPreferences(key);
        if (prefs != null) {
            return prefs.getString(key, defValue);
        }
        return defValue;
    }

    public static int getInt(String key, int defValue) {
        SharedPreferences prefs = getPreferences(key);
        if (prefs != null) {
            return prefs.getInt(key, defValue);
        }
        return defValue;
    }

    public static float getFloat(String key, float defValue) {
        SharedPreferences prefs = getPreferences(key);
        if (prefs != null) {
            return prefs.getFloat(key, defValue);
        }
        return defValue;
    }

    public static boolean getBoolean(String key, boolean defValue) {
        SharedPreferences prefs = getPreferences(key);
        if (prefs != null) {
            return prefs.getBoolean(key, defValue);
        }
        return defValue;
    }

    public static long getLong(String key, long defValue) {
        SharedPreferences prefs = getPreferences(key);
        if (prefs != null) {
            return prefs.getLong(key, defValue);
        }
        return defValue;
    }

    // because android <api11 sharepreference can't set stringSet
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    public static Set<String> getStringSet(String key, Set<String> defValue) {
        SharedPreferences prefs = getPreferences(key);
        if (prefs != null) {
            return prefs.getStringSet(key, defValue);
        }
        return defValue;
    }

    /**
     * A false result cannot tell an absent key apart from a missing context.
     */
    public static boolean contains(String key) {
        SharedPreferences prefs = getPreferences(key);
        if (prefs != null) {
            return prefs.contains(key);
        }
        return false;
    }

    public static void remove(String key) {
        SharedPreferences prefs = getPreferences(key);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.remove(key);
            prefsEditor.commit();
        }
    }

    /**
     * Removes every key in the shared file, not only the constants declared above.
     */
    public static void clear() {
        SharedPreferences prefs = getPreferences(null);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.clear();
        prefsEditor.commit();
    }
}
