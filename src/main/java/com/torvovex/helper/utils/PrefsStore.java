/*
 * Offers the same typed get and put API as ConfigPrefs, but sends every call through a
 * ContentResolver to the app's own provider authority. The URI path names the value type and ends
 * with the key. Because getPreferences always returns null, the SharedPreferences branches never
 * run and all traffic goes through the provider. Writes send the value in a "value" column through
 * update. Reads call getType and treat the returned MIME-type string as the stored value, then
 * parse it into the requested type. A null result, or the literal text "null", counts as absent.
 */
package com.torvovex.helper.utils;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import java.util.Set;

/**
 * Preference access routed through the app's content provider.
 */
public class PrefsStore {

    /**
     * This is captured once at class initialisation and never looked up again. Every provider call
     * dereferences it, so AppGlobal must already hold a context when this class first loads.
     */
    private static Context appContext = AppGlobal.getContext();

    /**
     * Always returns null, which sends every method below into its content-provider branch.
     */
    private static SharedPreferences getPreferences(String key) {
        return null;
    }

    /**
     * synchronized serialises writers only within this process. How the update is stored depends
     * on the provider.
     */
    public static synchronized void putBoolean(String key, Boolean value) {
        SharedPreferences prefs = getPreferences(key);
        if (prefs == null) {
            ContentResolver resolver = appContext.getContentResolver();
            Uri uri = Uri.parse("content://com.britevio.helper/boolean/" + key);
            ContentValues values = new ContentValues();
            // ContentValues keeps the boxed value as given, so a null argument is sent as a null
            // column value.
            values.put("value", value);
            resolver.update(uri, values, null, null);
        } else {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putBoolean(key, value);
            prefsEditor.commit();
        }
    }

    public static synchronized void putString(String key, String value) {
        SharedPreferences prefs = getPreferences(key);
        if (prefs == null) {
            ContentResolver resolver = appContext.getContentResolver();
            Uri uri = Uri.parse("content://com.britevio.helper/string/" + key);
            ContentValues values = new ContentValues();
            values.put("value", value);
            resolver.update(uri, values, null, null);
        } else {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString(key, value);
            prefsEditor.commit();
        }
    }

    public static synchronized void putInt(String key, Integer value) {
        SharedPreferences prefs = getPreferences(key);
        if (prefs == null) {
            ContentResolver resolver = appContext.getContentResolver();
            Uri uri = Uri.parse("content://com.britevio.helper/int/" + key);
            ContentValues values = new ContentValues();
            values.put("value", value);
            resolver.update(uri, values, null, null);
        } else {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putInt(key, value);
            prefsEditor.commit();
        }

    }

    public static synchronized void putLong(String key, Long value) {
        SharedPreferences prefs = getPreferences(key);
        if (prefs == null) {
            ContentResolver resolver = appContext.getContentResolver();
            Uri uri = Uri.parse("content://com.britevio.helper/long/" + key);
            ContentValues values = new ContentValues();
            values.put("value", value);
            resolver.update(uri, values, null, null);
        } else {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putLong(key, value);
            prefsEditor.commit();
        }
    }

    public static synchronized void putFloat(String key, Float value) {
        SharedPreferences prefs = getPreferences(key);
        if (prefs == null) {
            ContentResolver resolver = appContext.getContentResolver();
            Uri uri = Uri.parse("content://com.britevio.helper/boolean/" + key);
            ContentValues values = new ContentValues();
            values.put("value", value);
            resolver.update(uri, values, null, null);
        } else {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putFloat(key, value);
            prefsEditor.commit();
        }
    }

    /**
     * getType is used here as the read channel: the provider answers with the stored value in
     * place of a MIME type. For example, a stored "abc" comes back as "abc". A stored string that
     * is literally "null" is returned as defValue.
     */
    public static String getString(String key, String defValue) {
        SharedPreferences prefs = getPreferences(key);
        if (prefs == null) {
            String sBack = null;
            ContentResolver resolver = appContext.getContentResolver();
            Uri uri = Uri.parse("content://com.britevio.helper/string/" + key);
            sBack = resolver.getType(uri);
            if (sBack != null && !sBack.equals("null")) {
                return sBack;
            } else {
                return defValue;
            }
        } else {
            return prefs.getString(key, defValue);
        }

    }

    public static int getInt(String key, int defValue) {
        SharedPreferences prefs = getPreferences(key);
        if (prefs == null) {
            String sBack = null;
            ContentResolver resolver = appContext.getContentResolver();
            Uri uri = Uri.parse("content://com.britevio.helper/int/" + key);
            sBack = resolver.getType(uri);
            if (sBack != null && !sBack.equals("null")) {
                // parseInt turns "12" into 12. Text that is not an integer throws
                // NumberFormatException to the caller instead of falling back to defValue.
                return Integer.parseInt(sBack);
            } else {
                return defValue;
            }
        } else {
            return prefs.getInt(key, defValue);
        }

    }

    public static float getFloat(String key, float defValue) {
        SharedPreferences prefs = getPreferences(key);
        if (prefs == null) {
            String sBack = null;
            ContentResolver resolver = appContext.getContentResolver();
            Uri uri = Uri.parse("content://com.britevio.helper/float/" + key);
            sBack = resolver.getType(uri);
            if (sBack != null && !sBack.equals("null")) {
                // parseFloat turns "1.5" into 1.5f. Non-numeric text throws NumberFormatException.
                return Float.parseFloat(sBack);
            } else {
                return defValue;
            }
        } else {
            return prefs.getFloat(key, defValue);
        }

    }

    public static boolean getBoolean(String key, boolean defValue) {
        SharedPreferences prefs = getPreferences(key);
        if (prefs == null) {
            String sBack = null;
            ContentResolver resolver = appContext.getContentResolver();
            Uri uri = Uri.parse("content://com.britevio.helper/boolean/" + key);
            sBack = resolver.getType(uri);
            if (sBack != null && !sBack.equals("null")) {
                // parseBoolean is true only for "true" in any letter case. Any other non-null
                // text, "1" for example, returns false rather than defValue.
                return Boolean.parseBoolean(sBack);
            } else {
                return defValue;
            }
        } else {
            return prefs.getBoolean(key, defValue);
        }

    }

    public static long getLong(String key, long defValue) {
        SharedPreferences prefs = getPreferences(key);
        if (prefs == null) {
            String sBack = null;
            ContentResolver resolver = appContext.getContentResolver();
            Uri uri = Uri.parse("content://com.britevio.helper/long/" + key);
            sBack = resolver.getType(uri);
            if (sBack != null && !sBack.equals("null")) {
                // parseLong turns "9000000000" into a long. Text outside the long range, or
                // non-numeric text, throws NumberFormatException.
                return Long.parseLong(sBack);
            } else {
                return defValue;
            }
        } else {
            return prefs.getLong(key, defValue);
        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static Set<String> getStringSet(String key, Set<String> defValue) {
        SharedPreferences prefs = getPreferences(key);
        return prefs != null ? prefs.getStringSet(key, defValue) : defValue;
    }

    public static boolean contains(String key) {
        SharedPreferences prefs = getPreferences(key);
        if (prefs == null) {
            boolean bFind = false;
            ContentResolver resolver = appContext.getContentResolver();
            // The provider answers the membership question as "true" or "false" text. No answer,
            // or the text "null", means the key is absent.
            Uri uri = Uri.parse("content://com.britevio.helper/contain/" + key);
            String sBack = resolver.getType(uri);
            if (sBack != null && !sBack.equals("null")) {
                bFind = Boolean.parseBoolean(sBack);
            }
            return bFind;
        } else {
            return prefs.contains(key);
        }


    }

    public static void remove(String key) {
        SharedPreferences prefs = getPreferences(key);
        if (prefs == null) {
            ContentResolver resolver = appContext.getContentResolver();
            Uri uri = Uri.parse("content://com.britevio.helper/long/" + key);
            // Asks the provider to delete the key. The return value, which is the provider's count
            // of deleted rows, is ignored.
            resolver.delete(uri, null, null);
        } else {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.remove(key);
            prefsEditor.commit();
        }

    }

    public static void clear() {
        SharedPreferences prefs = getPreferences(null);
        if (prefs == null) {
            ContentResolver resolver = appContext.getContentResolver();
            Uri uri = Uri.parse("content://com.britevio.helper/clean");
            // The request is sent through getType only for its effect on the provider, and its
            // result is discarded.
            resolver.getType(uri);
        } else {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.clear();
            prefsEditor.commit();
        }
    }

}
