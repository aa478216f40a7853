/*
 * Wraps one private SharedPreferences file, config_switch, behind static typed getters, a generic
 * put, contains, remove and clear. Each call resolves the file through getPrefs, which takes the
 * context from AppGlobal. Until that context exists, reads return the caller's default, contains
 * returns false and writes are dropped. getValueAsString combines contains with the typed getters
 * to turn a stored value into text, choosing the getter by a type name.
 */
package com.common.cliplib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.torvovex.helper.utils.AppGlobal;

import java.util.Set;

/**
 * 对SharedPreferences进行封装，所有数据都存放在 config_switch 文件中
 */
public class SharedPrefsUtil {

    /**
     * Type names for getValueAsString, compared ignoring case; only string, boolean, int, long and
     * float are handled there, and any other name gives null.
     */
    public static final String TYPE_STRING ="string" ;
    public static final String TYPE_INT= "int";
    public static final String TYPE_LONG = "long";
    public static final String TYPE_FLOAT = "float";
    public static final String TYPE_BOOLEAN = "boolean";
    public static final String TYPE_CONTAIN = "contain";
    public static final String TYPE_CLEAN = "clean";
    public static final String TYPE_DEFAULT = "default";
    public static final String TYPE_VALUE = "value";
    public static final String TYPE_NULL = "null";
    public static final String CONFIG_SWITCH_FILE = "config_switch";

    /**
     * Read at class load and may still be null if AppGlobal has no context yet; getPrefs retries
     * the lookup.
     */
    private static Context context = AppGlobal.getContext();

    /**
     * The key argument is ignored and every key maps to the same file. Returns null while AppGlobal
     * has no context; callers then fall back to their default or do nothing.
     */
    private static SharedPreferences getPrefs(String key) {
        // context 可能在初始化时尚未就绪，此处再尝试获取一次
        if (context == null) {
            context = AppGlobal.getContext();
        }
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(CONFIG_SWITCH_FILE, Context.MODE_PRIVATE);
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    public static synchronized <T> void put(String key, T value) {
        SharedPreferences prefs = getPrefs(key);
        if (prefs == null) {
            return;
        }
        final SharedPreferences.Editor editor = prefs.edit();

        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        }

        if (value instanceof String) {
            editor.putString(key, (String) value);
        }

        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        }

        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        }

        if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        }

        if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        }
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }

    /**
     * Returns null when the key is absent or the type name is unknown. For example, a stored int 5
     * read with type "INT" gives "5". type must not be null, since equalsIgnoreCase is called on
     * it.
     */
    public static String getValueAsString(String key, String type) {
        String result = null;
        if (SharedPrefsUtil.contains(key)) {
            // The type name must match how the value was stored; SharedPreferences throws
            // ClassCastException when a typed getter meets a value of another type.
            if (type.equalsIgnoreCase(SharedPrefsUtil.TYPE_STRING)) {
                result = SharedPrefsUtil.getString(key, null);
            } else if (type.equalsIgnoreCase(SharedPrefsUtil.TYPE_BOOLEAN)) {
                result = "" + SharedPrefsUtil.getBoolean(key, false);
            } else if (type.equalsIgnoreCase(SharedPrefsUtil.TYPE_INT)) {
                result = "" + SharedPrefsUtil.getInt(key, 0);
            } else if (type.equalsIgnoreCase(SharedPrefsUtil.TYPE_LONG)) {
                result = "" + SharedPrefsUtil.getLong(key, 0);
            } else if (type.equalsIgnoreCase(SharedPrefsUtil.TYPE_FLOAT)) {
                result = "" + SharedPrefsUtil.getFloat(key, 0);
            }
        }
        return result;
    }


    /**
     * Returns defValue both when no context is available and when the key is missing.
     */
    public static String getString(String key, String defValue) {

        SharedPreferences prefs = getPrefs(key);
        if (prefs == null) {
            return defValue;
        }
        return prefs.getString(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        SharedPreferences prefs = getPrefs(key);
        if (prefs == null) {
            return defValue;
        }
        return prefs.getInt(key, defValue);
    }

    public static float getFloat(String key, float defValue) {
        SharedPreferences prefs = getPrefs(key);
        if (prefs == null) {
            return defValue;
        }
        return prefs.getFloat(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        SharedPreferences prefs = getPrefs(key);
        if (prefs == null) {
            return defValue;
        }
        return prefs.getBoolean(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        SharedPreferences prefs = getPrefs(key);
        if (prefs == null) {
            return defValue;
        }
        return prefs.getLong(key, defValue);
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    public static Set<String> getStringSet(String key, Set<String> defValue) {
        SharedPreferences prefs = getPrefs(key);
        if (prefs == null) {
            return defValue;
        }
        return prefs.getStringSet(key, defValue);
    }


    /**
     * False either when the key is missing or when no context is available yet.
     */
    public static boolean contains(String key) {
        SharedPreferences prefs = getPrefs(key);
        if (prefs == null) {
            return false;
        }
        return prefs.contains(key);
    }

    public static void remove(String key) {
        SharedPreferences prefs = getPrefs(key);
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }

    public static void clear() {
        // Passing null works because getPrefs ignores the key; this removes every entry in
        // config_switch, not only those written through put.
        SharedPreferences.Editor editor = getPrefs(null).edit();
        editor.clear();
        editor.commit();
    }
}
