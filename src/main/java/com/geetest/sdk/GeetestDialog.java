/*
 * Shows a web page inside a dialog and passes what the page reports on to a GtListener. The
 * constructor builds a query string from the challenge values, loads the page into a GT3GtWebView
 * and attaches a web view listener. JsInterface is exposed to the page as window.JSInterface, and
 * its methods post their results to the hosting Activity's UI thread. The ready, loading and
 * hasError flags are shared by the web view's ready timeout and the page's gtReady call, so that
 * once one of them has reported a result the other stays silent. The width is derived from screen
 * size and density, onCreate and updateLayout apply it with widthPercent according to orientation,
 * and dismiss and release tear the web view down.
 */
package com.geetest.sdk;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class GeetestDialog extends Dialog {
    public static final String TAG = GeetestDialog.class.getSimpleName();

    public GT3GtWebView webView;
    public int dialogWidth;
    public int dialogHeight;
    public String type = "embed";
    public String lang = "zh-cn";
    public GtListener listener;
    public Context context;
    public String url = "";
    public String queryString;
    public String apiServer;
    public String staticServers;
    /**
     * Lets the runnables in JsInterface check and dismiss this dialog through a plain Dialog
     * reference.
     */
    public Dialog dialog = this;
    public int widthPercent;
    public Boolean debug = false;
    public int timeout = 10000;
    public String gt;
    public String challenge;
    /**
     * Set by show() and cleared by dismiss(), even when the Activity is finishing and the window
     * call is skipped.
     */
    public Boolean shown = false;
    /**
     * loading stays true until the web view's ready timeout reports; ready is set by the page's
     * gtReady; hasError is set by a timeout or a page error and then stops gtReady from reporting
     * success.
     */
    public boolean loading = true;
    public boolean hasError = false;
    public boolean ready = false;
    public String product;
    public String productValue;

    /**
     * @param context        上下文，需为 Activity
     * @param apiServer      geetest api server
     * @param staticServers  geetest static server (list)
     * @param product        弹出方式
     * @param lang           语言
     * @param widthPercent   高度相对宽度的百分比
     */
    public GeetestDialog(final Context context, String gt, String challenge, String apiServer
            , String staticServers, final String product, final String productValue, String lang
            , int widthPercent, final ConfigBean config, final String cookie, final boolean debug) {
        super(context);
        this.lang = lang;
        this.widthPercent = widthPercent;
        this.context = context;
        this.gt = gt;
        this.challenge = challenge;
        // An empty apiServer falls back to SdkConfig.apiServer(); a null one throws here, before
        // the web view is built.
        if (apiServer.equals("") || apiServer.length() == 0) {
            this.apiServer = SdkConfig.apiServer();
        } else {
            this.apiServer = apiServer;
        }
        // Removes square brackets from a list-style value, e.g. "[s1,s2]" becomes "s1,s2", so it
        // fits into one query parameter.
        this.staticServers = staticServers.replace("[", "").replace("]", "");
        this.product = product;
        this.productValue = productValue;
        this.debug = debug;

        // Runs inside the constructor, so the page starts loading before show() and before any
        // listener can be set.
        initWebView(context, config, cookie);
    }

    private void initWebView(Context context, ConfigBean config, String cookie) {
        try {
            GT3Logger.debug("GtDialog", "cookie: " + cookie);
            webView = new GT3GtWebView(context);
            // config.getTimeout() goes to the web view itself, while getWebviewTimeout() is sent
            // to the page in the query string below.
            webView.setTimeout(config.getTimeout());

            //添加js交互接口类，并起别名 JSInterface
            webView.addJavascriptInterface(new JsInterface(), "JSInterface");
            // The product value is sent under a key named by product, and product is also sent as
            // type; e.g. product "p" with value "v" gives "&p=v&type=p".
            queryString = "?&gt=" + gt + "&challenge=" + challenge + "&lang=" + lang
                    + "&title=&" + product + "=" + productValue
                    + "&type=" + product
                    + "&api_server=" + apiServer
                    + "&static_servers=" + staticServers
                    + "&width=100%"
                    + "&timeout=" + config.getWebviewTimeout()
                    + "&debug=" + debug;
            // Both sizes are computed once, from the screen as it is now; updateLayout reuses
            // dialogWidth rather than computing it again after rotation.
            dialogWidth = getDialogWidth();
            dialogHeight = getDialogHeight();
            // Debug mode uses plain http; otherwise the scheme comes from SdkConfig.scheme().
            if (debug) {
                url = "http://" + SdkConfig.staticServer() + "/static/appweb/app3-index.html"
                        + queryString;
            } else {
                url = SdkConfig.scheme() + "://" + SdkConfig.staticServer() + "/static/appweb/app3-index.html"
                        + queryString;
            }

            GT3Logger.debug("GtDialog", "url: " + url);
            webView.initSettings();
            webView.loadUrl(url);
            webView.buildLayer();
        } catch (Exception e) {
            if (listener != null) {
                hasError = true;
                GT3Logger.info("Geetest", "webview丢失 错误码：204_3: " + e.toString());
                listener.onResult("webview丢失", "204_3", false);
            }
        }

        // Runs even if the try block failed, unless the web view was never created.
        if (webView == null) {
            return;
        }
        // Each callback reads the listener field when it fires, so a listener set later through
        // setGtListener still receives these calls.
        webView.setGtWebViewListener(new GT3GtWebView.GtWebViewListener() {
            @Override
            public void onPrepared() {
                if (listener != null) {
                    listener.onPrepared();
                }
            }

            @Override
            public void onFail() {
                if (listener != null) {
                    listener.onWebViewFail();
                }
            }

            @Override
            public void gtCallReady(String errorCode, Boolean debug) {
                GT3Logger.info(TAG, "gtCallReady-->" + errorCode + ", status" + debug);
                // Reports only while the page has not called gtReady and no timeout has been
                // reported yet; clearing loading makes this fire at most once, and setting
                // hasError keeps a later gtReady from reporting success.
                if (!ready && loading) {
                    hasError = true;
                    loading = false;
                    if (listener != null) {
                        // With a context the message comes from the string resource
                        // Gt3GeetestTestMsg.getOvertime(); with a null context a fixed text is
                        // sent.
                        if (context != null) {
                            listener.onResult(context.getString(Gt3GeetestTestMsg.getOvertime()), errorCode, debug);
                        } else {
                            GT3Logger.info("Geetest", "webview加载阶段出现错误，错误码：" + errorCode);
                            listener.onResult("webview超时", errorCode, debug);
                        }
                    }
                }
            }
        });
    }

    /**
     * Display density scale, e.g. 2.0 on a 320 dpi screen; dividing pixels by it gives dp.
     */
    private float getDensity() {
        return getContext().getResources().getDisplayMetrics().density;
    }

    /*设置dialog的宽度 */
    public int getDialogWidth() {
        // Starts from the screen width, or from three quarters of the height when the height is
        // the smaller side, takes four fifths of that, then clamps it to a dp range chosen by
        // density. E.g. width 1080, height 1920, density 3: 1080*4/5 = 864 px, which is 288 dp and
        // inside 270..348, so 864 is returned.
        int width; // 默认宽度
        int dialogWidth;
        int px; // 临界宽度(dp)

        int W = ScreenUtil.getScreenHeight(getContext());
        int w = ScreenUtil.getScreenWidth(getContext());

        float dp = getDensity(); // 屏幕密度

        // Landscape example: height 1080, width 1920, density 3 gives 1080*3/4 = 810, then 648 px
        // = 216 dp; that is below 270, so the width becomes (int)(269.5*3) = 808.
        if (W < w) {
            width = W * 3 / 4;
        } else {
            width = w;
        }
        width = width * 4 / 5; // dialog的宽度

        // Each branch rounds the width to dp, raises it to the lower bound and then lowers it to
        // the upper bound. E.g. density 2, width 1440: 1152 px = 576 dp exceeds 340, so the width
        // becomes (int)(339.5*2) = 679.
        if (dp >= 1.5 && dp < 2) { // 标清 hdpi
            px = 230;
            if ((int) ((width / dp) + 0.5f) < px) {
                width = (int) ((px - 0.5f) * dp);
            }
            px = 280;
            if ((int) ((width / dp) + 0.5f) > px) {
                width = (int) ((px - 0.5f) * dp);
            }
            dialogWidth = width;
        } else if (dp >= 2 && dp < 3) { // 高清 xhdpi
            px = 250;
            if ((int) ((width / dp) + 0.5f) < px) {
                width = (int) ((px - 0.5f) * dp);
            }
            px = 340;
            if ((int) ((width / dp) + 0.5f) > px) {
                width = (int) ((px - 0.5f) * dp);
            }
            dialogWidth = width;
        } else if (dp >= 3) { // 超清
            px = 270;
            if (((int) ((width / dp) + 0.5f)) < px) {
                width = (int) ((px - 0.5f) * dp);
            }
            px = 348;
            if ((int) ((width / dp) + 0.5f) > px) {
                width = (int) ((px - 0.5f) * dp);
            }
            dialogWidth = width;
        } else { // dp < 1.5
            px = 210;
            if (((int) ((width / dp) + 0.5f)) < px) {
                width = (int) ((px - 0.5f) * dp);
            }
            px = 275;
            if ((int) ((width / dp) + 0.5f) > px) {
                width = (int) ((px - 0.5f) * dp);
            }
            dialogWidth = width;
        }

        return dialogWidth;
    }

    /**
     * 设置dialog的高度
     */
    public int getDialogHeight() {
        ScreenUtil.getScreenHeight(getContext());
        ScreenUtil.getScreenWidth(getContext());
        float dp = getDensity(); // 屏幕密度
        // The height is a fixed 500 dp converted to pixels and truncated, e.g. 1500 at density 3
        // or 750 at density 1.5.
        int px = 500;
        int ss = (int) (px * dp);
        return ss;
    }

    public void release() {
        // Clearing context turns later calls to show and updateLayout, the window part of dismiss
        // and every JsInterface callback into no-ops.
        context = null;

        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    /**
     * 横屏或者竖屏变更以后，更新尺寸
     */
    public void updateLayout() {
        if (context == null) {
            return;
        }

        if (!isShowing()) {
            return;
        }

        ViewGroup.LayoutParams layoutParams;
        int screenOrientation = context.getResources().getConfiguration().orientation;
        // Portrait: the width is dialogWidth and the height is widthPercent of it, e.g. 864 at 50
        // gives 432; a widthPercent of 0 lets the height wrap its content.
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams = webView.getLayoutParams();
            layoutParams.width = dialogWidth;
            layoutParams.height = (widthPercent != 0) ? (int) (dialogWidth * (widthPercent / 100f)) : ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            // 横屏
            layoutParams = webView.getLayoutParams();
            // Landscape swaps the roles: the height is dialogWidth and the width is dialogWidth
            // divided by the percentage, e.g. 808 at 50 gives 1616.
            layoutParams.height = dialogWidth;
            layoutParams.width = (widthPercent != 0) ? (int) (dialogWidth / (widthPercent / 100f)) : ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        webView.setLayoutParams(layoutParams);
    }

    /**
     * 控件抖动
     */
    public void shake() {
        // Moves the web view sideways by up to 4 pixels in two full left-right cycles, ending back
        // at 0, over 500 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(webView, "translationX", 0, 2, 4, 2, 0, -2, -4, -2, 0, 2, 4, 2, 0, -2, -4, -2, 0);
        animator.setDuration(500);

        animator.start();
    }

    @Override
    public void dismiss() {
        shown = false;
        // The web view is detached from its parent, emptied and destroyed before the window itself
        // is dismissed.
        if (webView != null) {
            webView.removeJavascriptInterface("JSInterface");
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }

        // The cast requires context to be an Activity; when it is finishing or context is null,
        // only the web view teardown above takes place.
        if (context != null && !((Activity) context).isFinishing()) {
            super.dismiss();
        }
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Making the web view the content view gives it layout params, which the sizing below
        // reads; the no-title request above has to come before this call.
        setContentView(webView);
        // 调整dialog背景大小
        ViewGroup.LayoutParams layoutParams;
        // Uses the same orientation sizing as updateLayout, applied when the dialog is first
        // created.
        int screenOrientation = context.getResources().getConfiguration().orientation;
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams = webView.getLayoutParams();
            layoutParams.width = dialogWidth;
            layoutParams.height = (widthPercent != 0) ? (int) (dialogWidth * (widthPercent / 100f)) : ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            // 横屏
            layoutParams = webView.getLayoutParams();
            layoutParams.height = dialogWidth;
            layoutParams.width = (widthPercent != 0) ? (int) (dialogWidth / (widthPercent / 100f)) : ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        webView.setLayoutParams(layoutParams);
    }

    public void setGtListener(GtListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        shown = true;
        // Skips showing over a finishing Activity; a null context skips it as well.
        if (context != null && !((Activity) context).isFinishing()) {
            super.show();
        }
    }

    /**
     * js交互类
     */
    public class JsInterface {

        /**
         * Called by the page through the JavaScript bridge, not on the UI thread. Status "1"
         * reports success, any other integer reports failure, and a non-numeric status only prints
         * a stack trace and reports nothing.
         */
        @JavascriptInterface
        public void gtCallBack(String status, final String message, final String validate) {
            GT3Logger.info(TAG, "JavascriptInterface gtCallBack-->" + status + ", " + message + ", " + validate);

            try {
                final int code = Integer.parseInt(status);
                if (context != null && !((Activity) context).isFinishing()) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 1) {
                                if (listener != null) {
                                    listener.onCallBack(true, message);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onCallBack(false, message);
                                }
                            }
                        }
                    });
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        /**
         * Does nothing once hasError is set, e.g. after the ready timeout has fired; otherwise it
         * marks ready, which keeps a later timeout from reporting, and posts a success result with
         * an empty message and code.
         */
        @JavascriptInterface
        public void gtReady() {
            GT3Logger.info(TAG, "JavascriptInterface gtReady");
            if (!hasError) {
                ready = true;

                if (context != null && !((Activity) context).isFinishing()) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onResult("", "", true);
                            }
                        }
                    });
                }
            }
        }

        /**
         * Dismisses the dialog and fires onClose only if it is still showing, so a close after
         * dismissal reports nothing.
         */
        @JavascriptInterface
        public void gtClose() {
            GT3Logger.info(TAG, "JavascriptInterface gtClose");
            if (context != null && !((Activity) context).isFinishing()) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();

                            if (listener != null) {
                                listener.onClose();
                            }
                        }
                    }
                });
            }
        }

        /**
         * The dialog is dismissed before the message is parsed, so it closes even when the JSON is
         * invalid and no result is sent.
         */
        @JavascriptInterface
        public void gt3Error(final String message) {
            GT3Logger.info(TAG, "JavascriptInterface gt3Error-->" + message);
            if (context != null && !((Activity) context).isFinishing()) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && dialog.isShowing()) {
                            dismiss();
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(message);
                            if (listener != null) {
                                hasError = true;
                                // Letters are stripped from the error code, so "error_21" is reported as "21"
                                // and also triggers onRetry. This runs on the UI thread, and a missing key
                                // throws JSONException, which skips both calls.
                                listener.onResult(jsonObject.getString("user_error"), jsonObject.getString("error_code").replaceAll("[a-zA-Z]", ""), false);
                                if (("21").equals(jsonObject.getString("error_code").replaceAll("[a-zA-Z]", ""))) {
                                    listener.onRetry();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        //js调用的是 window.JSInterface里的方法，所以该类中的回调必须使用 @JavascriptInterface 进行注解
    }

    /**
     * From JsInterface, onResult arrives on the UI thread with status true and empty strings when
     * the page is ready, and with false plus the error message and code on a page error.
     */
    public interface GtListener {
        //准备完成的回调
        void onPrepared();

        /**
         * 请求完成
         *
         * @param msg     错误提示
         * @param errCode 错误码
         * @param status  状态
         */
        void onResult(String msg, String errCode, Boolean status);


        public void onCallBack(boolean status, String message);

        /**
         * web加载失败
         */
        void onWebViewFail();

        void onRetry();

        void onClose();
    }
}
