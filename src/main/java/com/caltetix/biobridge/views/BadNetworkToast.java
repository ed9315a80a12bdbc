/*
 * Shows one shared red toast at the top centre of the screen, built lazily from the application
 * context on first call and reused afterwards, so repeated calls re-show the same toast.
 */
package com.caltetix.biobridge.views;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.caltetix.biobridge.R;
import com.caltetix.biobridge.base.BaseApplication;

public class BadNetworkToast {
    public static Toast toast;

    public static void show(String toastText) {
        // The text only decides whether the toast is shown; what it displays comes from toast_red.
        if (!TextUtils.isEmpty(toastText)) {
            if (toast == null) {
                toast = new Toast(BaseApplication.context);
                View view = LayoutInflater.from(BaseApplication.context).inflate(R.layout.toast_red, null);
                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(view);
            }
            toast.show();
        }
    }
}
