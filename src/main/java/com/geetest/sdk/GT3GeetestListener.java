/*
 * Base class the app extends to follow a run. The component calls these hooks along the run: API1
 * extras and answer, page ready, user info for ajax, then the result by the custom or API2 path,
 * or else an error or close.
 */
package com.geetest.sdk;

import org.json.JSONObject;

import java.util.Map;

/**
 * Callbacks of one verification run. Each does nothing unless overridden. gt3SetIsCustom() true
 * means the app sends the dialog's result to its own server (gt3GetDialogResult(boolean, String))
 * instead of the component's API2 request.
 */
public abstract class GT3GeetestListener {
    /** The run has started (button mode). */
    public void gtOnClick(boolean clicked) {
    }

    /** Extra query parameters for the API1 request, or null. */
    public Map<String, String> gt3CaptchaApi1() {
        // The default is null; GT3GeetestUtilsBind passes whatever this returns to ParamEncoder.
        return null;
    }

    /** The API1 answer, null when it failed. */
    public void gt3FirstResult(JSONObject result) {
    }

    /** The captcha page is showing. */
    public void gt3DialogReady() {
    }

    /** Extra user data sent with the ajax request, or null. */
    public Map<String, String> gt3UserInfo() {
        return null;
    }

    /**
     * Read when a result is ready. If it returns true, the run ends with gt3GetDialogResult(true,
     * json) and API2 is never called.
     */
    public boolean gt3SetIsCustom() {
        return false;
    }

    /** The result (JSON text with geetest_challenge, geetest_validate, geetest_seccode) in custom mode. */
    public void gt3GetDialogResult(boolean success, String result) {
    }

    /** The result before the component sends it to API2. */
    public void gt3GetDialogResult(String result) {
    }

    /** Extra form fields for the API2 request, or null. */
    public Map<String, String> gt3SecondResult() {
        return null;
    }

    /** The API2 answer. */
    public void gt3DialogSuccessResult(String result) {
    }

    /** The run failed with this error code. */
    public void gt3DialogOnError(String error) {
    }

    /** The dialog was closed: 1 by the page, 2 by a touch outside, 3 by the back key. */
    public void gt3CloseDialog(int type) {
    }
}
