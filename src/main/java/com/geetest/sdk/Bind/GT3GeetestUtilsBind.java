/*
 * Runs each verification as a chain of asynchronous steps. getGeetest starts API1, and each
 * callback starts the next request (onApi1, onGetType, then get.php and ajax.php, then onAjax)
 * only while running is true. The running flag and the current gt3 are the shared state that lets
 * stop, cancelUtils and fail end a run, so that later callbacks from it do nothing. deliver and
 * fail clear the flag as they report, so the app hears one outcome per run. Dialog events come
 * back through the single GtListener built in createDialog.
 */
package com.geetest.sdk.Bind;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.geetest.sdk.CaptchaManager;
import com.geetest.sdk.ConfigBean;
import com.geetest.sdk.GTCallBack;
import com.geetest.sdk.GeetestCallback;
import com.geetest.sdk.GeetestFactory;
import com.geetest.sdk.GeetestTask;
import com.geetest.sdk.Gt3GeetestTestMsg;
import com.geetest.sdk.GtCaptchaData;
import com.geetest.sdk.LoadRequest;
import com.geetest.sdk.ParamEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Bind mode of the captcha: the app starts a run with getGeetest when its own button is pressed.
 * A Gt3Dialog shows a wait animation while the run asks API1 (app server), gettype.php, get.php
 * and ajax.php (Geetest). When Geetest needs no captcha the dialog shows its success tick;
 * otherwise it loads the captcha page. The result (geetest_challenge, geetest_validate,
 * geetest_seccode) goes to the listener: in custom mode as gt3GetDialogResult(true, json), else
 * through API2 to gt3DialogSuccessResult. A failed step ends the run with its error code
 * (205 API1, 206 gettype, 207 get, 208 ajax, 200 forbidden, 209 API2, or the page's code).
 */
public class GT3GeetestUtilsBind {
    /**
     * Set by the constructor only for an Activity context; getGeetest replaces it by casting its
     * own context to Activity.
     */
    private Activity activity;
    private GT3GeetestBindListener listener;
    private GT3Geetest gt3;
    private Gt3Dialog dialog;
    private boolean dialogTouch = true;
    /**
     * True from getGeetest until the run ends by success, failure, cancel or close. Every
     * asynchronous callback checks it first, so the results of a stopped run are dropped.
     */
    private boolean running;
    private String api1;
    private String api2;
    private String lang;
    private final ConfigBean config = new ConfigBean();
    /**
     * Maps each captcha type from gettype.php to its aspect ratio. It is cleared for each run and
     * read in onAjax when a captcha page is configured.
     */
    private final Map<String, Integer> aspectRatios = new HashMap<String, Integer>();

    public GT3GeetestUtilsBind(Context context) {
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    /** Whether a touch outside the dialog closes it (gt3CloseDialog(2)). */
    public void setDialogTouch(boolean touch) {
        dialogTouch = touch;
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(touch);
        }
    }

    /**
     * Starts a run. context is the activity that shows the dialog; lang null means the system
     * language.
     */
    public void getGeetest(Context context, String api1, String api2, String lang, GT3GeetestBindListener listener) {
        // Ends any run still in progress, so its dialog is released and its late callbacks are
        // ignored before the new run's state is set.
        cancelUtils();
        this.activity = (Activity) context;
        this.listener = listener;
        this.api1 = api1;
        this.api2 = api2;
        // For example, a null lang on a device set to German becomes "de". The same value titles
        // the dialog and configures the page.
        this.lang = lang != null ? lang : Locale.getDefault().getLanguage();
        running = true;
        aspectRatios.clear();
        final GT3Geetest run = new GT3Geetest(api1, api2, this.lang);
        run.setTimeout(5 * 1000);
        run.setGeetestListener(new GT3Geetest.GeetestListener() {
            @Override
            public void onError(String errorMsg, final String errorCode) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Errors from a run that has since been replaced or cancelled are ignored
                        // by comparing it with the current gt3.
                        if (run == gt3) {
                            // Letters are stripped from the code, e.g. "err205" becomes "205",
                            // before fail shows it.
                            fail(errorCode.replaceAll("[a-zA-Z]", ""));
                        }
                    }
                });
            }
        });
        gt3 = run;
        dialog = createDialog();
        dialog.show();
        // The API1 address is api1 followed by whatever ParamEncoder makes of the app's extra
        // parameters.
        GeetestFactory.startRegister(activity, api1 + ParamEncoder.encode(listener.gt3CaptchaApi1()), gt3, new GeetestCallback<JSONObject>() {
            @Override
            public void onResult(int code, String message, JSONObject result) {
                if (running) {
                    onApi1(result);
                }
            }
        });
    }

    /** Closes the dialog; the app calls it when it has taken the result. */
    public void gt3Dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Stops the run and its requests and lets go of the dialog (the activity is ending). */
    public void cancelUtils() {
        // Cleared before the cancel, so callbacks that are already posted find the run stopped.
        running = false;
        GeetestTask.cancel();
        gt3Dismiss();
        if (dialog != null) {
            // release is called even when the dialog was not showing, so the dialog of an ended
            // run is still let go.
            dialog.release();
        }
        dialog = null;
        gt3 = null;
    }

    private Gt3Dialog createDialog() {
        final Gt3Dialog d = new Gt3Dialog(activity);
        d.setTitle(lang);
        d.setCanceledOnTouchOutside(dialogTouch);
        d.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // A touch outside stops the run's requests before the app is told, so no result
                // follows close code 2.
                stop();
                listener.gt3CloseDialog(2);
            }
        });
        d.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                // The close fires once per press, on key release and not on repeats. The back key
                // is consumed either way, so the dialog's default cancel, and with it code 2, does
                // not run.
                if (event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount() == 0) {
                    stop();
                    listener.gt3CloseDialog(3);
                    d.dismiss();
                }
                return true;
            }
        });
        d.setGtListener(new Gt3Dialog.GtListener() {
            @Override
            public void onLoad() {
                // a touch on the page: nothing to do in bind mode
            }

            @Override
            public void onError(String msg, Boolean ready) {
                // A ready report is not an error; it passes on that the captcha page is showing.
                if (ready) {
                    listener.gt3DialogReady();
                } else if (running) {
                    // the dialog shows the error itself
                    running = false;
                    listener.gt3DialogOnError(msg);
                }
            }

            @Override
            public void onResult(boolean success, String message) {
                if (success) {
                    // The solved page's message serves both as the JSON handed to the app and as
                    // the page result sent to API2 in app mode.
                    deliver(message, message, "app");
                } else {
                    // A failed attempt does not end the run; the dialog only shakes.
                    d.shake();
                }
            }

            @Override
            public void onCancel() {
                // a touch on the page ended: nothing to do in bind mode
            }

            @Override
            public void onSuccess() {
                // the tick has been drawn; the dialog's GTCallBack hands on the result
            }

            @Override
            public void onClose() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stop();
                        listener.gt3CloseDialog(1);
                    }
                });
            }

            @Override
            public void onOvertime() {
                // the page timed out (code 21): start a new run
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // getGeetest calls cancelUtils first, so the timed-out run's dialog is
                        // released and a new one shows with the same addresses, language and
                        // listener.
                        getGeetest(activity, api1, api2, lang, listener);
                    }
                });
            }
        });
        return d;
    }

    private void stop() {
        running = false;
        GeetestTask.cancel();
    }

    private void onApi1(JSONObject result) {
        // The app sees the API1 answer, even a null one, before it is checked.
        listener.gt3FirstResult(result);
        if (result == null) {
            fail("205");
            return;
        }
        if (!gt3.getSuccess()) {
            // Geetest is down: the app server checks this token itself
            String token = CaptchaManager.md5(gt3.getChallenge());
            // The token is CaptchaManager.md5 of the challenge and fills validate. For example,
            // challenge c and token t give
            // {"geetest_challenge":"c","geetest_validate":"t","geetest_seccode":"t|jordan"}, sent
            // in downTime mode with no page result.
            deliver(resultJson(gt3.getChallenge(), token), null, "downTime");
            return;
        }
        // This starts the gettype.php step. Its callback, like every later one, checks running so
        // that a stopped run goes no further.
        GeetestFactory.startLoad(activity, LoadRequest.url(gt3), gt3, new GeetestCallback<JSONObject>() {
            @Override
            public void onResult(int code, String message, JSONObject result) {
                if (running) {
                    onGetType(result);
                }
            }
        });
    }

    private void onGetType(JSONObject result) {
        // Both data and data.aspect_radio must be objects. A null answer, or either object
        // missing, ends the run with 206.
        JSONObject ratios = result == null ? null : result.optJSONObject("data");
        ratios = ratios == null ? null : ratios.optJSONObject("aspect_radio");
        if (ratios == null) {
            fail("206");
            return;
        }
        for (Iterator<String> it = ratios.keys(); it.hasNext(); ) {
            String type = it.next();
            // optInt stores 0 for a value that is not a number.
            aspectRatios.put(type, ratios.optInt(type));
        }
        // get.php is asked with a null url, so the default server is used. Its non-null answer
        // starts ajax.php with the app's user info; a null answer from either request gives 207 or
        // 208.
        GeetestFactory.startCheck(activity, null, gt3, new GeetestCallback<JSONObject>() {
            @Override
            public void onResult(int code, String message, JSONObject result) {
                if (running) {
                    if (result == null) {
                        fail("207");
                    } else {
                        GeetestFactory.startValidateWithMap(activity, null, null, gt3, listener.gt3UserInfo(), new GeetestCallback<JSONObject>() {
                            @Override
                            public void onResult(int code, String message, JSONObject result) {
                                if (running) {
                                    onAjax(result);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    private void onAjax(JSONObject response) {
        if (response == null) {
            fail("208");
            return;
        }
        // The result set on the run during the ajax step picks the outcome: success, forbidden, or
        // a captcha type.
        String result = gt3.getResult();
        if ("success".equals(result)) {
            // no captcha needed: show the tick, then hand on the result
            final String json = resultJson(gt3.getChallenge(), gt3.getValidate());
            // The callback is set before showSuccess so it is already in place when the dialog
            // hands on the result after the tick.
            dialog.setCallBack(new GTCallBack() {
                @Override
                public void onCallBack() {
                    deliver(json, null, "one");
                }
            });
            dialog.showSuccess();
        } else if ("forbidden".equals(result)) {
            fail("200");
        } else {
            // Any other result is treated as a captcha type. A type missing from gettype's list
            // gets ratio 0.
            Integer ratio = aspectRatios.get(result);
            dialog.configure(new GtCaptchaData(gt3.getGt(), gt3.getChallenge(), gt3.getApi_server(), gt3.getStatic_servers(),
                    result, gt3.getSlide(), ratio == null ? 0 : ratio), config, lang, false);
        }
    }

    /** Hands the result to the app (custom mode) or to API2. */
    private void deliver(String json, String pageResult, String mode) {
        // Returns when the run has already ended, e.g. when the dialog was cancelled while the
        // tick was drawing.
        if (!running) {
            return;
        }
        if (listener.gt3SetIsCustom()) {
            // In custom mode the run ends here and API2 is never asked.
            running = false;
            listener.gt3GetDialogResult(true, json);
            return;
        }
        // Otherwise the app sees the JSON first, and then API2 is called with the page result, the
        // mode and the app's extra fields.
        listener.gt3GetDialogResult(json);
        GeetestFactory.startValidate(activity, pageResult, mode, listener.gt3SecondResult(), gt3, new GeetestCallback<String>() {
            @Override
            public void onResult(int code, String message, String result) {
                if (!running) {
                    return;
                }
                // Only a non-null API2 answer ends the run and closes the dialog. A null answer
                // leaves the dialog up, showing error 209.
                if (result == null) {
                    fail("209");
                } else {
                    running = false;
                    listener.gt3DialogSuccessResult(result);
                    gt3Dismiss();
                }
            }
        });
    }

    private void fail(String code) {
        // Only the first failure of a run is reported. Later failures, and failures after a stop,
        // return here.
        if (!running) {
            return;
        }
        running = false;
        if (dialog != null && dialog.isShowing()) {
            // The error is shown in the dialog only while it is showing, but the app is told in
            // either case.
            dialog.showOvertime(activity.getString(Gt3GeetestTestMsg.getOvertime()), code);
        }
        listener.gt3DialogOnError(code);
    }

    private static String resultJson(String challenge, String validate) {
        JSONObject json = new JSONObject();
        try {
            json.put("geetest_challenge", challenge);
            json.put("geetest_validate", validate);
            // For example, validate v gives seccode "v|jordan".
            json.put("geetest_seccode", validate + "|jordan");
        } catch (JSONException e) {
            // The keys are constant strings and the values are strings, so put is not expected to
            // throw here.
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
