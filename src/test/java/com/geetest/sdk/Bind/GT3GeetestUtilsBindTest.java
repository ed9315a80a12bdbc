package com.geetest.sdk.Bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.geetest.sdk.CaptchaManager;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * The bind-mode run against a stand-in of the app server and of the Geetest service on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class GT3GeetestUtilsBindTest {
    private HttpServer server;
    private String host;
    /** path -> answer ("500" answers HTTP 500) */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    /** path -> query and body of the last request */
    private final Map<String, String> received = new ConcurrentHashMap<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            received.put(path, exchange.getRequestURI().getRawQuery() + "|" + body.toString(StandardCharsets.UTF_8));
            String answer = answers.getOrDefault(path, "500");
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders("500".equals(answer) ? 500 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        host = "127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("geetest.scheme", "http");
        System.setProperty("geetest.api_server", host);
        System.setProperty("geetest.static_server", host);
        answers.put("/api1", "{\"data\":{\"gt\":\"g1\",\"challenge\":\"c1\",\"success\":1,\"uuid\":\"u1\"}}");
        answers.put("/gettype.php", "{\"status\":\"success\",\"data\":{\"aspect_radio\":{\"slide\":103}}}");
        answers.put("/get.php", "{\"status\":\"success\",\"data\":{\"logo\":true,\"api_server\":\"" + host
                + "\",\"static_servers\":[\"" + host + "\"]}}");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("geetest.scheme");
        System.clearProperty("geetest.api_server");
        System.clearProperty("geetest.static_server");
    }

    @Test
    public void passWithoutCaptchaShowsTheTickAndHandsTheResultToTheApp() throws Exception {
        answers.put("/ajax.php", "{\"status\":\"success\",\"data\":{\"result\":\"success\",\"validate\":\"v1\"}}");
        Recorder listener = new Recorder(true);

        start(listener);
        waitFor(() -> listener.result != null);

        JSONObject result = new JSONObject(listener.result);
        assertEquals("c1", result.getString("geetest_challenge"));
        assertEquals("v1", result.getString("geetest_validate"));
        assertEquals("v1|jordan", result.getString("geetest_seccode"));
        assertEquals("u1", listener.first.getJSONObject("data").getString("uuid"));
        assertTrue(received.get("/ajax.php"), received.get("/ajax.php").contains("gt=g1&challenge=c1&client_type=android&lang=zh"));
        assertNull(listener.error);
    }

    @Test
    public void captchaPageIsLoadedAndItsResultGoesThroughApi2() throws Exception {
        answers.put("/ajax.php", "{\"status\":\"success\",\"data\":{\"result\":\"slide\",\"slide\":\"/static/slide.js\"}}");
        answers.put("/api2", "{\"status\":\"ok\"}");
        Recorder listener = new Recorder(false);

        start(listener);
        waitFor(() -> dialog().webView != null);

        String url = shadowOf(dialog().webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://" + host + "/static/appweb/app3-index.html?&gt=g1&challenge=c1&lang=zh&"));
        assertTrue(url, url.contains("&slide=/static/slide.js&type=slide&api_server=" + host + "&static_servers=" + host + "&"));
        Gt3Dialog.JsBridge page = (Gt3Dialog.JsBridge) shadowOf(dialog().webView).getJavascriptInterface("JSInterface");
        page.gtReady();
        assertTrue(listener.ready);
        page.gtCallBack("0", "{}", "");
        assertNull(listener.result);

        page.gtCallBack("1", "{\"geetest_challenge\":\"c1\",\"geetest_validate\":\"v2\",\"geetest_seccode\":\"v2|jordan\"}", "");
        waitFor(() -> listener.api2 != null);

        assertEquals("{\"status\":\"ok\"}", listener.api2);
        assertTrue(received.get("/api2"), received.get("/api2").endsWith("|geetest_challenge=c1&geetest_validate=v2&geetest_seccode=v2%7Cjordan"));
    }

    @Test
    public void failedStepsEndTheRunWithTheirCodeAndGeetestDownGivesTheLocalToken() throws Exception {
        answers.put("/api1", "500");
        Recorder noApi1 = new Recorder(true);
        start(noApi1);
        waitFor(() -> noApi1.error != null);
        assertEquals("205", noApi1.error);
        assertNull(noApi1.first);

        answers.put("/api1", "{\"data\":{\"gt\":\"g1\",\"challenge\":\"c1\",\"success\":1}}");
        answers.put("/get.php", "{\"status\":\"error\",\"user_error\":\"bad gt\",\"error_code\":\"error12\"}");
        Recorder refused = new Recorder(true);
        start(refused);
        waitFor(() -> refused.error != null);
        assertEquals("12", refused.error);

        answers.put("/get.php", "{\"status\":\"success\",\"data\":{\"logo\":false}}");
        answers.put("/ajax.php", "{\"status\":\"success\",\"data\":{\"result\":\"forbidden\"}}");
        Recorder forbidden = new Recorder(true);
        start(forbidden);
        waitFor(() -> forbidden.error != null);
        assertEquals("200", forbidden.error);

        answers.put("/api1", "{\"gt\":\"g1\",\"challenge\":\"c9\",\"success\":0}");
        Recorder down = new Recorder(true);
        start(down);
        waitFor(() -> down.result != null);
        JSONObject result = new JSONObject(down.result);
        assertEquals(CaptchaManager.md5("c9"), result.getString("geetest_validate"));
        assertEquals(CaptchaManager.md5("c9") + "|jordan", result.getString("geetest_seccode"));
    }

    private void start(Recorder listener) {
        GT3GeetestUtilsBind utils = new GT3GeetestUtilsBind(activity);
        utils.setDialogTouch(false);
        utils.getGeetest(activity, "http://" + host + "/api1", "http://" + host + "/api2", "zh", listener);
    }

    private static Gt3Dialog dialog() {
        return (Gt3Dialog) ShadowDialog.getLatestDialog();
    }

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
