/*
 * Read-only holder for one item of RedCodeResponse's data: code and cmd strings, a user id, a
 * minimum click total, and the weixinNumber and weixinName strings, with toString printing every
 * field.
 */
package com.common.cliplib.network.data;

public class RedCode {
    private String code;
    private String cmd;
    private String userid;
    private int minclicktotal;
    private String weixinNumber;
    private String weixinName;

    public String getCode() {
        return code;
    }

    public String getCmd() {
        return cmd;
    }

    public String getUserid() {
        return userid;
    }

    public int getMinclicktotal() {
        return minclicktotal;
    }

    public String getWeixinNumber() {
        return weixinNumber;
    }

    public String getWeixinName() {
        return weixinName;
    }

    @Override
    public String toString() {
        return "RedCode{code=" + code + ", cmd=" + cmd + ", userid=" + userid + ", minclicktotal=" + minclicktotal
                + ", weixinNumber=" + weixinNumber + ", weixinName=" + weixinName + "}";
    }
}
