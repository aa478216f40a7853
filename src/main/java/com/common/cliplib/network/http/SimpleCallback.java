/*
 * Gives every xUtils CommonCallback method an empty body, so a subclass overrides only the
 * callbacks it needs.
 */
package com.common.cliplib.network.http;

import org.xutils.common.Callback;

public class SimpleCallback<T> implements Callback.CommonCallback<T> {

    @Override
    public void onSuccess(T result) {
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
    }

    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
