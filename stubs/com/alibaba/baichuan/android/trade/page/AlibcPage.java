// Stand-in for the Alibaba trade SDK: the page to open; the stand-in opens nothing, so the url is
// not kept.
package com.alibaba.baichuan.android.trade.page;

public class AlibcPage {

    public AlibcPage(String url) {
    }
}
