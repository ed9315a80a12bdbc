/*
 * Wraps a callback so that onResult, from whatever thread calls it, posts the call to the main
 * looper's shared Handler. With a null callback, results are dropped.
 */
package com.geetest.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands a task's result to the wrapped callback on the main thread.
 */
public class CallbackWrapper<T> implements GeetestCallback<T> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final GeetestCallback<T> callback;

    private CallbackWrapper(GeetestCallback<T> callback) {
        this.callback = callback;
    }

    public static <T> CallbackWrapper<T> wrap(GeetestCallback<T> callback) {
        return new CallbackWrapper<T>(callback);
    }

    @Override
    public void onResult(final int code, final String message, final T result) {
        if (callback == null) {
            return;
        }
        // The parameters are final so the posted Runnable can read them after this method returns.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(code, message, result);
            }
        });
    }
}
