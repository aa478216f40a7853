/*
 * Holds three public string key constants named for notify and show options.
 */
package com.torvovex.helper.widget;

public class NotifyKeys {

    public static final String NOTIFY_OPEN = "notify_open";

    public static final String SHOW_FLOAT_OPEN = "show_float_open";

    public static final String SHOW_RUNNING_OPEN = "show_running_open";

}
