/*
 * Runs a verification dialog that loads a web challenge page into a WebView and switches between
 * wait, challenge, overtime (error) and success layouts. configure copies the challenge data and
 * calls loadPage, which builds the page URL, creates the WebView with a JavaScript bridge and
 * starts loading while onCreate shows the wait layout. Page events arrive through JsBridge (ready,
 * result, error, close) and through the WebView listener (load, timeout, failure), and each one is
 * forwarded to GtListener. The flags resultReceived, ready and pending are shared by these paths
 * so that a timeout after the page is ready, or a show after an error, is ignored.
 */
package com.geetest.sdk.Bind;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geetest.sdk.ConfigBean;
import com.geetest.sdk.DensityUtils;
import com.geetest.sdk.GT3GtWebView;
import com.geetest.sdk.GT3Logger;
import com.geetest.sdk.GTCallBack;
import com.geetest.sdk.Gt3GeetestTestMsg;
import com.geetest.sdk.GifResolver;
import com.geetest.sdk.GtCaptchaData;
import com.geetest.sdk.NetworkChecker;
import com.caltetix.biobridge.R;
import com.geetest.sdk.ScreenUtil;
import com.geetest.sdk.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class Gt3Dialog extends Dialog {

    /**
     * Assumed to be an Activity wherever the code posts to the UI thread or checks isFinishing;
     * release() sets it to null, after which those UI steps are skipped.
     */
    public Context context;
    /**
     * Side length in pixels chosen by computeWidth: the WebView width in portrait and its height
     * in landscape.
     */
    public int widthPx;
    public int heightPx;
    /**
     * Aspect factor from the captcha data: the other side of the WebView is this percentage of
     * widthPx, and zero means wrap content.
     */
    public int widthPercent;

    /**
     * Applies the same portrait and landscape sizing as gtReady, for example after a rotation. It
     * does nothing until the dialog is showing.
     */
    public void updateLayout() {
        if (context == null || !this.isShowing())
            return;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {//  如果是竖屏状态
            ViewGroup.LayoutParams lp = this.webView.getLayoutParams();
            lp.width = this.widthPx;
            // With widthPx 864 and widthPercent 50, the height becomes (int)(0.5 * 864) = 432 px.
            lp.height = (widthPercent != 0) ? (int) ((widthPercent / 100f) * this.widthPx) : ViewGroup.LayoutParams.WRAP_CONTENT;
            this.webView.setLayoutParams(lp);
        } else {
            ViewGroup.LayoutParams lp = this.webView.getLayoutParams();
            // In landscape the sides swap: the computed size becomes the height and the width is
            // widened to keep the ratio.
            lp.height = this.widthPx;

            // With widthPx 864 and widthPercent 50, the width becomes (int)(864 / 0.5) = 1728 px.
            lp.width = (widthPercent != 0) ? (int) (lp.height / (widthPercent / 100f)) : ViewGroup.LayoutParams.WRAP_CONTENT;

            this.webView.setLayoutParams(lp);
        }
    }

    public String gtId;
    public String challenge;
    /**
     * Built in loadPage and appended to the page URL.
     */
    public String queryString;

    /**
     * Set true by show and false by hide or dismiss.
     */
    public Boolean visible;
    public Boolean debug;

    public String apiServer; // api server
    public String staticServers; // static servers
    /**
     * Not read by any code in this class.
     */
    public String embedMode = "embed";
    /**
     * Sent as the lang query value. An empty title also makes onCreate and showSuccess fill in
     * default English texts.
     */
    public String title = "";
    public String captchaType;
    public String captchaKey;

    public GTCallBack callBack;

    public void setCallBack(GTCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Set once an error or timeout has been handled; show() then returns early and gtReady ignores
     * a late ready.
     */
    public boolean resultReceived;
    /**
     * Set by gtReady so that a later timeout from the WebView listener is not shown as an error.
     */
    public boolean ready;
    /**
     * True while a load is in progress; gtCallReady clears it so only the first timeout is
     * handled.
     */
    public boolean pending;
    public GtListener gtListener;


    /**
     * Self reference returned by getSelfDialog, so that inner callbacks can check whether the
     * dialog is still showing.
     */
    public Dialog dialog = this;

    /**
     * Receives every page event. onError with ready == true and an empty message is also how
     * gtReady reports that the page is ready.
     */
    public interface GtListener {
        void onLoad();
        void onError(String msg, Boolean ready);
        void onResult(boolean success, String message);
        void onCancel();
        void onSuccess();
        void onClose();
        void onOvertime();
    }

    public GT3GtWebView webView;
    public GT3GifView gifView;
    public TextView overtimeText;
    public TextView overtimeSubText;
    public View overtimeView;
    public View waitView;
    public View successView;
    public RelativeLayout overtimeLayout;
    public RelativeLayout waitLayout;
    public RelativeLayout successLayout;

    /**
     * Starts with pending true and the other flags false; the page is not loaded until configure
     * is called.
     */
    public Gt3Dialog(Context context) {
        super(context);

        debug = false;
        visible = false;
        resultReceived = false;
        ready = false;
        pending = true;

        this.context = context;
        GT3Logger.d("Timessss", "");
    }

    /**
     * Resets the result flags, builds the query string and URL, then creates the WebView and
     * registers the bridge and the listener before calling loadUrl. The lang argument is not read;
     * the lang query value comes from title.
     */
    private void loadPage(ConfigBean config, String lang, boolean debug) {

        GT3Logger.d("Geetest", "");
        GT3Logger.i("Geetest", config.toString());
        resultReceived = false;
        pending = true;
        // Values are concatenated without URL encoding. The captcha type is used both as a
        // parameter name carrying captchaKey and as the type value.
        queryString = "?&gt=" + gtId + "&challenge=" + challenge + "&lang=" +
                title + "&title=" + "&" + captchaType + "=" + captchaKey + "&type=" + captchaType + "&api_server=" + apiServer +
                "&static_servers=" + staticServers + "&width=100%&timeout="+config.getWebviewTimeout()+"&debug=" + debug;

        // Both sizes are computed here so that gtReady and updateLayout can use widthPx later.
        widthPx = computeWidth();
        heightPx = computeHeight();

        // Debug builds load the page over plain http; otherwise the scheme comes from SdkConfig.
        String url = (debug ? "http" : SdkConfig.scheme()) + "://" + SdkConfig.staticServer()
                + "/static/appweb/app3-index.html" + queryString;
        GT3Logger.i("GtDialog", "url: " + url);
        if (context != null) {
            try {
                webView = new GT3GtWebView(context);
                webView.initSettings();
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                webView.setLayoutParams(params);

                // Page script calls the JsBridge methods through the name "JSInterface"; dismiss
                // removes the interface under the same name.
                webView.addJavascriptInterface(new JsBridge(), "JSInterface");

                webView.loadUrl(url);

                webView.buildLayer();

                // The timeout comes from the config; when it expires the listener's gtCallReady
                // runs with an error.
                webView.setTimeout(config.getTimeout());

                webView.setGtWebViewListener(new GT3GtWebView.GtWebViewListener() {
                    @Override
                    public void onPrepared() {
                        // The listener is read again on every call, so a listener set after
                        // loading still receives events.
                        if(getGtListener(Gt3Dialog.this) != null){
                            getGtListener(Gt3Dialog.this).onLoad();
                        }

                    }

                    @Override
                    public void gtCallReady(String error,Boolean ready) {
                        // Ignored once the page has reported ready, or after an earlier timeout
                        // has already cleared pending.
                        if (!Gt3Dialog.this.ready && pending) {
                            resultReceived = true;
                            pending = false;

                            try {
                                String overtimeString = "";
                                if (getAppContext(Gt3Dialog.this) != null) {
                                    overtimeString += getAppContext(Gt3Dialog.this).getString(Gt3GeetestTestMsg.getOvertime());
                                }
                                // Shows the overtime layout with the localized overtime text as
                                // the sub-message and the error text as the main line.
                                showOvertime(overtimeString, error);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if(getGtListener(Gt3Dialog.this) != null){
                                getGtListener(Gt3Dialog.this).onError(error,ready);
                            }
                        }
                    }

                    @Override
                    public void onFail() {

                        if(getGtListener(Gt3Dialog.this) != null){
                            getGtListener(Gt3Dialog.this).onCancel();
                        }
                    }
                });

            } catch (Exception e) {
                // Failures while building the WebView are only reported when a listener is set;
                // without one the exception is swallowed and the wait layout stays.
                if (gtListener != null) {

                    String res = "";
                    res += "" + e.toString();
                    GT3Logger.d("Geetest", res);
                    StackTraceElement[] elements = e.getStackTrace();
                    for (StackTraceElement s : elements) {
                        GT3Logger.d("Geetest", s.toString());
                    }

                    try {
                        String ot = "";
                        if (context != null) {
                            ot += context.getString(Gt3GeetestTestMsg.getOvertime());
                        }

                        String overtimeString = ot;
                        String overtimeMessage = "";
                        // Passes an empty event, so the main error line stays blank and no
                        // onOvertime follows.
                        showOvertime(overtimeString, overtimeMessage);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }

                    // Reports a fixed error code and ready == false to the listener.
                    gtListener.onError("204_3", false);
                }
            }

        }

    }

    private float getDensity() {
        float den = 0.0f;
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        den = metrics.density;
        return den;
    }

    private int computeWidth() {
        int screenHeight = ScreenUtil.getScreenHeight(getContext());
        int screenWidth = ScreenUtil.getScreenWidth(getContext());

        float scale = getDensity();
        GT3Logger.i("GtDialog", "scale: " + scale);

        // Example: a 2340x1080 landscape screen uses 1080 * 3 / 4 = 810 as its width.
        if (screenHeight < screenWidth) {
            screenWidth = screenHeight * 3 / 4;
        }
        // Continuing the example, 810 * 4 / 5 = 648 px.
        int widthPX = screenWidth * 4 / 5;
        GT3Logger.i("GtDialog", "widthPX: " + widthPX);
        GT3Logger.i("GtDialog", "" + (210 * scale));
        GT3Logger.i("GtDialog", "widthDP: " + DensityUtils.px2dp(context, widthPX));
        // clamp the width in dp to a range that depends on the screen density
        if (scale < 1.5) {
            if ((int) (widthPX / scale + 0.5f) < 210) {
                widthPX = (int) (scale * 209.5f);
            }
            if ((int) (widthPX / scale + 0.5f) > 275) {
                widthPX = (int) (scale * 274.5f);
            }
        } else if (scale < 2) {
            if ((int) (widthPX / scale + 0.5f) < 230) {
                widthPX = (int) (scale * 229.5f);
            }
            if ((int) (widthPX / scale + 0.5f) > 280) {
                widthPX = (int) (scale * 279.5f);
            }
        } else if (scale < 3) {
            // At density 2.75, 648 / 2.75 + 0.5 rounds to 236 dp, which is below 250, so the width
            // becomes (int)(2.75 * 249.5) = 686 px. A 1080-wide portrait screen at density 3 gives
            // 864 px, which is 288 dp and falls in the last band, so it is kept.
            if ((int) (widthPX / scale + 0.5f) < 250) {
                widthPX = (int) (scale * 249.5f);
            }
            if ((int) (widthPX / scale + 0.5f) > 340) {
                widthPX = (int) (scale * 339.5f);
            }
        } else {
            if ((int) (widthPX / scale + 0.5f) < 270) {
                widthPX = (int) (scale * 269.5f);
            }
            if ((int) (widthPX / scale + 0.5f) > 348) {
                widthPX = (int) (scale * 347.5f);
            }
        }

        GT3Logger.i("GtDialog", "width: " + DensityUtils.px2dp(context, ScreenUtil.getScreenWidth(context)));
        return widthPX;
    }

    /**
     * Returns a fixed 500 dp in pixels, for example 1500 px at density 3.
     */
    private int computeHeight() {
        int screenHeight = ScreenUtil.getScreenHeight(getContext());
        int screenWidth = ScreenUtil.getScreenWidth(getContext());

        float scale = 0.0f;
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        scale = metrics.density;

        return (int) (500 * scale);
    }

    /**
     * Replaces the content with the overtime layout on the UI thread, then dismisses the dialog
     * after about two seconds from a background thread. event fills the main text with its letters
     * removed; message fills the sub text.
     */
    public void showOvertime(final String message, final String event) {
        //Display error page
        if (context != null && !((Activity) context).isFinishing()) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // This replaces the WebView content. From then on, showing the challenge
                        // again needs a new configure.
                        setContentView(R.layout.gt3_overtime_progressdialog);

                        overtimeView = ((View) findViewById(R.id.gt3_ot_view3));
                        overtimeLayout = ((RelativeLayout) findViewById(R.id.gt3_ot_llll));
                        overtimeText = ((TextView) findViewById(R.id.tv_test_geetest_cord));
                        overtimeSubText = ((TextView) findViewById(R.id.gt3_ot_tv1));


                        // A missing view or a thrown exception does not stop the delayed dismiss
                        // that follows.
                        if (overtimeText != null) {
                            overtimeText.setText(event.replaceAll("[a-zA-Z]", ""));
                        }
                        if (overtimeSubText != null) {
                            overtimeSubText.setText(""+message);
                        }

                        // Without a network the layout is made INVISIBLE rather than GONE, so it
                        // keeps its space but shows nothing.
                        if (new NetworkChecker().isAvailable()) {
                            overtimeLayout.setVisibility(View.VISIBLE);
                            overtimeView.setVisibility(View.VISIBLE);
                        } else {
                            overtimeLayout.setVisibility(View.INVISIBLE);
                            overtimeView.setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e) {

                    }
                    // The delay runs on its own thread so that the UI thread is not blocked; the
                    // dismiss is posted back to the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // The context is read again here because release() may have cleared it
                            // during the sleep.
                            if ((Activity) getAppContext(Gt3Dialog.this) != null && !((Activity) getAppContext(Gt3Dialog.this)).isFinishing()) {
                                ((Activity) getAppContext(Gt3Dialog.this)).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getSelfDialog(Gt3Dialog.this)!=null&&getSelfDialog(Gt3Dialog.this).isShowing()) {
                                            dismiss();
                                        }

                                        // Only the event string "21" also triggers onOvertime,
                                        // after the dismiss.
                                        if("21".equals(event)){
                                            if(getGtListener(Gt3Dialog.this)!=null){
                                                getGtListener(Gt3Dialog.this).onOvertime();
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }).start();
                }
            });
        }
    }

    /**
     * Swaps in the success layout and starts the GT3View animation. The views are touched
     * directly, so the call must come from the UI thread.
     */
    public void showSuccess() {

        setContentView(R.layout.gt3_success_progressdialog);

        successView = findViewById(R.id.gt3_success_view2);
        successLayout = ((RelativeLayout) findViewById(R.id.gt3_success_lll));
        // An empty title selects the default English texts. A non-empty title keeps the texts from
        // the layout.
        if ("".equals(title)) {
            TextView tv1 = ((TextView) findViewById(R.id.gt3_success_tv1));
            TextView tvvv = ((TextView) findViewById(R.id.gt3_success_tvvv));
            tv1.setText("Success");
            tvvv.setText("Geetest provides technical support");
        }

        if (new NetworkChecker().isAvailable()) {
            successLayout.setVisibility(View.VISIBLE);
            successView.setVisibility(View.VISIBLE);
        } else {
            successLayout.setVisibility(View.INVISIBLE);
            successView.setVisibility(View.INVISIBLE);
        }

        GT3View gtSuccess = (GT3View) findViewById(R.id.gt3_success_iv);
        gtSuccess.init();
        gtSuccess.setGtListener(new GT3View.GtListener() {
            @Override
            public void onSuccess() {
                // Posted on the current thread's looper. onSuccess below therefore reaches the
                // listener before this dismiss and the GTCallBack run about 10 ms later.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (getSelfDialog(Gt3Dialog.this)!=null&&getSelfDialog(Gt3Dialog.this).isShowing()) {
                            dismiss();
                            // The callback only runs if the dialog was still showing, so a dialog
                            // that was already dismissed does not fire it.
                            if (getCallBack(Gt3Dialog.this) != null) {
                                getCallBack(Gt3Dialog.this).onCallBack();
                            }
                        }
                    }
                }, 10);
                if(getGtListener(Gt3Dialog.this)!=null){
                    getGtListener(Gt3Dialog.this).onSuccess();
                }
            }
        });
    }

    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * Moves the WebView left and right by up to 4 px in 17 steps over 500 ms.
     */
    public void shake() {

        ObjectAnimator animation = ObjectAnimator.ofFloat(webView, "translationX", 0, 2, 4, 2, 0, -2, -4, -2,0,2,4,2,0,-2,-4,-2,0);
        animation.setDuration(500);
        animation.start();

    }

    /**
     * After this, context and webView are null, so UI posts from bridge calls are skipped and
     * dismiss no longer calls super.dismiss.
     */
    public void release() {
        context = null;
        if (webView != null) {
            webView.destroy();
        }
        webView = null;
    }


    @Override
    public void dismiss() {

        // The flags are cleared so that a later show() is not blocked by resultReceived.
        visible = false;
        resultReceived=false;
        ready=false;
        if (webView != null) {

            // The bridge is removed before destroy so that page script can no longer reach
            // JsBridge.
            webView.removeJavascriptInterface("JSInterface");

            // The WebView is only attached after gtReady set it as the content view.
            ViewGroup vg = (ViewGroup) (webView.getParent());
            if (vg != null) {
                // vg may be null if the webview is never shown (if ready is never called)
                vg.removeView(webView);
            }
            // The webView field still points to the destroyed view after this.
            webView.removeAllViews();
            webView.destroy();
        }
        // The window is only closed while the Activity is alive; otherwise only the state above is
        // reset.
        if (context != null && !((Activity) context).isFinishing()) {
            super.dismiss();
        }
    }

    /**
     * Unlike dismiss, the WebView and its page are kept, so the dialog can be shown again.
     */
    @Override
    public void hide() {
        visible = false;
        resultReceived=false;
        ready=false;
        super.hide();
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    /**
     * Starts with the wait layout and animation; the WebView replaces it in gtReady once the page
     * reports ready.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gt3_wait_progressdialog);

        waitLayout = ((RelativeLayout) findViewById(R.id.gt3_wait_ll));
        gifView = (GT3GifView) findViewById(R.id.gt3_wait_iv);
        gifView.init();
        gifView.setGifResource(new GifResolver().resolve());

        TextView tv2 = ((TextView) findViewById(R.id.gt3_wait_tv2));
        TextView tvvv = ((TextView) findViewById(R.id.gt3_wait_tvvv));
        if ("".equals(title)) {
            tv2.setText("Intelligent Verification");
            tvvv.setText("Geetest provides technical support");
        }
        waitView = findViewById(R.id.gt3_wait_view1);
        // The same network check is used for the wait, overtime and success layouts.
        if (new NetworkChecker().isAvailable()) {
            waitLayout.setVisibility(View.VISIBLE);
            waitView.setVisibility(View.VISIBLE);
        } else {
            waitLayout.setVisibility(View.INVISIBLE);
            waitView.setVisibility(View.INVISIBLE);
        }
    }

    public void setGtListener(GtListener gtListener) {
        this.gtListener = gtListener;
    }

    @Override
    public void show() {
        // A dialog whose load already ended in an error or timeout is not shown.
        if (resultReceived) return;
        visible = true;
        super.show();
    }

    /**
     * Must be called before show so that the page is loading. The getters on data must return
     * non-null strings.
     */
    public void configure(GtCaptchaData data, ConfigBean config, String language, boolean debug) {
        this.gtId = data.getGtId();
        this.challenge = data.getChallenge();
        // An empty API server from the data falls back to the SdkConfig default.
        this.apiServer = "".equals(data.getApiServer()) || data.getApiServer().length() == 0 ?
                SdkConfig.apiServer():data.getApiServer();
        // Brackets are stripped from a list-like string: "[a.example,b.example]" becomes
        // "a.example,b.example".
        this.staticServers = data.getStaticServers().replace("[", "").replace("]", "");
        this.captchaType = data.getCaptchaType();
        this.captchaKey = data.getCaptchaKey();
        this.widthPercent = data.getWidthPercent();
        this.debug = debug;
        loadPage(config, language, debug);
    }

    public class JsBridge {

        /**
         * Only this dialog creates the bridge.
         */
        private JsBridge() {
        }

        @JavascriptInterface
        public void gt3Error(String payload) {
            GT3Logger.d("gt3Error", payload);
            JSONObject json = null;
            try {
                // The payload is JSON with "user_error" (shown as the sub text) and "error_code".
                json = new JSONObject(payload);
                String overtimeMessage = json.getString("user_error");
                String overtimeEvent = json.getString("error_code");

                String overtimeString = "";

                overtimeString += overtimeMessage;

                // Letters are removed from the code, so "abc12" becomes "12".
                overtimeEvent = overtimeEvent.replaceAll("[a-zA-Z]", "");

                showOvertime(overtimeString, overtimeEvent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The listener gets the same letter-free code with ready == false.
            if (getGtListener(Gt3Dialog.this) != null) {
                try {
                    getGtListener(Gt3Dialog.this).onError(json.getString("error_code").replaceAll("[a-zA-Z]", ""),false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * code is parsed as an integer and only 1 counts as success; payload is passed on as the
         * result message. A code that is not a number is logged and no result is sent.
         */
        @JavascriptInterface
        public void gtCallBack(final String code, final String payload, final String challenge) {
            GT3Logger.d("gtCallBack", "gtCallBack-->code: " + code + ", result: " + payload + ", message: " + challenge);
            int codeInt = -1;
            try {
                codeInt = Integer.parseInt(code);
                final int codeValue = codeInt;
                // The result is delivered on the UI thread, and only while the Activity is alive.
                if (getAppContext(Gt3Dialog.this) != null && !((Activity) getAppContext(Gt3Dialog.this)).isFinishing()) {
                    ((Activity) getAppContext(Gt3Dialog.this)).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getGtListener(Gt3Dialog.this) != null) {
                                getGtListener(Gt3Dialog.this).onResult(codeValue == 1,payload);
                            }
                        }
                    });
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        /**
         * Closes the dialog on the UI thread. onClose is called right away on the bridge thread,
         * without waiting for the dismiss.
         */
        @JavascriptInterface
        public void gtClose() {
            GT3Logger.d("gtClose", "gtClose");

            if (getAppContext(Gt3Dialog.this) != null && !((Activity) getAppContext(Gt3Dialog.this)).isFinishing()) {
                ((Activity) getAppContext(Gt3Dialog.this)).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getSelfDialog(Gt3Dialog.this) != null && getSelfDialog(Gt3Dialog.this).isShowing()) {
                            Gt3Dialog.this.dismiss();
                        }
                    }
                });
            }
            if (getGtListener(Gt3Dialog.this) != null) {
                getGtListener(Gt3Dialog.this).onClose();
            }
        }

        /**
         * Marks the page as ready, shows the WebView sized like updateLayout, and signals
         * readiness through onError("", true).
         */
        @JavascriptInterface
        public void gtReady() {
            GT3Logger.d("gtReady", "gtReady: true");
            // A ready that arrives after an error or timeout was handled is ignored.
            if (!resultReceived) {
                ready = true;

                if (getAppContext(Gt3Dialog.this) != null && !((Activity) getAppContext(Gt3Dialog.this)).isFinishing()) {
                    ((Activity) getAppContext(Gt3Dialog.this)).runOnUiThread(new Runnable() {
                        public void run() {
                            GT3Logger.d("gtReady", "gtReady: run, webView: " + getWebView(Gt3Dialog.this));
                            if (getWebView(Gt3Dialog.this) == null) {
                                setWebView(Gt3Dialog.this, new GT3GtWebView(getAppContext(Gt3Dialog.this)));
                                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                getWebView(Gt3Dialog.this).setLayoutParams(params);

                            }
                            // Attaching the WebView as the content replaces the wait layout.
                            setContentView(getWebView(Gt3Dialog.this));

                            if (getAppContext(Gt3Dialog.this).getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {//  如果是竖屏状态
                                ViewGroup.LayoutParams lp = getWebView(Gt3Dialog.this).getLayoutParams();
                                lp.width = getWidthPx(Gt3Dialog.this);
                                // Portrait: width is widthPx, and height is widthPercent of it, or
                                // wrap content when the percentage is 0.
                                lp.height = (getWidthPercent(Gt3Dialog.this) != 0) ? (int) ((getWidthPercent(Gt3Dialog.this) / 100f) * getWidthPx(Gt3Dialog.this)) : ViewGroup.LayoutParams.WRAP_CONTENT;
                                getWebView(Gt3Dialog.this).setLayoutParams(lp);
                            } else {
                                ViewGroup.LayoutParams lp = getWebView(Gt3Dialog.this).getLayoutParams();
                                lp.height = getWidthPx(Gt3Dialog.this);

                                // Landscape: height is widthPx and the width is widened by the
                                // same ratio, for example 864 / 0.5 = 1728 px.
                                lp.width = (getWidthPercent(Gt3Dialog.this) != 0) ? (int) (getWidthPx(Gt3Dialog.this) / (getWidthPercent(Gt3Dialog.this) / 100f)) : ViewGroup.LayoutParams.WRAP_CONTENT;

                                getWebView(Gt3Dialog.this).setLayoutParams(lp);
                            }

                        }
                    });
                }
                // Called on the bridge thread, before the posted layout change has run.
                if (getGtListener(Gt3Dialog.this) != null) {
                    getGtListener(Gt3Dialog.this).onError("",true);
                }
            }
        }

    }

    /**
     * Static accessors give the anonymous inner classes plain access to the fields of the outer
     * dialog.
     */
    public static Dialog getSelfDialog(Gt3Dialog gt3Dialog){
        return gt3Dialog.dialog;
    }

    public static TextView getOvertimeText(Gt3Dialog gt3Dialog){
        return gt3Dialog.overtimeText;
    }

    public static TextView getOvertimeSubText(Gt3Dialog gt3Dialog){
        return gt3Dialog.overtimeSubText;
    }

    public static View getOvertimeView(Gt3Dialog gt3Dialog){
        return gt3Dialog.overtimeView;
    }

    public static RelativeLayout getOvertimeLayout(Gt3Dialog gt3Dialog){
        return gt3Dialog.overtimeLayout;
    }

    public static GtListener getGtListener(Gt3Dialog gt3Dialog){
        return gt3Dialog.gtListener;
    }

    public static Context getAppContext(Gt3Dialog gt3Dialog){
        return gt3Dialog.context;
    }

    public static GTCallBack getCallBack(Gt3Dialog gt3Dialog){
        return gt3Dialog.callBack;
    }

    public static GT3GtWebView getWebView(Gt3Dialog gt3Dialog){
        return gt3Dialog.webView;
    }

    public static int getWidthPx(Gt3Dialog gt3Dialog){
        return gt3Dialog.widthPx;
    }

    public static int getWidthPercent(Gt3Dialog gt3Dialog){
        return gt3Dialog.widthPercent;
    }

    public static View setOvertimeView(Gt3Dialog gt3Dialog,View view){
        gt3Dialog.overtimeView = view;
        return view;
    }

    public static RelativeLayout setOvertimeLayout(Gt3Dialog gt3Dialog,RelativeLayout relativeLayout){
        gt3Dialog.overtimeLayout = relativeLayout;
        return relativeLayout;
    }

    public static TextView setOvertimeText(Gt3Dialog gt3Dialog,TextView textView){
        gt3Dialog.overtimeText = textView;
        return textView;
    }

    public static TextView setOvertimeSubText(Gt3Dialog gt3Dialog,TextView textView){
        gt3Dialog.overtimeSubText = textView;
        return textView;
    }

    /**
     * Returns the view it stores so that it can be used inline, as gtReady does.
     */
    public static GT3GtWebView setWebView(Gt3Dialog gt3Dialog,GT3GtWebView gt3GtWebView){
        gt3Dialog.webView = gt3GtWebView;
        return gt3GtWebView;
    }
}
