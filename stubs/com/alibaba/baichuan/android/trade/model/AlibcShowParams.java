// Stand-in for the Alibaba trade SDK: how a page would open; the stand-in opens nothing, so the
// values are not kept.
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {

    public AlibcShowParams(OpenType openType, boolean isClose) {
    }

    public void setClientType(String clientType) {
    }
}
