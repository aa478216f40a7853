/*
 * Exposes ConfigPrefs to other processes through URI paths shaped /type/key. getType serves as the
 * read call, and insert or update as the write call. Splitting a path like /int/count on the
 * separator yields an empty first element, so segments[1] is the type and segments[2] is the key.
 */
package com.torvovex.helper.utils;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;

public class ContentProvider extends android.content.ContentProvider {

    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);


    @Override
    public boolean onCreate() {
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] segments = uri.getPath().split(HelperConstants.PATH_SEPARATOR);
        String type = segments[1];
        String key = segments[2];
        return null;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        String resultString;
        String[] segments = uri.getPath().split(HelperConstants.PATH_SEPARATOR);
        String type = segments[1];
        // The clean path needs no key segment; it empties all preferences and returns an empty
        // string.
        if (type.equals(HelperConstants.ACTION_CLEAN)) {
            ConfigPrefs.clear();
            resultString = "" ;
        } else {
            // Paths other than clean must carry a key segment, or indexing past the array throws.
            String key = segments[2];
            // contain returns "true" or "false"; any other type segment is passed to
            // ConfigPrefs.getValueAsText and the result is turned into text.
            if (type.equals(HelperConstants.ACTION_CONTAIN)) {
                resultString = "" + (ConfigPrefs.contains(key));
            } else {
                resultString = "" + (ConfigPrefs.getValueAsText(key, type));
            }
        }
        return resultString;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] segments = uri.getPath().split(HelperConstants.PATH_SEPARATOR);
        String type = segments[1];
        String key = segments[2];
        // Only the "value" entry is read; the type segment is not used, and a missing or null
        // value leaves prefs unchanged.
        Object value = values.get(HelperConstants.KEY_VALUE);
        if (value != null) {
            ConfigPrefs.putValue(key,value);
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] segments = uri.getPath().split(HelperConstants.PATH_SEPARATOR);
        String type = segments[1];
        String key = segments[2];
        // Removes the key if present; 0 is returned whether or not anything was removed.
        if (ConfigPrefs.contains(key)) {
            ConfigPrefs.remove(key);
        }
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Update is handled exactly like insert.
        insert(uri, values);
        return 0;
    }
}
