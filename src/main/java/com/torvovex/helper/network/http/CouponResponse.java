/*
 * Parsed by JsonResponseParser into a list of CouponModel in data, with an int total beside the
 * inherited state and msg.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonResponse;
import com.torvovex.helper.network.data.CouponModel;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class CouponResponse extends CommonResponse {
    private int total;
    private List<CouponModel> data;

    public int getTotal() {
        return total;
    }

    public List<CouponModel> getData() {
        return data;
    }
}
