/*
 * Posts to ajax.php the run's fields, an optional key and touches, and the caller's extra fields.
 * On a non-error answer it stores three things in the shared GT3Geetest for later steps, such as
 * ValidateRequest in mode "one": the result, the resource found under that result's name, and
 * validate.
 */
package com.geetest.sdk;

import android.content.Context;

import com.geetest.sdk.Bind.GT3Geetest;

import org.json.JSONObject;

import java.util.Map;

/**
 * ajax.php on the api server that get.php named: POST of the run's ids, the caller's key, the
 * recorded touches and the user's extra fields. Keeps data.result (the captcha type, or "success"
 * when no captcha is needed, or "forbidden"), the type's resource (data[result]) and
 * data.validate in the run.
 */
public class RegisterMapRequest extends GeetestRequest<JSONObject> {
    private final String key;
    private final String touches;
    private final Map<String, String> params;

    private RegisterMapRequest(String key, String touches, GT3Geetest gt3, Map<String, String> params) {
        super(gt3);
        this.key = key;
        this.touches = touches;
        this.params = params;
    }

    public static RegisterMapRequest create(Context context, String key, String touches, GT3Geetest gt3, Map<String, String> params) {
        return new RegisterMapRequest(key, touches, gt3, params);
    }

    @Override
    public JSONObject perform() throws Exception {
        String fields = runFields();
        // key and touches are sent only when non-null; otherwise the form has no field for them at
        // all.
        if (key != null) {
            fields += "&key=" + ParamEncoder.urlEncode(key);
        }
        if (touches != null) {
            fields += "&touch=" + ParamEncoder.urlEncode(touches);
        }
        // An empty api server name falls back to the default in apiUrl.
        JSONObject answer = geetestAnswer(send(apiUrl(gt3.getApi_server(), "ajax.php"), form(fields, params)));
        if (answer != null) {
            // A missing data object or result throws JSONException before anything is stored, and
            // GeetestTask reports it as code 0.
            JSONObject data = answer.getJSONObject("data");
            String result = data.getString("result");
            gt3.setResult(result);
            // The resource is looked up under the result's own name: result "success" reads
            // data.success, and optString gives "" when that key is absent.
            gt3.setSlide(data.optString(result));
            gt3.setValidate(data.optString("validate"));
        }
        return answer;
    }
}
