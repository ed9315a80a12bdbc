/*
 * Fetches gettype.php for the run's gt with a GET and passes the answer through geetestAnswer, so
 * an "error" status gives null.
 */
package com.geetest.sdk;

import android.content.Context;

import com.geetest.sdk.Bind.GT3Geetest;

import org.json.JSONObject;

/**
 * gettype.php: GET; its data.aspect_radio maps each captcha type to its height in percent of the
 * width.
 */
public class LoadRequest extends GeetestRequest<JSONObject> {
    private final String url;

    private LoadRequest(String url, GT3Geetest gt3) {
        super(gt3);
        this.url = url;
    }

    /**
     * The context is not used; only the url and gt3 are kept.
     */
    public static LoadRequest create(Context context, String url, GT3Geetest gt3) {
        return new LoadRequest(url, gt3);
    }

    /** The gettype.php address for a run. */
    public static String url(GT3Geetest gt3) {
        // gt comes from the GeetestBean and lang from the run, and both are appended without
        // url-encoding.
        return apiUrl(null, "gettype.php") + "?gt=" + gt3.getGeetestbean().getGt() + "&client_type=android&lang=" + gt3.getLang();
    }

    @Override
    public JSONObject perform() throws Exception {
        return geetestAnswer(send(url, null));
    }
}
