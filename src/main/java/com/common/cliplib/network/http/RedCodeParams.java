/*
 * Collects request fields through setters; SignUtils.fillCommonParams reads subclass fields by
 * reflection, so on a signed request it must run after the last setter.
 */
package com.common.cliplib.network.http;

import org.xutils.http.RequestParams;

/**
 * xUtils 发送时把这些字段作为参数，null 的不发送
 */
public class RedCodeParams extends RequestParams {
    /**
     * timestamp and codetype are primitives, so they are never null and are always sent, as 0 when
     * not set.
     */
    private long timestamp;
    private String imei;
    private String weixinnumber;
    private int codetype;
    private String mac;
    private String version;

    public RedCodeParams(String uri) {
        super(uri);
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setWeixinnumber(String weixinnumber) {
        this.weixinnumber = weixinnumber;
    }

    public void setCodetype(int codetype) {
        this.codetype = codetype;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
