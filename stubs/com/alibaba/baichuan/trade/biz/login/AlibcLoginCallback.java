// Stand-in for the Alibaba login SDK: the answer of AlibcLogin.showLogin().
package com.alibaba.baichuan.trade.biz.login;

public interface AlibcLoginCallback {

    void onSuccess(int loginResult);

    void onFailure(int code, String msg);
}
