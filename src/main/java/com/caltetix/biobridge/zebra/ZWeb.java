/*
 * Builds a WebView inside a FrameLayout container added to a given parent and offers load, show
 * and dismiss. The constructor configures the settings, turns off caching, and installs clients.
 * Their page-start and page-finish callbacks forward the URL to whatever OnWebChangeListener is
 * set at that moment. On a load error the view replaces the page with the contents of errorHtml,
 * which is read when the error happens, so a value set before then takes effect.
 */
package com.caltetix.biobridge.zebra;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class ZWeb {


    public WebView webView;

    public FrameLayout realTextView;
    public Resources res;


    public ZWeb(Context context, FrameLayout ff, WPLayout wLayout) {



        this.context = context;
        res = context.getResources();


        realTextView = new FrameLayout(this.context);
        realTextView.setLayoutParams(wLayout.getWPLayout());
        realTextView.setId(View.generateViewId());
        ff.addView(realTextView);

        webView = new WebView(this.context);
        webView.setLayoutParams(new WPLayout(-1, -1).getWPLayout());

        realTextView.addView(webView);

        WebSettings settings = webView.getSettings();

        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        // LOAD_NO_CACHE makes loads skip the cache, and clearCache(true) below empties any
        // existing cache, disk files included, when the view is built.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);


        // 100 fixes the text scale, so the system font size setting does not enlarge page text.
        settings.setTextZoom(100);
        webView.clearCache(true);


        // Lets pages start media playback without a tap.
        settings.setMediaPlaybackRequiresUserGesture(false);

        webView.setVerticalScrollBarEnabled(false); //Set vertical scroll bar visibility
        webView.setHorizontalScrollBarEnabled(false); //Set horizontal

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {



            @Override
            public void onPageStarted(WebView view, String url, Bitmap bit) {
                super.onPageStarted(view, url, bit);

                if(onWebChangeListener!=null)
                {
                    onWebChangeListener.onUrlChangeStart(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                if(onWebChangeListener!=null)
                {
                    onWebChangeListener.onUrlChange(url);
                }
            }

            // Loads errorHtml with a null base URL, so relative links inside it do not resolve
            // against the failed site.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // now load your custom html error page
                webView.loadDataWithBaseURL(null, errorHtml, "text/html", "utf-8", null);

            }

            // Returns the default result, false, so navigations that reach this callback stay
            // inside the WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {

                return super.shouldOverrideUrlLoading(webView, request);
            }


        });

    }


    public String errorHtml = "";


    public Context context;



    public ZWeb load(String u) {

        webView.loadUrl(u);

        return this;
    }


    /**
     * show and dismiss toggle the container, and dismiss uses GONE, so the container frees its
     * layout space.
     */
    public void show() {


        realTextView.setVisibility(View.VISIBLE);
    }

    public void dismiss() {

        realTextView.setVisibility(View.GONE);
    }


    public interface OnWebChangeListener{
        void onUrlChange(String text);
        void onUrlChangeStart(String text);



    }
    public OnWebChangeListener onWebChangeListener;
    public void setOnWebChangeListener(OnWebChangeListener listener) {
        this.onWebChangeListener = listener;
    }

}
