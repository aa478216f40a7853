/*
 * Models a response body whose payload is an Exper; the annotation sends parsing through
 * JsonResponseParser, which fills it using Gson.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonResponse;
import com.torvovex.helper.network.data.Exper;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class ExperResponse extends CommonResponse {
    private Exper data;
    public Exper getData() {
        return data;
    }

    public void setData(Exper data) {
        this.data = data;
    }
}
