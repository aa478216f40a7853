/*
 * Supplies xUtils request-building hooks that use the request annotation's host value as the whole
 * URI and leave parameters, signing, cache key and socket factory unset.
 */
package com.torvovex.helper.network.http;

import javax.net.ssl.SSLSocketFactory;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;
import org.xutils.http.app.ParamsBuilder;

public class GetParamsBuilder implements ParamsBuilder {
    @Override
    public String buildUri(RequestParams requestParams, HttpRequest httpRequest) {
        // The host string is returned unchanged, and buildParams adds nothing, so no query
        // parameters are appended here.
        return httpRequest.host();
    }

    @Override
    public String buildCacheKey(RequestParams requestParams, String[] strings) {
        return null;
    }

    @Override
    public void buildParams(RequestParams requestParams) {

    }

    @Override
    public void buildSign(RequestParams requestParams, String[] strings) {

    }

    @Override
    public SSLSocketFactory getSSLSocketFactory() {
        return null;
    }

}
