/*
 * Holds three public string key constants for named switch options.
 */
package com.torvovex.helper.widget;

public class SwitchKeys {
    public static final String XPOSED_OPEN = "xposed_open";

    public static final String AUTO_OPEN =  "auto_open";

    public static final String ACCESS_OPEN =  "access_open";
}
