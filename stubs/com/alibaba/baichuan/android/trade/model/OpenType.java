// Stand-in for the Alibaba trade SDK: the way a page opens (only the one the app uses).
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    H5
}
