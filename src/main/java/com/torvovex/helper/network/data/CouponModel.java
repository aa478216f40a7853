/*
 * One coupon from CouponResponse, all strings: CouponAdapter shows title, pic, price and coupon,
 * and opens url on a tap.
 */
package com.torvovex.helper.network.data;

public class CouponModel {
    private String title;
    private String pic;
    private String price;
    private String coupon;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getPrice() {
        return price;
    }

    public String getCoupon() {
        return coupon;
    }

    public String getUrl() {
        return url;
    }
}
