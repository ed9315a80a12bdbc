/*
 * Provides five static entry points, each of which creates a new GeetestTask, runs it with a
 * request object built from its arguments and with the callback wrapped by CallbackWrapper.wrap,
 * and returns that task. They differ only in the request class and the arguments it takes, and
 * they keep no state between calls.
 */
package com.geetest.sdk;

import android.content.Context;

import com.geetest.sdk.Bind.GT3Geetest;

import java.util.Map;

public class GeetestFactory {
    /**
     * Each call gets its own task, so requests made one after another never share a task; the
     * returned task has already been started.
     */
    public static GeetestTask startRegister(Context context, String url, GT3Geetest gt3Config, GeetestCallback callback) {
        GeetestTask geetestAyscTask = GeetestTask.create();
        geetestAyscTask.execute(RegisterRequest.create(context, url, gt3Config), CallbackWrapper.wrap(callback));
        return geetestAyscTask;
    }

    /**
     * Takes challenge and validate plus a parameter map, unlike startValidate, which takes gt,
     * challenge and a business map in a different argument order.
     */
    public static GeetestTask startValidateWithMap(Context context, String challenge, String validate, GT3Geetest gt3Config, Map<String, String> params, GeetestCallback callback) {
        GeetestTask geetestAyscTask = GeetestTask.create();
        geetestAyscTask.execute(RegisterMapRequest.create(context, challenge, validate, gt3Config, params), CallbackWrapper.wrap(callback));
        return geetestAyscTask;
    }

    public static GeetestTask startValidate(Context context, String gt, String challenge, Map<String, String> businessParams, GT3Geetest gt3Config, GeetestCallback callback) {
        GeetestTask geetestAyscTask = GeetestTask.create();
        geetestAyscTask.execute(ValidateRequest.create(context, gt, challenge, businessParams, gt3Config), CallbackWrapper.wrap(callback));
        return geetestAyscTask;
    }

    public static GeetestTask startLoad(Context context, String url, GT3Geetest gt3Config, GeetestCallback callback) {
        GeetestTask geetestAyscTask = GeetestTask.create();
        geetestAyscTask.execute(LoadRequest.create(context, url, gt3Config), CallbackWrapper.wrap(callback));
        return geetestAyscTask;
    }

    public static GeetestTask startCheck(Context context, String url, GT3Geetest gt3Config, GeetestCallback callback) {
        GeetestTask geetestAyscTask = GeetestTask.create();
        geetestAyscTask.execute(CheckRequest.create(context, url, gt3Config), CallbackWrapper.wrap(callback));
        return geetestAyscTask;
    }
}
