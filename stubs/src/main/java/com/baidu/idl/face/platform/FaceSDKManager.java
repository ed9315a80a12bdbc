// Stand-in for the Baidu face SDK (com.baidu.idl.face.platform, a licence-checked vendor SDK that
// no registry serves). The SDK runs only with a licence that Baidu's check accepts; this stand-in
// has no way to verify one, so initialize's licence check always refuses and the SDK stays
// unlicensed: nothing (no start, setting or class) gets past that.
package com.baidu.idl.face.platform;

import android.content.Context;
import android.util.Log;

public final class FaceSDKManager {
    private static final String TAG = "FaceSDKManager";
    private static final FaceSDKManager INSTANCE = new FaceSDKManager();

    private FaceConfig faceConfig = new FaceConfig();
    private String refusal = "initialize was not called";

    private FaceSDKManager() {
    }

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    public FaceConfig getFaceConfig() {
        return faceConfig;
    }

    public void setFaceConfig(FaceConfig config) {
        faceConfig = config;
    }

    /** Checks the licence: it is always refused (see the header), and the reason is kept. */
    public void initialize(Context context, String licenseId, String licenseFileName) {
        refusal = "licence " + licenseId + " (" + licenseFileName + ") refused: it cannot be verified";
        Log.e(TAG, refusal);
    }

    /** Why the SDK does not run; never null, as no licence passes. */
    public String getLicenceRefusal() {
        return refusal;
    }
}
