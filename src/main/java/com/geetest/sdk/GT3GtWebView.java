/*
 * Shows the captcha page in a WebView and turns every way its load can fail into one gtCallReady
 * call with an error code. loadUrl arms a main-thread timer that fails with "204" unless
 * onPageFinished cancels it first. The client installed by initSettings reports main-frame errors
 * and SSL errors through the same fail path, which also disarms the timer and clears loading.
 * setTimeout, loadUrl, destroy and fail share the loading flag and the single timeoutCheck
 * runnable. initSettings must run before loadUrl: without its client nothing cancels the timer, so
 * even a page that loads ends with "204".
 */
package com.geetest.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view that shows the captcha page. Its listener hears touches (down, up) and load
 * failures: "204" when the page has not loaded within the timeout, "204_1" for a load error,
 * "204_2" for an SSL error.
 */
public class GT3GtWebView extends WebView {
    /**
     * Bound to the main looper, so timeoutCheck, and with it a "204" failure, runs on the UI
     * thread whatever thread armed it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GtWebViewListener listener;
    /**
     * Milliseconds; 10000 until setTimeout changes it.
     */
    private int timeout = 10000;
    /**
     * True from loadUrl until the page finishes, fails or the view is destroyed; setTimeout
     * re-arms the timer only while it is true.
     */
    private boolean loading;
    private final Runnable timeoutCheck = new Runnable() {
        @Override
        public void run() {
            fail("204");
        }
    };

    public interface GtWebViewListener {
        /** A touch went down. */
        void onPrepared();

        /** A touch went up or was cancelled. */
        void onFail();

        /** The page failed to load: error code, and false (the page is not ready). */
        void gtCallReady(String errorCode, Boolean ready);
    }

    public GT3GtWebView(Context context) {
        super(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loading = false;
                // Removing the pending check is what keeps a page that finished from being
                // reported as "204" later.
                handler.removeCallbacks(timeoutCheck);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors of images, scripts and other subresources are ignored; only a failure of
                // the page itself counts.
                if (request.isForMainFrame()) {
                    fail("204_1");
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler sslHandler, SslError error) {
                // Cancelling refuses the certificate, so the page is not loaded over that
                // connection.
                sslHandler.cancel();
                fail("204_2");
            }
        });
    }

    public void setGtWebViewListener(GtWebViewListener listener) {
        this.listener = listener;
    }

    /** Time in ms the page may take to load; applies to the load in progress too. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
        if (loading) {
            // The wait restarts in full: setTimeout(5000) three seconds into a load fires about
            // eight seconds after loadUrl, not five.
            handler.removeCallbacks(timeoutCheck);
            handler.postDelayed(timeoutCheck, timeout);
        }
    }

    @Override
    public void loadUrl(String url) {
        loading = true;
        // Dropping a check left by an earlier load keeps it from failing this one early.
        handler.removeCallbacks(timeoutCheck);
        handler.postDelayed(timeoutCheck, timeout);
        super.loadUrl(url);
    }

    @Override
    public void destroy() {
        loading = false;
        handler.removeCallbacks(timeoutCheck);
        super.destroy();
    }

    private void fail(String code) {
        // Clearing the flag and the timer first means no timeout can follow an error already
        // reported for the same load.
        loading = false;
        handler.removeCallbacks(timeoutCheck);
        if (listener != null) {
            listener.gtCallReady(code, false);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null) {
            // Only down, up and cancel reach the listener; moves and other actions don't, and
            // every event still goes on to the WebView.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                listener.onPrepared();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                listener.onFail();
            }
        }
        return super.onTouchEvent(event);
    }
}
