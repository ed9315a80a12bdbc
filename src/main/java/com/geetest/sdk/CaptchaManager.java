/*
 * Runs one captcha verification on Android from a process-wide singleton. Each network step's
 * callback passes its result to the next handler: api1 register, then handleApi1Result, then a
 * load step (handleGetTypeResult), a check step (handleGetResult), a validate-with-map step
 * (handleAjaxResult), and either an immediate pass or a dialog whose answer goes to a second
 * validate request handled by handleApi2Result. The running flag is shared by every handler: only
 * while it is true does a handler advance, otherwise it takes its numbered error branch, and
 * errorReported keeps the button listener from repeating an error in the branches that check it.
 * startGeetest must run before startVerify, requestApi1, useCustomApi1 or openDialog, because they
 * all dereference gt3Geetest. The listener and the dialog are static, so they are shared beyond
 * this instance.
 */
package com.geetest.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.geetest.sdk.Bind.BindManager;
import com.geetest.sdk.Bind.GT3Geetest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理gt3Geetest生命周期
 */
public class CaptchaManager {
    /**
     * Volatile so the double-checked read in getInstance sees a fully built object.
     */
    public static volatile CaptchaManager instance = null;
    /**
     * Set by startVerify and cleared by release; the error listener casts it to Activity, and it
     * is the dialog's context and the source of localized strings.
     */
    public Context activityContext;
    /**
     * Application context, used for preferences, the tracker and most network requests so they do
     * not depend on a live activity.
     */
    public Context appContext;
    public  GT3Geetest gt3Geetest;
    /**
     * JSON supplied through useCustomApi1 or setChallengeObject; in check-server mode it is handed
     * to check2Server, and it may still be null if never set.
     */
    public JSONObject challengeObject;
    /**
     * Static so dialog callbacks and getGt3Listener reach the same listener; startGeetest sets it
     * and release clears it.
     */
    public static  GT3GeetestListener gt3Listener;
    public GT3GeetestUtils.ButtonListener buttonListener;
    /**
     * Filled by the error listener from the error URL with ASCII letters stripped, and reused when
     * a later step reports the stored error.
     */
    public String errorCode;
    public String errorMessage;
    /**
     * Holds both request timeouts; the constructor creates it, and the getters below fall back to
     * 10000 and 15000 ms only if it is null.
     */
    public  ConfigBean timeoutConfig;
    public boolean customApi1;
    /**
     * Filled from the load step's data.aspect_radio and keyed by the type string in result; the
     * value becomes openDialog's offset. It is never cleared, so entries from earlier runs remain
     * unless the same key is overwritten.
     */
    public Map<String, Integer> aspectRatios = new HashMap<String, Integer>();
    /**
     * gt and challenge are copied from gt3Geetest after api1, slide and result after the
     * validate-with-map step, and validate only when that step returns "success".
     */
    public String gt;
    public String challenge;
    public String sessionKey;
    public String captchaKey;
    public String slide;
    public String validate;
    public String result;
    /**
     * Copied from gt3Geetest after the check step and passed to the dialog.
     */
    public String apiServer;
    public String staticServers;
    public String language;
    /**
     * When true, startVerify sends no api1 request, and requestApi1 and useCustomApi1 feed
     * check2Server(challengeObject) straight into handleApi1Result; nothing in this class sets it
     * back to false.
     */
    public boolean checkServerEnabled = false;
    /**
     * Reset by startVerify; the branches that check it report to the button listener only while it
     * is false.
     */
    public boolean errorReported = false;
    /**
     * Every result handler advances only while this is true; stopVerify and each error branch set
     * it false, and startVerify sets it true again.
     */
    public boolean running = true;
    /**
     * Static and shared; each openDialog replaces it, and release dismisses it and sets it to
     * null.
     */
    public static GeetestDialog dialog;
    /**
     * Copied onto each dialog when it is created, so a change only affects dialogs opened later.
     */
    public boolean cancelOnTouchOutside = true;

    /**
     * 用于单例模式
     * @param context
     */
    public CaptchaManager(Context context) {
        // The application context is kept so the singleton does not hold the first caller's
        // activity.
        appContext = context.getApplicationContext();
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(TouchViewTracker.getInstance());
        TouchViewTracker.getInstance().enable();
        BindManager.getInstance(context.getApplicationContext()).bind();
        // Creates a random UUID once and stores it under "uuid" in the "mydata" preferences;
        // "unknown" is only the default meaning nothing has been stored yet, so later
        // constructions keep the saved value.
        SharedPreferences sharedata = context.getSharedPreferences("mydata", 0);
        String uuid = sharedata.getString("uuid", "unknown");
        if ("unknown".equals(uuid)) {
            sharedata.edit().putString("uuid", UUID.randomUUID().toString()).apply();
        }
        // Created here so the timeout getters normally read configured values instead of their
        // null fallbacks.
        timeoutConfig = new ConfigBean();
    }

    /**
     * 获取单例模式对象
     *
     * @param context
     * @return CaptchaManager
     */
    public static synchronized CaptchaManager getInstance(Context context) {
        // The context is used only on first creation; later calls return the existing instance and
        // ignore their argument.
        if (instance == null) {
            synchronized (CaptchaManager.class) {
                if (instance == null) {
                    instance = new CaptchaManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 启用gt3进入服务器校验模式
     */
    public void enableCheckServer() {
        // Switches api1 handling to check2Server on challengeObject instead of a network request.
        checkServerEnabled = true;
    }

    /**
     * 启动验证流程，重置状态并请求接口1
     *
     * @param key
     * @param context
     */
    public void startVerify(String key, Context context) {
        // Read before unregisterCallbacks below disables the tracker, so the records gathered so
        // far are kept for the validate-with-map step.
        sessionKey = TouchViewTracker.getInstance().getRecords();
        // Cancels pending tasks from any earlier run before the state is reset, so stale callbacks
        // are dropped.
        stopVerify();
        unregisterCallbacks();
        activityContext = context;
        // Set after stopVerify cleared it, so this run's handlers may advance.
        running = true;
        errorReported = false;
        captchaKey = key;
        // The button listener gets onStart and then onLoading, and the captcha listener is told
        // that a click started the flow.
        if (buttonListener != null) {
            buttonListener.onStart();
        }
        if (buttonListener != null) {
            buttonListener.onLoading();
        }
        if (gt3Listener != null) {
            gt3Listener.gtOnClick(true);
        }

        // In check-server mode nothing is requested here; api1 data arrives later through
        // useCustomApi1 or requestApi1.
        if (!checkServerEnabled) {
            String api1Addition = "";
            //接口1 添加参数
            if (gt3Listener != null) {
                // Extra api1 parameters from the listener are encoded and appended to the captcha
                // URL; an empty encoding appends nothing.
                api1Addition = ParamEncoder.encode(gt3Listener.gt3CaptchaApi1());
                GT3Logger.info("Geetest", "api1用户添加参数，参数：" + api1Addition);
            }
            // Unlike the other requests, this one is given the caller's context rather than
            // appContext; the result always goes to handleApi1Result, null included.
            GeetestFactory.startRegister(context, gt3Geetest.getCaptchaURL() + (TextUtils.isEmpty(api1Addition) ? "" : api1Addition), gt3Geetest, new GeetestCallback<JSONObject>() {
                @Override
                public void onResult(int code, String message, JSONObject result) {
                    handleApi1Result(result);
                }
            });
        }
    }

    /**
     * 初始化配置，认为是验证流程初始化的开始。
     *
     * @param geetestId
     * @param url
     * @param userLanguage
     * @param listener
     */
    public void startGeetest(String geetestId, String url, String userLanguage, GT3GeetestListener listener) {
        GT3Logger.debug("Geetest", "-----------------------------------------------------------------------");
        GT3Logger.debug("Geetest", "getGeetest被调用");
        // Stored in the static field, so it replaces any listener from an earlier configuration.
        gt3Listener = listener;
        // Leaves running false until startVerify sets it again.
        stopVerify();

        // A null language falls back to the default locale's language, and to "zh" if that is null
        // too.
        if (userLanguage == null) {
            if (Locale.getDefault().getLanguage() == null) {
                userLanguage = "zh";
            } else {
                userLanguage = Locale.getDefault().getLanguage();
            }
        }
        language = userLanguage;
        // Replaces any previous GT3Geetest, so getters read later come from this configuration.
        gt3Geetest = new GT3Geetest(geetestId, url, userLanguage);

        // 5 * 1000 gives a 5000 ms timeout for this GT3Geetest.
        gt3Geetest.setTimeout(5 * 1000);

        if (buttonListener != null) {
            buttonListener.onInit();
        }

        gt3Geetest.setGeetestListener(new GT3Geetest.GeetestListener() {
            @Override
            public void onError(final String errorMsg, final String errorUrl) {
                // Clearing running sends any handler still waiting into its failure branch.
                running = false;
                errorMessage = errorMsg;
                // 错误码只保留非字母部分
                errorCode = errorUrl.replaceAll("[a-zA-Z]", "");
                // With no activity, or one that is finishing, only the dialog is dismissed and no
                // listener is called; a non-Activity context here would fail the cast.
                if (activityContext == null || ((Activity) activityContext).isFinishing()) {
                    dismissIfShowing();
                    return;
                }
                ((Activity) activityContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The button listener gets only the first error of a run, while the
                        // captcha listener receives gt3DialogOnError every time.
                        if (buttonListener != null && !errorReported) {
                            GT3Logger.debug("Geetest", "验证码接收到服务端错误代码，错误码为：" + errorUrl);
                            errorReported = true;
                            buttonListener.onError(errorMessage, errorCode);
                        }
                        if (gt3Listener != null) {
                            gt3Listener.gt3DialogOnError(errorCode);
                        }
                    }
                });
            }
        });
    }

    public void setChallengeObject(JSONObject result){
        challengeObject = result;
    }
    /**
     * 自定义一次验证的json数据包
     *
     * @param data
     */
    public void useCustomApi1(JSONObject data) {
        // The supplied JSON is stored first, so check2Server and any later requestApi1 use it.
        GT3Logger.debug("Geetest", "客户采用自定义api1");
        setChallengeObject(data);
        if (checkServerEnabled) {
            // Check-server mode computes the api1 result synchronously; otherwise the same
            // register request as startVerify runs, but with appContext.
            handleApi1Result(gt3Geetest.check2Server(challengeObject));
        } else {
            String api1Addition = "";
            if (gt3Listener != null) {
                api1Addition = ParamEncoder.encode(gt3Listener.gt3CaptchaApi1());
                GT3Logger.info("Geetest", "api1用户添加参数，参数：" + api1Addition);
            }
            GeetestFactory.startRegister(appContext, gt3Geetest.getCaptchaURL() + (TextUtils.isEmpty(api1Addition) ? "" : api1Addition), gt3Geetest, new GeetestCallback<JSONObject>() {
                @Override
                public void onResult(int code, String message, JSONObject result) {
                    handleApi1Result(result);
                }
            });
        }
    }

    /**
     * 设置Dialog是否自动会消失
     *
     * @param is
     */
    public void setCancelOnTouchOutside(boolean is) {
        cancelOnTouchOutside = is;
    }

    /**
     * 提供取消gt3验证服务
     */
    public void stopVerify() {
        // Does not dismiss the dialog; GeetestTask.cancel() is static, so it cancels tasks
        // regardless of which run started them.
        running = false;
        GeetestTask.cancel();
    }

    /**
     * 打开一次验证
     */
    public void requestApi1() {

        if (checkServerEnabled) {
            // Uses whatever challengeObject was last stored, which may be null.
            handleApi1Result(gt3Geetest.check2Server(challengeObject));

        } else {
            String api1Addition = "";
            if (gt3Listener != null) {
                api1Addition = ParamEncoder.encode(gt3Listener.gt3CaptchaApi1());
                GT3Logger.info("Geetest", "api1用户添加参数，参数：" + api1Addition);
            }
            //接口1 添加参数
            GeetestFactory.startRegister(appContext, gt3Geetest.getCaptchaURL() + (TextUtils.isEmpty(api1Addition) ? "" : api1Addition), gt3Geetest, new GeetestCallback<JSONObject>() {
                @Override
                public void onResult(int code, String message, JSONObject result) {
                    handleApi1Result(result);
                }
            });
        }

    }

    /**
     * 打开验证弹框
     */
    public void openDialog(int offset) {
        // Only opens while running, so a dialog is never created after stopVerify or after an
        // error.
        if (running) {
            GT3Logger.debug("Geetest", "openGtTest调用");
            // Combines the values collected by the earlier steps; a null timeoutConfig is replaced
            // by a fresh ConfigBean, and the cookie manager is shared with gt3Geetest.
            dialog = new GeetestDialog(activityContext, gt, challenge, apiServer, staticServers, result, slide, getLanguage2(), offset, null == timeoutConfig ? new ConfigBean() : timeoutConfig, gt3Geetest.getCookieManager(), isCustomApi1());
            dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
            // A cancel, such as a touch outside when allowed, reports close reason 2 to the
            // captcha listener.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (buttonListener != null) {
                        buttonListener.onCancel();
                    }
                    if (gt3Listener != null) {
                        gt3Listener.gt3CloseDialog(2);
                    }
                }
            });
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                    // Acts only on the first back-key event, not on auto-repeats; it reports close
                    // reason 3, dismisses the dialog and consumes the key.
                    if (i == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                        if (buttonListener != null) {
                            buttonListener.onCancel();
                        }
                        if (gt3Listener != null) {
                            gt3Listener.gt3CloseDialog(3);
                        }
                        dismissDialog();
                        return true;
                    }
                    return false;

                }
            });
            dialog.setGtListener(new GeetestDialog.GtListener() {

                // Holds the five most recent onPrepared times; it starts at zeros, which are far
                // older than the 700 ms window unless uptime is very short.
                public long[] touchTimes = new long[5];


                @Override
                public void onPrepared() {
                    // 700毫秒内连续触发5次时切换调试模式
                    System.arraycopy(touchTimes, 1, touchTimes, 0, touchTimes.length - 1);
                    touchTimes[touchTimes.length - 1] = SystemClock.uptimeMillis();
                    if (touchTimes[0] >= (SystemClock.uptimeMillis() - 700)) {
                        SharedPreferences sharedata = appContext.getSharedPreferences("mydata", 0);
                        boolean isdebug = sharedata.getBoolean("isdebug", false);
                        SharedPreferences.Editor editor = sharedata.edit();
                        if (isdebug) {
                            editor.putBoolean("isdebug", false).apply();
                        } else {
                            editor.putBoolean("isdebug", true).apply();
                        }
                    }
                }

                @Override
                public void onClose() {
                    if (buttonListener != null) {
                        String message;
                        // Without an activity a fixed Chinese close message is used; otherwise the
                        // text comes from a string resource. The captcha listener gets close
                        // reason 1.
                        if (activityContext == null) {
                            message = "验证码已关闭";
                            buttonListener.onError(message, "");
                        } else {
                            message = activityContext.getString(Gt3GeetestTestMsg.getClockgeet());
                            buttonListener.onError(message, "");
                        }
                    }
                    if (gt3Listener != null) {
                        gt3Listener.gt3CloseDialog(1);
                    }
                }

                @Override
                public void onRetry() {
                }

                @Override
                public void onResult(String error, String errorCode, Boolean status) {
                    // Both ready callbacks fire whether or not the dialog loaded.
                    if (buttonListener != null) {
                        buttonListener.onReady();
                    }
                    if (gt3Listener != null) {
                        gt3Listener.gt3DialogReady();
                    }
                    if (status) {
                        if (dialog != null) {
                            // Centers the window before showing it; the attributes are written
                            // back unchanged apart from the gravity set on the window.
                            Window window = dialog.getWindow();
                            WindowManager.LayoutParams params = window.getAttributes();
                            window.setGravity(Gravity.CENTER);
                            window.setAttributes(params);
                            dialog.show();
                        }
                        if (buttonListener != null) {
                            buttonListener.onSuccess();
                        }
                    } else {
                        // A failure is reported only when a captcha listener exists and no error
                        // was reported earlier; the dialog is then dismissed. errorReported is not
                        // set here.
                        if (gt3Listener != null) {
                            if (errorReported) {
                                return;
                            }
                            if (buttonListener != null) {
                                buttonListener.onError(error, errorCode);
                                GT3Logger.debug("Geetest", "验证出现异常，错误码：" + errorCode);
                            }
                            gt3Listener.gt3DialogOnError(errorCode);
                            dismissIfShowing();
                        }
                    }

                }

                @Override
                public void onCallBack(boolean status, String geetest_key) {
                    // A custom api2 listener gets (true, key) and does its own second validation;
                    // otherwise the listener gets the key, and a validate request in "app" mode
                    // sends it with the listener's extra parameters, handing the reply to
                    // handleApi2Result.
                    if (status) {
                        GT3Logger.info("Geetest", "验证正确，并获取到二次验证的值：" + geetest_key);
                        if (gt3Listener != null) {
                            if (gt3Listener.gt3SetIsCustom()) {
                                GT3Logger.debug("Geetest", "用户使用自定义api2");
                                gt3Listener.gt3GetDialogResult(status, geetest_key);
                            } else {
                                gt3Listener.gt3GetDialogResult(geetest_key);
                                Map<String, String> api2Params = null;
                                if (gt3Listener != null) {
                                    api2Params = gt3Listener.gt3SecondResult();
                                }
                                GeetestFactory.startValidate(appContext, geetest_key, "app", api2Params, gt3Geetest, new GeetestCallback<String>() {
                                    @Override
                                    public void onResult(int code, String message, String result) {
                                        handleApi2Result(result);
                                    }
                                });

                            }
                        }
                    } else {
                        // A wrong answer only shakes the dialog and leaves it open for another
                        // try.
                        if (dialog != null) {
                            GT3Logger.debug("Geetest", "验证错误，导致晃动");
                            dialog.shake();
                        }
                    }


                }

                @Override
                public void onWebViewFail() {

                }
            });
        }
    }

    public void resetDialog() {
        if (dialog != null) {
            // Only re-lays out an existing dialog; with no dialog it does nothing.
            dialog.updateLayout();
        }
    }

    /**
     * Builds the same local payload as the api1-failure branch: the validate is md5(challenge) and
     * the seccode is that value plus "|jordan". A null or empty challenge gives an empty validate
     * and the seccode "|jordan".
     */
    private void submitLocalResult() {
        Map<String, String> map = new HashMap<String, String>();
        String token = md5(challenge);
        map.put("geetest_challenge", challenge);
        map.put("geetest_validate", token);
        map.put("geetest_seccode", token + "|jordan");
        if (gt3Listener != null) {
            if (gt3Listener.gt3SetIsCustom()) {
                gt3Listener.gt3GetDialogResult(true, new JSONObject(map).toString());
                return;
            } else {
                gt3Listener.gt3GetDialogResult(new JSONObject(map).toString());

                Map<String, String> api2Params = null;
                if (gt3Listener != null) {
                    api2Params = gt3Listener.gt3SecondResult();
                }

                // Null key and "downTime" mode, matching the request sent when api1 reports no
                // success.
                GeetestFactory.startValidate(appContext, null, "downTime", api2Params, gt3Geetest, new GeetestCallback<String>() {
                    @Override
                    public void onResult(int code, String message, String result) {
                        handleApi2Result(result);
                    }
                });
            }
        }
    }

    /**
     * 提交OK
     */
    public void finishVerify() {
        // Tells the button listener the flow is finished and closes the dialog; it sends no
        // network request.
        if (buttonListener != null) {
            buttonListener.onFinish();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 显示异常
     */
    public void showVerifyError() {
        // Reports a fixed Chinese error message with an empty code and then closes the dialog.
        if (buttonListener != null) {
            buttonListener.onError("验证有误", "");
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    /**
     * 将验证码webview移除界面。
     */
    public void dismissIfShowing() {
        // Dismisses only a dialog that is showing; the static reference is kept.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * 解除绑定以及生命周期回调
     */
    public void unregisterCallbacks() {
        ((Application) appContext.getApplicationContext()).unregisterActivityLifecycleCallbacks(TouchViewTracker.getInstance());
        // Reverses the constructor's registration and binding; startVerify and release both call
        // it.
        TouchViewTracker.getInstance().disable();
        BindManager.getInstance(appContext.getApplicationContext()).unbind();
    }

    /**
     * 取消并释放资源
     */
    public void release() {
        // Pending tasks are cancelled and the static listener is cleared before the dialog is torn
        // down, so late callbacks find no listeners to notify. The singleton survives, and
        // startGeetest must run again to set a listener.
        stopVerify();
        unregisterCallbacks();
        gt3Listener = null;
        activityContext = null;
        buttonListener = null;
        dismissIfShowing();
        if (null != dialog) {
            dialog.release();
        }
        dialog = null;
    }

    /**
     * 获取语言
     *
     * @return
     */
    public String getLanguage2() {
        return language;
    }

    /**
     * 功能：md5加密
     */
    public static String md5(String string) {
        // Null or empty input returns "" without hashing.
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash depends on that encoding for
            // non-ASCII text.
            byte[] bytes = md5.digest(string.getBytes());
            String result = "";
            for (byte b : bytes) {
                // Masking gives the unsigned value and short values get a leading zero, for
                // example byte 0x0A gives "a" and then "0a". The 16-byte digest therefore always
                // yields 32 lowercase hex characters.
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取监听器
     */
    public static GT3GeetestListener getGt3Listener(){
        return gt3Listener;
    }

    public static GeetestDialog getDialog(){
        return dialog;
    }

    public void setGt3ButtonListener(GT3GeetestUtils.ButtonListener buttonListener1){
        buttonListener = buttonListener1;
    }

    public boolean isCustomApi1() {
        return customApi1;
    }

    public void setCustomApi1(boolean custom){
        customApi1 = custom;
    }

    /**
     * The api1 timeout is stored as the webview timeout; 10000 ms is returned only when
     * timeoutConfig is null.
     */
    public int getApi1Timeout() {
        if (null == timeoutConfig)
            return 10000;
        return timeoutConfig.getWebviewTimeout();
    }

    public void setApi1Timeout(int host1Timeout) {
        // A null timeoutConfig makes this setter do nothing.
        if (timeoutConfig != null) {
            timeoutConfig.setWebviewTimeout(host1Timeout);
        }
    }

    /**
     * The api2 timeout is the config's general timeout; 15000 ms is returned only when
     * timeoutConfig is null.
     */
    public int getApi2Timeout() {
        if (null == timeoutConfig)
            return 15000;
        return timeoutConfig.getTimeout();
    }

    public void setApi2Timeout(int host2Timeout) {
        if (timeoutConfig != null) {
            timeoutConfig.setTimeout(host2Timeout);
        }
    }

    /**
     * api1接口请求返回后的处理
     *
     * @param result
     */
    private void handleApi1Result(JSONObject result) {
        if (gt3Listener != null) {
            // The listener sees the raw api1 result before any check, even when it is null or the
            // run was stopped.
            gt3Listener.gt3FirstResult(result);
        }
        // Advances only with a response while the run is active; otherwise it takes the 205 branch
        // below.
        if (result != null && running) {
            GT3Logger.info("Geetest", "api1请求成功,返回值:" + result);

            if (!running & buttonListener != null) {
                buttonListener.onError(errorMessage, errorCode);
                if (gt3Listener != null) {
                    gt3Listener.gt3DialogOnError(errorCode);
                }
            }
            // gt and challenge are read from gt3Geetest, which the api1 step fills, rather than
            // from result.
            gt = gt3Geetest.getGt();
            challenge = gt3Geetest.getChallenge();

            boolean api1_success = gt3Geetest.getSuccess();

            // When success is true, the load step runs next and its result goes to
            // handleGetTypeResult.
            if (api1_success) {
                  GeetestFactory.startLoad(appContext, LoadRequest.url(gt3Geetest), gt3Geetest, new GeetestCallback<JSONObject>() {
                    @Override
                    public void onResult(int code, String message, JSONObject result) {
                        handleGetTypeResult(result);
                    }
                });
            } else {
                // When api1 reports no success, a local payload is built: validate is
                // md5(challenge) and seccode is validate plus "|jordan". It is sent in "downTime"
                // mode without a dialog.
                JSONObject jsonData = new JSONObject();
                String token = md5(challenge);
                try {
                    jsonData.put("geetest_challenge", challenge);
                    jsonData.put("geetest_validate", token);
                    jsonData.put("geetest_seccode", token + "|jordan");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A custom api2 listener gets (true, payload) and handles it itself; otherwise the
                // listener gets the payload and a validate request follows.
                if (gt3Listener != null && gt3Listener.gt3SetIsCustom()) {
                    GT3Logger.debug("Geetest", "用户使用自定义api2(宕机情况)");
                    gt3Listener.gt3GetDialogResult(true, jsonData + "");
                } else if (gt3Listener != null) {
                    gt3Listener.gt3GetDialogResult(jsonData + "");
                    Map<String, String> api2Params = null;
                    if (gt3Listener != null) {
                        api2Params = gt3Listener.gt3SecondResult();
                    }

                    GeetestFactory.startValidate(appContext, null, "downTime", api2Params, gt3Geetest, new GeetestCallback<String>() {
                        @Override
                        public void onResult(int code, String message, String result) {
                            handleApi2Result(result);
                        }
                    });
                }
            }
        } else {
            // Reached with a null result or a stopped run; it ends the run with code 205 and shows
            // a localized timeout text, or a fixed Chinese text without an activity. errorReported
            // is checked but not set.
            running = false;
            if (buttonListener != null && !errorReported) {
                String message = activityContext != null ? activityContext.getString(new Gt3GeetestTestMsg().getOvertime()) : "网络超时";
                buttonListener.onError(message, "205");
                if (gt3Listener != null) {
                    gt3Listener.gt3DialogOnError("205");
                    GT3Logger.debug("Geetest", "api1接口返回值为null，错误码为：205");
                }
            }
        }
    }

    /**
     * gettype接口请求返回后的处理
     *
     * @param result
     */
    private void handleGetTypeResult(JSONObject result) {
        if (result != null && running) {
            GT3Logger.info("Geetest", "gettype请求成功,返回值:" + result);

            if (!running & buttonListener != null) {

                buttonListener.onError(errorMessage, errorCode);
                if (gt3Listener != null) {
                    gt3Listener.gt3DialogOnError(errorCode);
                }
                return;
            }
            try {
                // A missing data or aspect_radio object throws a JSONException, which is caught;
                // the map is then left unchanged and the check step still runs.
                JSONObject aspects = result.getJSONObject("data").getJSONObject("aspect_radio");
                if (aspects != null) {
                    Iterator it = aspects.keys();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        int value = (Integer) aspects.get(key);
                        aspectRatios.put(key, value);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The check step's reply goes to handleGetResult.
            GeetestFactory.startCheck(appContext, null, gt3Geetest, new GeetestCallback<JSONObject>() {
                @Override
                public void onResult(int code, String message, JSONObject result) {
                    handleGetResult(result);
                }
            });
        } else {
            // A null reply or a stopped run ends the run with code 206, using the same message
            // rules as code 205.
            running = false;
            if (buttonListener != null && !errorReported) {
                String message = activityContext != null ? activityContext.getString(new Gt3GeetestTestMsg().getOvertime()) : "网络超时";
                buttonListener.onError(message, "206");
                if (gt3Listener != null) {
                    gt3Listener.gt3DialogOnError("206");
                    GT3Logger.debug("Geetest", "gettype接口返回值为null，错误码为：206");
                }
            }
        }
    }

    /**
     * get接口请求返回后的处理
     *
     * @param result
     */
    private void handleGetResult(JSONObject result) {
        if (result != null && running) {
            GT3Logger.info("Geetest", "get请求成功,返回值:" + result);

            // The logo flag from gt3Geetest chooses between onLogoShow and onLogoHide.
            if (gt3Geetest.getlogo()) {
                if (buttonListener != null) {
                    buttonListener.onLogoShow();
                }
            } else {
                if (buttonListener != null) {
                    buttonListener.onLogoHide();
                }
            }
            if (!running & buttonListener != null) {

                buttonListener.onError(errorMessage, errorCode);
                if (gt3Listener != null) {
                    gt3Listener.gt3DialogOnError(errorCode);
                }
                return;
            }
            // Stored for openDialog, which passes them to the dialog.
            apiServer = gt3Geetest.getApi_server();
            staticServers = gt3Geetest.getStatic_servers();
            Map<String, String> jsonData = null;
            if (gt3Listener != null) {
                // User information from the listener goes with captchaKey and sessionKey into the
                // validate-with-map request; the map is null without a listener.
                jsonData = gt3Listener.gt3UserInfo();
            }
               GeetestFactory.startValidateWithMap(appContext, captchaKey, sessionKey, gt3Geetest, jsonData, new GeetestCallback<JSONObject>() {
                @Override
                public void onResult(int code, String message, JSONObject result) {
                    handleAjaxResult(result);
                }
            });
        } else {
            // A null reply or a stopped run ends the run with code 207.
            running = false;
            if (buttonListener != null && !errorReported) {
                String message = activityContext != null ? activityContext.getString(Gt3GeetestTestMsg.getOvertime()) : "网络超时";
                buttonListener.onError(message, "207");
                if (gt3Listener != null) {
                    gt3Listener.gt3DialogOnError("207");
                    GT3Logger.debug("Geetest", "get接口返回值为null，错误码为：207");
                }
            }
        }
    }

    /**
     * ajax接口请求返回后的处理
     *
     * @param response
     */
    private void handleAjaxResult(JSONObject response) {
        if (response != null && running) {
            GT3Logger.info("Geetest", "ajax请求成功,返回值:" + response);
            // result is the type the server chose, and slide lists the types that need the dialog.
            result = gt3Geetest.getResult();
            slide = gt3Geetest.getSlide();
            // "success" means the check passed without a dialog; the server validate builds the
            // payload, which is sent in "one" mode unless the listener handles api2 itself.
            if (result != null && result.equals("success")) {
                validate = gt3Geetest.getValidate();
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("geetest_challenge", challenge);
                    jsonData.put("geetest_validate", validate);
                jsonData.put("geetest_seccode", validate + "|jordan");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (gt3Listener != null) {
                    if (gt3Listener.gt3SetIsCustom()) {
                        GT3Logger.debug("Geetest", "用户使用自定义api2(一键通过)");
                        gt3Listener.gt3GetDialogResult(true, jsonData + "");
                    } else {
                        gt3Listener.gt3GetDialogResult(jsonData + "");
                        Map<String, String> api2Params = null;
                        if (gt3Listener != null) {
                            api2Params = gt3Listener.gt3SecondResult();
                        }

                        GeetestFactory.startValidate(appContext, null, "one", api2Params, gt3Geetest, new GeetestCallback<String>() {
                            @Override
                            public void onResult(int code, String message, String result) {
                                handleApi2Result(result);
                            }
                        });
                    }
                }
                return;
            }
            // "forbidden" ends the run with code 200 and reports the timeout message text.
            if (result != null && result.equals("forbidden")) {
                running = false;
                if (buttonListener != null && !errorReported) {
                    new Gt3GeetestTestMsg();
                    buttonListener.onError(activityContext != null ? activityContext.getString(Gt3GeetestTestMsg.getOvertime()) : "网络超时", "200");
                    if (gt3Listener != null) {
                        gt3Listener.gt3DialogOnError("200");
                        GT3Logger.debug("Geetest", "ajax接口被forbidden，错误码为：200");
                    }
                }
                return;
            }
            // Opens the dialog only when result appears in slide; a result matching none of the
            // three cases does nothing. If aspectRatios has entries but none for result, unboxing
            // null throws and the exception goes to the catch below.
            if (result != null && slide.contains(result)) {
                if (aspectRatios != null && aspectRatios.size() > 0) {
                    try {
                        openDialog(aspectRatios.get(result));
                    } catch (Exception e) {
                        if (buttonListener != null) {
                            if (!errorReported) {
                                errorReported = true;
                                if ("en".equals(language)) {
                                    buttonListener.onError("error", "207");
                                } else {
                                    buttonListener.onError("浏览器组件丢失", "204");
                                }
                            }
                        }
                        if (gt3Listener != null) {
                            gt3Listener.gt3DialogOnError("204");
                        }
                        release();
                    }
                } else {
                    try {
                        // With no aspect ratios the dialog opens at offset 0, with the same
                        // failure handling.
                        openDialog(0);
                    } catch (Exception e) {
                        if (buttonListener != null) {
                            if (!errorReported) {
                                errorReported = true;
                                if ("en".equals(language)) {
                                    buttonListener.onError("error", "207");
                                } else {
                                    buttonListener.onError("浏览器组件丢失", "204");
                                }
                            }
                        }
                        if (gt3Listener != null) {
                            gt3Listener.gt3DialogOnError("204");
                        }
                        release();
                    }
                }
            }
        } else {
            // A null reply or a stopped run ends the run with code 208.
            running = false;
            if (buttonListener != null && !errorReported) {
                String message = activityContext != null ? activityContext.getString(new Gt3GeetestTestMsg().getOvertime()) : "网络超时";
                buttonListener.onError(message, "208");
                if (gt3Listener != null) {
                    gt3Listener.gt3DialogOnError("208");
                    GT3Logger.debug("Geetest", "ajax接口返回值为null，错误码为：208");
                }
            }
        }
    }

    /**
     * api2接口请求返回后的处理
     *
     * @param result
     */
    private void handleApi2Result(String result) {
        // Only the captcha listener hears the api2 outcome; the button listener is not told of
        // either success or failure.
        if (result != null && running) {
            if (gt3Listener != null) {
                gt3Listener.gt3DialogSuccessResult(result);
                GT3Logger.info("Geetest", "api2请求成功,返回值:" + result);
            }
        } else {
            // A null reply or a stopped run ends the run and reports code 209 without checking
            // errorReported.
            running = false;
            if (gt3Listener != null) {
                gt3Listener.gt3DialogOnError("209");
            }
            GT3Logger.debug("Geetest", "api2接口返回值为null，错误码为：209");
        }
    }
}
