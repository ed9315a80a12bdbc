/*
 * Wraps the native AlloneSdkWrapper library and reports results through caller-supplied callbacks.
 * The library is loaded once when the class loads, and each instance calls initSdk in its
 * constructor. get and set store the caller's callback in a field, then pass the raw text to
 * native getData or setData together with a key built from getMdn, getHrv and the caller's key.
 * onGetCallback and onSetCallback run RNCryptor decryption or encryption asynchronously and hand a
 * non-null result to whichever callback is stored at that moment.
 */
package com.caltetix.biobridge.utils;

import tgio.rncryptor.RNCryptorNative;

/**
 * 加解密
 */
public final class AlloneSdkUtil {
    public static final Companion Companion = new Companion();
    /**
     * Holds only the latest callback: a second get before the first result arrives makes the
     * second callback receive both results.
     */
    public OnGetDataCallback onGetDataCallback;
    public OnSetDataCallback onSetDataCallback;

    static {
        System.loadLibrary("AlloneSdkWrapper");
    }

    public AlloneSdkUtil() {
        initSdk();
    }

    private final native void getData(String raw, String key);

    private final native int getHrv();

    private final native int getMdn();

    private final native void initSdk();

    private final native void setData(String raw, String key);

    public final void get(String raw, String key, OnGetDataCallback callback) {
        this.onGetDataCallback = callback;
        // The parts are joined as text, for example getMdn 12, getHrv 7 and key "ab" give "127ab".
        getData(raw, "" + getMDNFun() + getHRVFun() + key);
    }

    public final int getHRVFun() {
        return getHrv();
    }

    public final int getMDNFun() {
        return getMdn();
    }

    public final void onGetCallback(String raw, String key) {
        tgio.rncryptor.RNCryptorNative.decryptAsync(raw, key, new RNCryptorNative.RNCryptorNativeCallback() {
            @Override
            public final void done(String str, Exception exc) {
                AlloneSdkUtil.OnGetDataCallback onGetDataCallback;
                // When str is null, no callback runs and exc is not passed on.
                if (str != null) {
                    onGetDataCallback = AlloneSdkUtil.this.onGetDataCallback;
                    if (onGetDataCallback != null) {
                        AlloneSdkUtil.OnGetDataCallback onGetDataCallback2 = AlloneSdkUtil.this.onGetDataCallback;
                        if (onGetDataCallback2 != null) {
                            onGetDataCallback2.callback(str);
                            return;
                        }
                        return;
                    }
                }
            }
        });
    }

    /**
     * Same as onGetCallback, but through RNCryptorNative.encryptAsync, and it reports to the set
     * callback.
     */
    public final void onSetCallback(String raw, String key) {
        tgio.rncryptor.RNCryptorNative.encryptAsync(raw, key, new RNCryptorNative.RNCryptorNativeCallback() {
            @Override
            public final void done(String str, Exception exc) {
                AlloneSdkUtil.OnSetDataCallback onSetDataCallback;
                if (str != null) {
                    onSetDataCallback = AlloneSdkUtil.this.onSetDataCallback;
                    if (onSetDataCallback != null) {
                        AlloneSdkUtil.OnSetDataCallback onSetDataCallback2 = AlloneSdkUtil.this.onSetDataCallback;
                        if (onSetDataCallback2 != null) {
                            onSetDataCallback2.callback(str);
                            return;
                        }
                        return;
                    }
                }
            }
        });
    }

    public final void set(String raw, String key, OnSetDataCallback callback) {
        this.onSetDataCallback = callback;
        setData(raw, "" + getMDNFun() + getHRVFun() + key);
    }

    public interface OnSetDataCallback {
        void callback(String data);
    }

    public static final class Companion {
        public Companion() {
        }
    }

    public interface OnGetDataCallback {
        void callback(String data);
    }
}
