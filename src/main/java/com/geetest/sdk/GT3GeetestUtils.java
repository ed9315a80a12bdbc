/*
 * Declares only the ButtonListener states a captcha button moves through, from init and loading to
 * success, cancel, finish or error.
 */
package com.geetest.sdk;

/**
 * Button-mode API of the captcha (its run is CaptchaManager).
 */
public class GT3GeetestUtils {
    /**
     * States of the captcha button.
     */
    public interface ButtonListener {
        void onInit();

        void onStart();

        void onLoading();

        void onLogoShow();

        void onLogoHide();

        void onReady();

        void onSuccess();

        void onCancel();

        void onFinish();

        void onError(String message, String code);
    }
}
