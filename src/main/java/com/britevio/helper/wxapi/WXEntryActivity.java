/*
 * Activity class with no body of its own, inheriting everything from WXCallbackActivity.
 */
package com.britevio.helper.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
