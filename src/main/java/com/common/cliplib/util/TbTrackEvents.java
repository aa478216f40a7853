/*
 * Holds string constants naming tracking events for text requests, URL requests and coupon list
 * download and push results; each value is its constant's name in lower case with a tb_ prefix.
 */
package com.common.cliplib.util;

/**
 * 统计事件名称
 */
public class TbTrackEvents {

    public static final String TEXT_REQUEST = "tb_text_request";
    public static final String TEXT_REQUEST_SUCCEED = "tb_text_request_succeed";
    public static final String TEXT_REQUEST_FAIL = "tb_text_request_fail";
    public static final String COUPON_LIST_DL_SUCCEED = "tb_coupon_list_dl_succeed";
    public static final String COUPON_LIST_PUSH_SUCCEED = "tb_coupon_list_push_succeed";
    public static final String URL_REQUEST = "tb_url_request";
    public static final String URL_REQUEST_SUCCEED = "tb_url_request_succeed";
    public static final String URL_REQUEST_FAIL = "tb_url_request_fail";
}
