/*
 * GETs the caller's API1 address as given and returns whatever check2Server makes of the parsed
 * JSON; no geetestAnswer status check applies.
 */
package com.geetest.sdk;

import android.content.Context;

import com.geetest.sdk.Bind.GT3Geetest;

import org.json.JSONObject;

/**
 * API1 on the app server: GET, answer with gt, challenge and success (GT3Geetest.check2Server).
 */
public class RegisterRequest extends GeetestRequest<JSONObject> {
    private final String url;

    private RegisterRequest(String url, GT3Geetest gt3) {
        super(gt3);
        this.url = url;
    }

    public static RegisterRequest create(Context context, String url, GT3Geetest gt3) {
        return new RegisterRequest(url, gt3);
    }

    @Override
    public JSONObject perform() throws Exception {
        // A body that is not JSON throws, and the task reports that as code 0.
        return gt3.check2Server(new JSONObject(send(url, null)));
    }
}
