/*
 * Immutable holder for one run: every field is final and set once by the constructor, and only
 * getters read it.
 */
package com.geetest.sdk;

/**
 * What the bind-mode dialog needs to load the captcha page: the ids of this run, the servers from
 * get.php, the captcha type with its resource (ajax.php) and the page's height as a percentage of
 * its width (gettype.php).
 */
public class GtCaptchaData {
    private final String gtId;
    private final String challenge;
    private final String apiServer;
    /**
     * Kept as the single string get.php gave; nothing here splits it into separate servers.
     */
    private final String staticServers;
    private final String captchaType;
    /**
     * The resource that ajax.php gave for the captcha type.
     */
    private final String captchaKey;
    /**
     * Height of the captcha page as a percentage of its width, from gettype.php: 50 means a page
     * half as tall as it is wide.
     */
    private final int widthPercent;

    public GtCaptchaData(String gtId, String challenge, String apiServer, String staticServers,
                         String captchaType, String captchaKey, int widthPercent) {
        this.gtId = gtId;
        this.challenge = challenge;
        this.apiServer = apiServer;
        this.staticServers = staticServers;
        this.captchaType = captchaType;
        this.captchaKey = captchaKey;
        this.widthPercent = widthPercent;
    }

    public String getGtId() {
        return gtId;
    }

    public String getChallenge() {
        return challenge;
    }

    public String getApiServer() {
        return apiServer;
    }

    public String getStaticServers() {
        return staticServers;
    }

    public String getCaptchaType() {
        return captchaType;
    }

    public String getCaptchaKey() {
        return captchaKey;
    }

    public int getWidthPercent() {
        return widthPercent;
    }
}
