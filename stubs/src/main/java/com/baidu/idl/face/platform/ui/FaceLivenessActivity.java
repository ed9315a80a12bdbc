// Stand-in for the Baidu face SDK's UI module (com.baidu.idl.face.platform.ui, not served): the
// liveness screen. It runs only on a licensed SDK; the licence check always refuses (see
// FaceSDKManager), so the screen tells the user why and closes without a result.
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.baidu.idl.face.platform.FaceSDKManager;

public class FaceLivenessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, FaceSDKManager.getInstance().getLicenceRefusal(), Toast.LENGTH_LONG).show();
        finish();
    }
}
