/*
 * Holds fixed link strings: an app-scheme URI that wraps a percent-encoded web address in its url
 * parameter, an HTML anchor for rendering as a clickable label, and four article web links.
 */
package com.torvovex.helper.utils;

public class ShareLinks {
    public static final String QQ_SCAN_URL = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DYOUR_QQ_GROUP_KEY";
    /**
     * Contains markup, so it shows as a link only through HTML rendering, not plain text display.
     */
    public static final String COOLAPK_LINK_HTML = "<a href='http://www.coolapk.com/apk/com.torvovex.helper'>@酷安</a>";

    /**
     * The article links differ only in their mid, sn and chksm query values, and each must be kept
     * as a whole unchanged string.
     */
    public static final String WECHAT_ARTICLE_1 = "http://mp.weixin.qq.com/s?__biz=YOUR_BIZ_ID&mid=100000165&idx=1&sn=e5073858cdc363c6be4b9bc709a33e31&chksm=6b0131de5c76b8c8f93bcc85020489d60dd9adced6b67fa9ba2786d3bd4ec92f17ab588296e0#rd";
    public static final String WECHAT_ARTICLE_2 = "http://mp.weixin.qq.com/s?__biz=YOUR_BIZ_ID&mid=100000168&idx=1&sn=2d9a77acef4214077c7841d1c3f5f49a&chksm=6b0131d35c76b8c5f1629934f08e351f1fdc2076011bfeaa3da035d279f0c1f7d125ef930146#rd";
    public static final String WECHAT_ARTICLE_3 = "http://mp.weixin.qq.com/s?__biz=YOUR_BIZ_ID&mid=100000170&idx=1&sn=876256d9081a3a99fbe1e8ed8f0588eb&chksm=6b0131d15c76b8c79077dc35e67a973e80428350f9d572585b0d338e35be1db10415057b1cae#rd";
    public static final String WECHAT_ARTICLE_4 = "http://mp.weixin.qq.com/s?__biz=YOUR_BIZ_ID&mid=100000173&idx=1&sn=05de951bc2e61c4587613b4e9b34f8c1&chksm=6b0131d65c76b8c0412851f79988f8e936cdbc1b97534f4b487cb789dbbb1399d02c17b7e06a#rd";
}
