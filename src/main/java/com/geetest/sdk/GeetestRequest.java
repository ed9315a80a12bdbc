/*
 * Base of the captcha's HTTP calls. Inside perform, a subclass builds its address and form with
 * apiUrl, runFields and form, sends them with send and, for Geetest answers, checks the reply with
 * geetestAnswer. All requests of one run read their timeout, ids and language from the shared
 * GT3Geetest. They also send the headers its cookie store returns and pass every answer's headers
 * back to that store.
 */
package com.geetest.sdk;

import android.text.TextUtils;

import com.geetest.sdk.Bind.GT3Geetest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One HTTP request of a verification run, performed by a GeetestTask off the main thread. The
 * run's GT3Geetest gives the timeout and keeps the cookies.
 */
public abstract class GeetestRequest<T> {
    protected final GT3Geetest gt3;

    protected GeetestRequest(GT3Geetest gt3) {
        this.gt3 = gt3;
    }

    /**
     * Blocks on the network; in GeetestTask both an exception and a null result reach the callback
     * as code 0.
     */
    public abstract T perform() throws Exception;

    /** Address of a Geetest service page on the given api server (the setting's when empty). */
    protected static String apiUrl(String server, String page) {
        // A server "s" and page "ajax.php" give the scheme, then "://s/ajax.php"; a null or empty
        // server falls back to SdkConfig.apiServer().
        return SdkConfig.scheme() + "://" + (TextUtils.isEmpty(server) ? SdkConfig.apiServer() : server) + "/" + page;
    }

    /** The run's ids and language as query or form fields. */
    protected String runFields() {
        // urlEncode maps null to an empty string, so a missing id or language is sent as an empty
        // value.
        return "gt=" + ParamEncoder.urlEncode(gt3.getGt()) + "&challenge=" + ParamEncoder.urlEncode(gt3.getChallenge())
                + "&client_type=android&lang=" + ParamEncoder.urlEncode(gt3.getLang());
    }

    protected static String form(String fields, Map<String, String> extra) {
        String more = ParamEncoder.encode(extra);
        // ParamEncoder.encode starts its result with '?', which substring(1) drops: fields "gt=a"
        // with extra {x=1} give "gt=a&x=1", and no extras leave the fields unchanged.
        return more.isEmpty() ? fields : fields + "&" + more.substring(1);
    }

    /**
     * A Geetest answer: {"status": "success", "data": {...}}. An "error" status goes to the run's
     * GeetestListener (message, error_code) and gives null.
     */
    protected JSONObject geetestAnswer(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        // Any other status, or none at all, returns the whole object; a body that is not JSON
        // throws JSONException.
        if ("error".equals(json.optString("status"))) {
            gt3.reportError(json.optString("user_error"), json.optString("error_code"));
            return null;
        }
        return json;
    }

    /** GET when form is null, else POST of the url-encoded form. Any status but 200 throws. */
    protected String send(String url, String form) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            URI uri = URI.create(url);
            // The run's one timeout bounds both the connect and each read.
            conn.setConnectTimeout(gt3.getTimeout());
            conn.setReadTimeout(gt3.getTimeout());
            // Headers the store gives for this address are copied onto the request, each list
            // joined with "; "; empty lists are skipped.
            Map<String, List<String>> cookies = gt3.cookies.get(uri, Collections.<String, List<String>>emptyMap());
            for (Map.Entry<String, List<String>> entry : cookies.entrySet()) {
                if (!entry.getValue().isEmpty()) {
                    conn.setRequestProperty(entry.getKey(), TextUtils.join("; ", entry.getValue()));
                }
            }
            if (form != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                // The body is the form's UTF-8 bytes, matching the charset named in Content-Type.
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            // Headers go to the store before the status check, so cookies from a failed answer are
            // kept too.
            gt3.cookies.put(uri, conn.getHeaderFields());
            if (code != HttpURLConnection.HTTP_OK) {
                // Any other code, including other 2xx codes, fails the request with the code and
                // address in the message.
                throw new IOException("HTTP " + code + " from " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at end of stream, which ends the loop; the whole body is buffered
            // before it is decoded as UTF-8.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            // Runs on success and on every exception, so the connection is always released.
            conn.disconnect();
        }
    }
}
