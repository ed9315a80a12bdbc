/*
 * Holds the gt, challenge and extra strings as public fields; only gt has a getter, and all three
 * have setters.
 */
package com.geetest.sdk;

public class ParamBean {
    public String gt;
    public String challenge;
    public String extra;

    public String getGt() {
        return gt;
    }

    public void setGt(String gt) {
        this.gt = gt;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
