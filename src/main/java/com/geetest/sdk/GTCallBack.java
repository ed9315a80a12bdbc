/*
 * A single no-argument callback, with no result or error to pass.
 */
package com.geetest.sdk;

/**
 * Called once the success animation has closed the bind-mode dialog (Bind.Gt3Dialog).
 */
public interface GTCallBack {
    void onCallBack();
}
