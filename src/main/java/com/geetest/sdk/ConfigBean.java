/*
 * Holds two timeout values, 15000 and 10000 by default; GeetestDialog passes timeout to its web
 * view's setTimeout and sends webviewTimeout to the page as the timeout query parameter.
 */
package com.geetest.sdk;

public class ConfigBean {
    public int timeout = 15000;
    public int webviewTimeout = 10000;

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getWebviewTimeout() {
        return webviewTimeout;
    }

    public void setWebviewTimeout(int webviewTimeout) {
        this.webviewTimeout = webviewTimeout;
    }

    @Override
    public String toString() {
        return "ConfigBean{" +
                "timeout=" + timeout +
                ", webviewTimeout=" + webviewTimeout +
                '}';
    }
}
