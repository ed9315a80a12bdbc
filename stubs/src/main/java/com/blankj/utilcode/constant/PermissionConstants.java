// Stand-in for Blankj utilcode 1.x (com.blankj:utilcode, not served by the registry):
// the permission-group names the app asks for.
package com.blankj.utilcode.constant;

import android.Manifest;

public final class PermissionConstants {
    public static final String CAMERA = Manifest.permission_group.CAMERA;
    public static final String STORAGE = Manifest.permission_group.STORAGE;

    private PermissionConstants() {
    }
}
