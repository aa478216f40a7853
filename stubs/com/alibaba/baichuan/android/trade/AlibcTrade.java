// Stand-in for the Alibaba trade SDK: there is no trade service on these machines, so show()
// opens nothing and answers onFailure at once.
package com.alibaba.baichuan.android.trade;

import android.app.Activity;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.page.AlibcPage;

import java.util.Map;

public class AlibcTrade {

    public static void show(Activity activity, AlibcPage page, AlibcShowParams showParams,
                            Object taokeParams, Map<String, String> trackParams, AlibcTradeCallback callback) {
        callback.onFailure(-1, "交易服务在此不可用");
    }
}
