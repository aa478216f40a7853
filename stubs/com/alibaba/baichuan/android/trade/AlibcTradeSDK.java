// Stand-in for the Alibaba trade SDK: nothing was started, so there is nothing to destroy.
package com.alibaba.baichuan.android.trade;

public class AlibcTradeSDK {

    public static void destory() {
    }
}
