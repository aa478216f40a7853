/*
 * Manual test screen for the trade SDK. One button opens a fixed coupon URL as an H5 page through
 * the SDK and logs the outcome. Another button shows the SDK login and toasts success or failure.
 * onActivityResult forwards results to the SDK's CallbackContext so the login flow can finish.
 * openTaobaoApp sends the same kind of URL straight to a given app package instead.
 */
package com.torvovex.helper.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.britevio.helper.R;
import com.torvovex.helper.utils.AppLogger;

public class TestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        findViewById(R.id.testBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from the SDK call is printed and swallowed, so a test tap does not
                // crash the screen.
                try {
                    openInTradeSdk("https://uland.taobao.com/coupon/edetail?e=w9ibXgFuqQ8GQASttHIRqUxgiWUrRyduUro7GTm4PiQh4%2FBFCEkLWLp9fZH2mlOoW%2B3dPIK8fLjp7eTnqdXplaBu6otKO9f6DfqEFBOhTczRyVRO4PBW%2Bw59urBGtOg2Vdd7e9stpXg3hD9nuxq%2FZiUzVkkdwsIm&dx=1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.loginBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginTaobao();
            }
        });
    }

    private void openInTradeSdk(String url) {
        AlibcShowParams showParams = new AlibcShowParams(OpenType.H5, false);
        showParams.setClientType("taobao_scheme");
        // Both callbacks only write to the log; neither success nor failure changes the UI.
        AlibcTrade.show(this, new AlibcPage(url), showParams, null, null, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
                AppLogger.info("电商SDK成功 ： "+alibcTradeResult.toString());
            }

            @Override
            public void onFailure(int code, String msg) {
                AppLogger.error("电商SDK出错,错误码=" + code + " / 错误消息=" + msg);
            }
        });
    }


    /**
     * Parses the URL into an intent with URI_INTENT_SCHEME, limits it to one package, and adds
     * FLAG_ACTIVITY_NEW_TASK. If parsing fails or that package cannot handle the intent, the
     * exception is printed and nothing opens.
     */
    public void openTaobaoApp(){
        try {
            String url = "https://uland.taobao.com/coupon/edetail?e=w9ibXgFuqQ8GQASttHIRqUxgiWUrRyduUro7GTm4PiQh4%2FBFCEkLWLp9fZH2mlOoW%2B3dPIK8fLjp7eTnqdXplaBu6otKO9f6DfqEFBOhTczRyVRO4PBW%2Bw59urBGtOg2Vdd7e9stpXg3hD9nuxq%2FZiUzVkkdwsIm&dx=1&ky=AciHpe";

            if (!TextUtils.isEmpty(url)) {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.setPackage("com.taobao.taobao");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }



    /**
     * The login result is shown only as a toast; nothing is stored.
     */
    public void loginTaobao() {
    AlibcLogin.getInstance().showLogin(new AlibcLoginCallback() {

        @Override
        public void onSuccess(int loginResult) {

            //登录成功
            Toast.makeText(TestActivity.this,"登录成功 ",Toast.LENGTH_LONG).show();

        }

        @Override
        public void onFailure(int code, String msg) {

            //登录失败
            Toast.makeText(TestActivity.this,"登录失败 ",Toast.LENGTH_LONG).show();
        }
    });
}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handed to CallbackContext so the SDK can complete a login started from this
        // screen.
        CallbackContext.onActivityResult(requestCode, resultCode, data);
    }
}
