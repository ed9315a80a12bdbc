/*
 * Posts the three geetest_ fields plus the caller's extra fields to the run's validate address and
 * returns the response body as text. A page result, when given, is sent as it is. Otherwise the
 * fields are built from the run's challenge together with either its stored validate or md5 of the
 * challenge.
 */
package com.geetest.sdk;

import android.content.Context;

import com.geetest.sdk.Bind.GT3Geetest;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * API2 on the app server: POST of geetest_challenge, geetest_validate and geetest_seccode plus the
 * caller's fields; answers the server's text. The values come from the page's result JSON (mode
 * "app"), from ajax.php's validate (mode "one", no captcha needed) or, when Geetest is down
 * (mode "downTime"), from md5(challenge).
 */
public class ValidateRequest extends GeetestRequest<String> {
    private final String pageResult;
    private final String mode;
    private final Map<String, String> params;

    private ValidateRequest(String pageResult, String mode, Map<String, String> params, GT3Geetest gt3) {
        super(gt3);
        this.pageResult = pageResult;
        this.mode = mode;
        this.params = params;
    }

    public static ValidateRequest create(Context context, String pageResult, String mode, Map<String, String> params, GT3Geetest gt3) {
        return new ValidateRequest(pageResult, mode, params, gt3);
    }

    @Override
    public String perform() throws Exception {
        JSONObject result;
        // A non-null page result wins over mode, and every one of its keys is sent, not only the
        // three geetest_ ones.
        if (pageResult != null) {
            result = new JSONObject(pageResult);
        } else {
            // Only mode "one" takes the stored validate; any other mode, not just "downTime",
            // hashes the challenge.
            String validate = "one".equals(mode) ? gt3.getValidate() : CaptchaManager.md5(gt3.getChallenge());
            result = new JSONObject();
            result.put("geetest_challenge", gt3.getChallenge());
            result.put("geetest_validate", validate);
            // The seccode is the validate with "|jordan" appended, which url-encodes as
            // "%7Cjordan".
            result.put("geetest_seccode", validate + "|jordan");
        }
        StringBuilder fields = new StringBuilder();
        for (Iterator<String> it = result.keys(); it.hasNext(); ) {
            String name = it.next();
            // Field order follows JSONObject's key iteration, which is not guaranteed to match
            // insertion order.
            fields.append(fields.length() == 0 ? "" : "&").append(ParamEncoder.urlEncode(name)).append('=')
                    .append(ParamEncoder.urlEncode(result.optString(name)));
        }
        return send(gt3.getValidateURL(), form(fields.toString(), params));
    }
}
