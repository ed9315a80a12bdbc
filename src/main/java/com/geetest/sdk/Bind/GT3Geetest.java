/*
 * Holds the state of one verification run, which the requests fill in turn and later steps read
 * back. check2Server takes gt, challenge and success from the API1 answer, the setters store what
 * get.php and ajax.php answered, and the getters hand these values to the next steps and to the
 * dialog. Errors go through reportError to the single listener, if one is set. The public
 * CookieManager exists once per run, so every request that uses it shares the service's cookies.
 */
package com.geetest.sdk.Bind;

import com.geetest.sdk.ParamBean;

import org.json.JSONObject;

import java.net.CookieManager;

/**
 * One verification run's settings (API1 and API2 addresses of the app server, language, request
 * timeout) and what the requests learn on the way: gt, challenge and success from API1, the logo
 * flag and servers from get.php, the result, its resource and validate from ajax.php. The
 * requests share its cookies.
 */
public class GT3Geetest {
    private final String captchaURL;
    private final String validateURL;
    private final String lang;
    /**
     * Request timeout in milliseconds. It stays 10000 unless setTimeout is called; the bind mode
     * sets 5000.
     */
    private int timeout = 10000;
    private GeetestListener geetestListener;
    private final ParamBean geetestbean = new ParamBean();
    /**
     * True only when the API1 success field reads as the text "1" or "true". Any other value,
     * including a missing field, leaves it false.
     */
    private boolean success;
    private boolean logo;
    private String apiServer;
    private String staticServers;
    private String result;
    private String slide;
    private String validate;
    public final CookieManager cookies = new CookieManager();

    /**
     * Errors that the Geetest service answers: message and error code.
     */
    public interface GeetestListener {
        void onError(String errorMsg, String errorCode);
    }

    public GT3Geetest(String captchaURL, String validateURL, String lang) {
        this.captchaURL = captchaURL;
        this.validateURL = validateURL;
        this.lang = lang;
    }

    /**
     * Takes gt, challenge and success from an API1 answer: at its top level, or in its "data"
     * object (the app server's envelope). Returns the answer, or null when it holds no gt and
     * challenge.
     */
    public JSONObject check2Server(JSONObject api1) {
        if (api1 == null) {
            return null;
        }
        // An answer with challenge at its top level is read as it is; otherwise the fields are
        // looked up in its data object, e.g. {"data":{"gt":"a","challenge":"b","success":1}},
        // where optString turns 1 into "1".
        JSONObject src = api1.has("challenge") ? api1 : api1.optJSONObject("data");
        // If either field is missing or empty, the answer is rejected before the bean or success
        // is touched, so values from an earlier call remain.
        if (src == null || src.optString("gt").isEmpty() || src.optString("challenge").isEmpty()) {
            return null;
        }
        geetestbean.setGt(src.optString("gt"));
        geetestbean.setChallenge(src.optString("challenge"));
        String flag = src.optString("success");
        success = "1".equals(flag) || "true".equals(flag);
        // The whole answer is returned rather than src, so callers see the envelope unchanged.
        return api1;
    }

    /**
     * The report is dropped when no listener is set.
     */
    public void reportError(String errorMsg, String errorCode) {
        if (geetestListener != null) {
            geetestListener.onError(errorMsg, errorCode);
        }
    }

    public void setGeetestListener(GeetestListener geetestListener) {
        this.geetestListener = geetestListener;
    }

    public String getCaptchaURL() {
        return captchaURL;
    }

    public String getValidateURL() {
        return validateURL;
    }

    public String getLang() {
        return lang;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /** The cookies the Geetest service has set, as text. */
    public String getCookieManager() {
        // Returns the list's toString form, e.g. [] while no cookie is stored.
        return cookies.getCookieStore().getCookies().toString();
    }

    public ParamBean getGeetestbean() {
        return geetestbean;
    }

    public String getGt() {
        return geetestbean.getGt();
    }

    public String getChallenge() {
        return geetestbean.challenge;
    }

    public boolean getSuccess() {
        return success;
    }

    public boolean getlogo() {
        return logo;
    }

    public void setLogo(boolean logo) {
        this.logo = logo;
    }

    public String getApi_server() {
        return apiServer;
    }

    public void setApi_server(String apiServer) {
        this.apiServer = apiServer;
    }

    public String getStatic_servers() {
        return staticServers;
    }

    public void setStatic_servers(String staticServers) {
        this.staticServers = staticServers;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getSlide() {
        return slide;
    }

    public void setSlide(String slide) {
        this.slide = slide;
    }

    public String getValidate() {
        return validate;
    }

    public void setValidate(String validate) {
        this.validate = validate;
    }
}
