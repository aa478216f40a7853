// Stand-in for the Alibaba login SDK: there is no login service on these machines, so showLogin()
// answers onFailure at once.
package com.alibaba.baichuan.trade.biz.login;

public class AlibcLogin {

    private static final AlibcLogin INSTANCE = new AlibcLogin();

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    public void showLogin(AlibcLoginCallback callback) {
        callback.onFailure(-1, "登录服务在此不可用");
    }
}
