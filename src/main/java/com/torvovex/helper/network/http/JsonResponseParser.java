/*
 * Turns raw response text into the requested class with the app's shared Gson instance, and
 * accepts every response without checks.
 */
package com.torvovex.helper.network.http;

import com.torvovex.helper.utils.AppGlobal;

import java.lang.reflect.Type;

import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

public class JsonResponseParser implements ResponseParser {

    @Override
    public void checkResponse(UriRequest request) throws Throwable {
    }

    @Override
    public Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {
        // resultType is ignored, so generic type arguments are not used when deserializing.
        return AppGlobal.getGson().fromJson(result, resultClass);
    }
}
