/*
 * Response carrying one RedCode in data beside the inherited state and msg; xUtils builds it
 * through JsonResponseParser.
 */
package com.common.cliplib.network.http;

import com.common.cliplib.network.data.RedCode;
import com.torvovex.helper.network.http.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class RedCodeResponse extends CommonResponse {
    private RedCode data;

    public RedCode getData() {
        return data;
    }
}
