/*
 * Runs the captcha SDK's bind mode, GT3GeetestUtilsBind, against a local BiobridgeServer that
 * serves API1 and API2 and runs a Geetest service on loopback. Each test begins a run through
 * start, then polls with waitFor while advancing the Robolectric main looper, because the HTTP
 * work happens off the main thread. Callbacks land in a Recorder, whose fields the assertions
 * read. The cases cover a pass with no captcha page, a captcha page in the dialog's WebView whose
 * callback goes to API2, and the error codes and local token given when steps fail or the service
 * is gone.
 */
package com.geetest.sdk.Bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.geetest.sdk.CaptchaManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.BiobridgeServer;
import server.GeetestServer;

/**
 * The bind-mode run against the app-server stand-in's API1 and API2 and the Geetest service
 * stand-in (server.GeetestServer) on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class GT3GeetestUtilsBindTest {
    private BiobridgeServer server;
    private String host;
    private Activity activity;

    @Before
    public void setUp() {
        // Each test gets a fresh server. pointAppHere directs the app's traffic to it, and the
        // Geetest host is kept for checking the page URL.
        server = new BiobridgeServer("0.73", "apk".getBytes(StandardCharsets.UTF_8)).start();
        server.pointAppHere();
        host = server.getGeetest().getHost();
        // setup() takes the activity through create, start and resume, so dialogs can be shown on
        // it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.close();
        // The three properties are cleared so that none carries over into the next test.
        System.clearProperty("geetest.scheme");
        System.clearProperty("geetest.api_server");
        System.clearProperty("geetest.static_server");
    }

    @Test
    public void passWithoutCaptchaShowsTheTickAndHandsTheResultToTheApp() throws Exception {
        // With custom set to true, this run ends with a result and no captcha page is loaded.
        Recorder listener = new Recorder(true);

        start(listener, "api/geetest/register");
        waitFor(() -> listener.result != null);

        JSONObject result = new JSONObject(listener.result);
        JSONObject first = listener.first.getJSONObject("data");
        assertEquals(first.getString("challenge"), result.getString("geetest_challenge"));
        // The seccode is the validate value followed by "|jordan", and the Geetest server accepts
        // the whole triple as one it issued.
        assertEquals(result.getString("geetest_validate") + "|jordan", result.getString("geetest_seccode"));
        assertTrue(server.getGeetest().validate(result.getString("geetest_challenge"), result.getString("geetest_validate"),
                result.getString("geetest_seccode")));
        // These three requests are the service's complete log for the run, so no captcha page was
        // fetched.
        assertEquals(List.of("GET gettype.php", "GET get.php", "POST ajax.php"), server.getGeetest().getRequests());
        assertNull(listener.error);
    }

    @Test
    public void captchaPageIsLoadedAndItsResultGoesThroughApi2() throws Exception {
        // With demand slide, the service asks for a slider, so the dialog loads the captcha page.
        server.getGeetest().setDemand("slide");
        Recorder listener = new Recorder(false);

        start(listener, "api/geetest/register");
        // The URL can be read only after the dialog exists and holds a WebView.
        waitFor(() -> dialog().webView != null);

        String challenge = listener.first.getJSONObject("data").getString("challenge");
        String url = shadowOf(dialog().webView).getLastLoadedUrl();
        // The page URL must carry the gt key, the challenge from API1, the language, and the host
        // as both api_server and static_servers.
        assertTrue(url, url.startsWith("http://" + host + "/static/appweb/app3-index.html?&gt=" + GeetestServer.APP_GT
                + "&challenge=" + challenge + "&lang=zh&"));
        assertTrue(url, url.contains("&slide=/static/slide.js&type=slide&api_server=" + host + "&static_servers=" + host + "&"));
        // The page's JavaScript bridge is taken from the WebView under the name JSInterface and
        // called directly.
        Gt3Dialog.JsBridge page = (Gt3Dialog.JsBridge) shadowOf(dialog().webView).getJavascriptInterface("JSInterface");
        page.gtReady();
        assertTrue(listener.ready);
        // A callback with status 0 produces no result.
        page.gtCallBack("0", "{}", "");
        assertNull(listener.result);

        // the page's script can't run here: a result the service never issued goes to API2, which refuses it
        page.gtCallBack("1", "{\"geetest_challenge\":\"" + challenge + "\",\"geetest_validate\":\"v2\",\"geetest_seccode\":\"v2|jordan\"}", "");
        waitFor(() -> listener.api2 != null);

        // API2 answers with status fail, because validate v2 was never issued for this challenge.
        assertEquals("fail", new JSONObject(listener.api2).getJSONObject("data").getString("status"));
        assertTrue(server.getRequests().contains("POST api/geetest/validate"));
    }

    @Test
    public void failedStepsEndTheRunWithTheirCodeAndGeetestDownGivesTheLocalToken() throws Exception {
        // api/geetest/none ends the run with error 205, before any first result is delivered.
        Recorder noApi1 = new Recorder(true);
        start(noApi1, "api/geetest/none");
        waitFor(() -> noApi1.error != null);
        assertEquals("205", noApi1.error);
        assertNull(noApi1.first);

        // When the service's demand is forbidden, the run ends with error 200.
        server.getGeetest().setDemand("forbidden");
        Recorder forbidden = new Recorder(true);
        start(forbidden, "api/geetest/register");
        waitFor(() -> forbidden.error != null);
        assertEquals("200", forbidden.error);

        // With the service closed, API1 answers with success 0. The SDK then builds validate and
        // seccode from CaptchaManager.md5 of the challenge.
        server.getGeetest().close();
        Recorder down = new Recorder(true);
        start(down, "api/geetest/register");
        waitFor(() -> down.result != null);
        String challenge = down.first.getJSONObject("data").getString("challenge");
        assertEquals(0, down.first.getJSONObject("data").getInt("success"));
        JSONObject result = new JSONObject(down.result);
        assertEquals(CaptchaManager.md5(challenge), result.getString("geetest_validate"));
        assertEquals(CaptchaManager.md5(challenge) + "|jordan", result.getString("geetest_seccode"));
    }

    /**
     * Creates a new GT3GeetestUtilsBind for each run and turns dialog touch off. API1 varies per
     * test, while API2 is always api/geetest/validate.
     */
    private void start(Recorder listener, String api1) {
        GT3GeetestUtilsBind utils = new GT3GeetestUtilsBind(activity);
        utils.setDialogTouch(false);
        utils.getGeetest(activity, server.getUrl() + api1, server.getUrl() + "api/geetest/validate", "zh", listener);
    }

    private static Gt3Dialog dialog() {
        // ShadowDialog returns the latest dialog shown, and the cast throws if it isn't a
        // Gt3Dialog.
        return (Gt3Dialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Polls done for up to 10 seconds of real time. Each pass advances the main looper's clock by
     * 50 ms, running posted callbacks, then sleeps 5 ms so background threads can progress.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /**
     * Keeps the last value from each callback. A field stays null or false until its callback has
     * run.
     */
    private static class Recorder extends GT3GeetestBindListener {
        final boolean custom;
        JSONObject first;
        String result;
        String api2;
        String error;
        boolean ready;

        Recorder(boolean custom) {
            this.custom = custom;
        }

        @Override
        public boolean gt3SetIsCustom() {
            return custom;
        }

        @Override
        public void gt3FirstResult(JSONObject json) {
            first = json;
        }

        @Override
        public void gt3DialogReady() {
            ready = true;
        }

        @Override
        public void gt3GetDialogResult(boolean success, String json) {
            result = json;
        }

        @Override
        public void gt3DialogSuccessResult(String answer) {
            api2 = answer;
        }

        @Override
        public void gt3DialogOnError(String code) {
            error = code;
        }
    }
}
