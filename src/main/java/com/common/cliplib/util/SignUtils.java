/*
 * Signs a request in one pass: deviceid and type are added first so the signature covers them,
 * then every parameter is gathered, sorted and hashed, and the hash goes in last as sign.
 */
package com.common.cliplib.util;

import com.torvovex.helper.utils.AppGlobal;

import org.xutils.common.util.KeyValue;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;

/**
 * 每个接口共有的参数：deviceid、type、sign。
 * sign 的规则（服务端按请求参数复算）：取请求里除 sign 外的全部参数，按参数名升序（String.compareTo）
 * 排列，拼成 "k1=v1&k2=v2&..."（值为原文，不做 URL 编码），对其 UTF-8 字节求 MD5，写成 32 位小写十六进制。
 * 参数包括已加入的参数和 RequestParams 子类的字段（xUtils 发送时才把非 transient、非 null 的字段加入），
 * 所以要在所有 setter 之后调用。
 */
public class SignUtils {

    public static void fillCommonParams(RequestParams params, int type) {
        params.addParameter("deviceid", DeviceIdProvider.getInstance(AppGlobal.getContext()).getDeviceId());
        params.addParameter("type", type);
        // TreeMap keeps keys in String.compareTo order; fields are put after added parameters, so
        // a field with the same name overwrites that parameter's value.
        Map<String, String> sorted = new TreeMap<>();
        for (KeyValue kv : params.getStringParams()) {
            sorted.put(kv.key, kv.getValueStr());
        }
        // Stops before RequestParams, so only subclass fields count; for CouponParams that is
        // keyword and channel when set, and cat and page always.
        for (Class<?> cls = params.getClass(); cls != RequestParams.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                if (Modifier.isTransient(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(params);
                    // Null fields are left out, as xUtils leaves them out when sending; an unset
                    // int boxes to 0 and is signed as 0.
                    if (value != null) {
                        sorted.put(field.getName(), value.toString());
                    }
                } catch (IllegalAccessException e) {
                }
            }
        }
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            // Example: deviceid=d, page=1, type=2 joins to deviceid=d&page=1&type=2, with no
            // leading or trailing &.
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        params.addParameter("sign", MD5.md5(builder.toString()));
    }
}
