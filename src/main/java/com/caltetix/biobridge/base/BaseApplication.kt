/*
 * Sets up process-wide state once per app start. It keeps the Application in a static field, runs
 * the general and utility initializers and registers the band SDK. It then tunes the face SDK's
 * shared config with quality and head-pose limits and an eye-only liveness list, starts that SDK
 * with its license names and hands the config back to it.
 */
package com.caltetix.biobridge.base

import android.app.Application
import com.baidu.idl.face.platform.FaceConfig
import com.baidu.idl.face.platform.FaceSDKManager
import com.baidu.idl.face.platform.LivenessTypeEnum
import app.support.util.init.AppInitializer
import com.caltetix.biobridge.newsdk.HplusSDK
import fan.zhang.utils.UtilSDK
import java.util.ArrayList

class BaseApplication : Application() {
    companion object {
        /**
         * This is set first in onCreate, and reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var context: BaseApplication
    }

    override fun onCreate() {
        super.onCreate()
        context = this
        AppInitializer.init(this)
        // the band SDK takes the band's replies from the start, also those after an auto-reconnect
        HplusSDK.register()
        UtilSDK.init(null, false)
        val instance = FaceSDKManager.getInstance()
        val faceConfig: FaceConfig = instance.getFaceConfig()
        faceConfig.setNotFaceValue(.9f)
        faceConfig.setOcclusionValue(.1f)
        faceConfig.setMinFaceSize(200)
        faceConfig.setBlurnessValue(.1f)
        faceConfig.setHeadPitchValue(10)
        faceConfig.setHeadRollValue(10)
        faceConfig.setHeadYawValue(10)
        val livenessType: MutableList<LivenessTypeEnum> =
            ArrayList<LivenessTypeEnum>()
        // Eye is the only liveness action in the list.
        livenessType.add(LivenessTypeEnum.Eye)
        faceConfig.setLivenessTypeList(livenessType)
        with(FaceSDKManager.getInstance()) {
            initialize(
                this@BaseApplication,
                "caltetix-face-android",
                "idl-license.face-android"
            )
            // The config is applied after initialize and carries the limits set above.
            setFaceConfig(faceConfig)
        }
    }
}
