/*
 * Coupon list query built from keyword, channel, cat and page, set through setters before sending.
 */
package com.torvovex.helper.network.http;

import org.xutils.http.RequestParams;

/**
 * xUtils sends the declared fields as request parameters.
 */
public class CouponParams extends RequestParams {
    private String keyword;
    private String channel;
    /**
     * cat and page are ints, so they are always sent, as 0 when unset, and always counted in a
     * SignUtils sign.
     */
    private int cat;
    private int page;

    public CouponParams(String uri) {
        super(uri);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setCat(int cat) {
        this.cat = cat;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
