/*
 * Sends the get.php request through its GeetestRequest base and copies the answer's server
 * settings into the run. GT3GeetestUtilsBind later reads them there to configure the captcha page.
 */
package com.geetest.sdk;

import android.content.Context;

import com.geetest.sdk.Bind.GT3Geetest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * get.php: GET with the run's gt and challenge (at url, or the setting's api server when url is
 * null); keeps the answer's data.logo, data.api_server and data.static_servers in the run.
 */
public class CheckRequest extends GeetestRequest<JSONObject> {
    private final String url;

    private CheckRequest(String url, GT3Geetest gt3) {
        super(gt3);
        this.url = url;
    }

    public static CheckRequest create(Context context, String url, GT3Geetest gt3) {
        return new CheckRequest(url, gt3);
    }

    @Override
    public JSONObject perform() throws Exception {
        // A null answer from geetestAnswer is returned as it is, leaving the run's logo and
        // servers unset.
        JSONObject answer = geetestAnswer(send((url == null ? apiUrl(null, "get.php") : url) + "?" + runFields(), null));
        if (answer != null) {
            // A non-null answer without a data object makes getJSONObject throw, so perform fails.
            JSONObject data = answer.getJSONObject("data");
            gt3.setLogo(data.optBoolean("logo"));
            NetworkChecker.setLogo(data.optBoolean("logo"));
            gt3.setApi_server(data.optString("api_server"));
            JSONArray servers = data.optJSONArray("static_servers");
            // For example, ["a","b"] becomes the text [a,b], and a missing array gives [].
            StringBuilder list = new StringBuilder("[");
            for (int i = 0; servers != null && i < servers.length(); i++) {
                list.append(i == 0 ? "" : ",").append(servers.optString(i));
            }
            gt3.setStatic_servers(list.append(']').toString());
        }
        return answer;
    }
}
