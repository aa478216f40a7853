/*
 * Holds two public string key constants named for copy options.
 */
package com.torvovex.helper.widget;

public class CopyKeys {

    public static final String COPY_OPEN =  "copy_open";

    public static final String COPY_AUTO_OPEN =  "copy_auto_open";

}
