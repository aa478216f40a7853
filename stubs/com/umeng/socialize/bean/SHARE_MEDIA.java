// Stand-in for the UMeng share SDK: the share platforms, each with its name on the board and the
// package of the app that receives the picture.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("微信好友", "com.tencent.mm"),
    WEIXIN_CIRCLE("朋友圈", "com.tencent.mm"),
    QQ("QQ", "com.tencent.mobileqq"),
    QZONE("QQ空间", "com.tencent.mobileqq");

    private final String showName;
    private final String packageName;

    SHARE_MEDIA(String showName, String packageName) {
        this.showName = showName;
        this.packageName = packageName;
    }

    public String getShowName() {
        return showName;
    }

    public String getPackageName() {
        return packageName;
    }
}
