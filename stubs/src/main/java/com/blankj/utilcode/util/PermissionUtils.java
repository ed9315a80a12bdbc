// Stand-in for Blankj utilcode 1.x (com.blankj:utilcode, not served by the registry):
// PermissionUtils. A request for permissions that are not all granted yet runs through the
// transparent PermissionActivity (declare it in the manifest).
package com.blankj.utilcode.util;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class PermissionUtils {

    public interface SimpleCallback {
        void onGranted();

        void onDenied();
    }

    /** The request waiting for PermissionActivity's answer. */
    private static PermissionUtils sCurrent;

    private final List<String> mPermissions;
    private SimpleCallback mCallback;

    private PermissionUtils(String... permissions) {
        mPermissions = expand(permissions);
    }

    /** Each permission group stands for the permissions in it. */
    private static List<String> expand(String... permissions) {
        Set<String> result = new LinkedHashSet<>();
        for (String permission : permissions) {
            if (Manifest.permission_group.STORAGE.equals(permission)) {
                result.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                result.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else if (Manifest.permission_group.CAMERA.equals(permission)) {
                result.add(Manifest.permission.CAMERA);
            } else {
                result.add(permission);
            }
        }
        return new ArrayList<>(result);
    }

    static Application app() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application", e);
        }
    }

    private static List<String> denied(List<String> permissions) {
        Application app = app();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(app, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    public static boolean isGranted(String... permissions) {
        // Group names are expanded here just as permission() expands them, unlike utilcode's
        // isGranted, which checks each string as one single permission.
        return denied(expand(permissions)).isEmpty();
    }

    public static PermissionUtils permission(String... permissions) {
        return new PermissionUtils(permissions);
    }

    public PermissionUtils callback(SimpleCallback callback) {
        mCallback = callback;
        return this;
    }

    /** Reports at once when every permission is granted, else asks the user first. */
    public void request() {
        if (denied(mPermissions).isEmpty()) {
            finish(true);
            return;
        }
        sCurrent = this;
        Application app = app();
        app.startActivity(new Intent(app, PermissionActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private void finish(boolean granted) {
        if (mCallback == null) {
            return;
        }
        if (granted) {
            mCallback.onGranted();
        } else {
            mCallback.onDenied();
        }
    }

    /** Asks for the waiting request's permissions and reports the answer. */
    public static class PermissionActivity extends Activity {
        private static final int REQUEST_CODE = 1;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (sCurrent == null) {
                finish();
                return;
            }
            List<String> denied = denied(sCurrent.mPermissions);
            requestPermissions(denied.toArray(new String[0]), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            PermissionUtils request = sCurrent;
            sCurrent = null;
            finish();
            if (request != null) {
                request.finish(denied(request.mPermissions).isEmpty());
            }
        }
    }
}
