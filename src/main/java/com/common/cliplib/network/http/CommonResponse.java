/*
 * Base for response bodies, carrying a boolean state flag and a message text.
 */
package com.common.cliplib.network.http;

public class CommonResponse {
    private boolean state;
    private String msg;

    public boolean isState() {
        return state;
    }

    public String getMsg() {
        return msg;
    }
}
