/*
 * Defines the content URI pieces and type names that ContentProvider uses, and the broadcast
 * action strings that ActionReciver dispatches on.
 */
package com.torvovex.helper.utils;

public class HelperConstants {
    public static final String SCHEME_CONTENT = "content://";
    public static final String AUTHORITY = "com.britevio.helper";
    public static final String PATH_SEPARATOR = "/";
    /**
     * The base URI is the scheme plus the authority; provider paths are appended as separator,
     * type, separator, key.
     */
    public static final String CONTENT_BASE_URI = SCHEME_CONTENT + AUTHORITY;
    /**
     * Type segment names; any segment other than contain or clean is forwarded to
     * ConfigPrefs.getValueAsText as the type.
     */
    public static final String TYPE_STRING = "string";
    public static final String TYPE_INT = "int";
    public static final String TYPE_LONG = "long";
    public static final String TYPE_FLOAT = "float";
    public static final String TYPE_BOOLEAN = "boolean";
    public static final String ACTION_CONTAIN = "contain";
    public static final String ACTION_CLEAN = "clean";
    public static final String DEFAULT_VALUE = "default";
    /**
     * Key under which ContentProvider.insert reads the value from ContentValues.
     */
    public static final String KEY_VALUE = "value";
    public static final String NULL_VALUE = "null";


    /**
     * Actions handled in ActionReciver.onReceive; an unrecognised action only collapses the status
     * bar.
     */
    public static final String ACTION_NOTIFY_RUN = "com.britevio.helper.brocast.helper.NOTIFY_RUN";
    public static final String ACTION_ACCESS_OPEN = "com.britevio.helper.brocast.helper.ACCESS_OPEN";
    public static final String ACTION_CLIP_OPEN = "com.britevio.helper.brocast.helper.CLIP_OPEN";
    public static final String ACTION_FLOAT_OPEN = "com.britevio.helper.brocast.helper.FLOAT_OPEN";
    public static final String ACTION_NOTIFY_CANCEL = "com.britevio.helper.brocast.helper.NOTIFY_CANCEL";
    public static final String ACTION_SHOW_FLOAT_OPEN = "com.britevio.helper.brocast.helper.SHOW_FLOAT_OPEN";
    public static final String ACTION_SHOW_FLOAT_CLOSE = "com.britevio.helper.brocast.helper.SHOW_FLOAT_CLOSE";
}
