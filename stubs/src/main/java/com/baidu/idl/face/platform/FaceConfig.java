// Stand-in for the Baidu face SDK (com.baidu.idl.face.platform, a licence-checked vendor SDK that
// no registry serves): the detection thresholds, kept for the SDK (which never runs: its licence
// check refuses, see FaceSDKManager).
package com.baidu.idl.face.platform;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the face SDK's FaceConfig, this stub has no getters: the thresholds are only stored and
 * shown by toString, and no detection reads them.
 */
public class FaceConfig {
    private float notFaceValue;
    private float occlusionValue;
    private int minFaceSize;
    private float blurnessValue;
    private int headPitchValue;
    private int headRollValue;
    private int headYawValue;
    private List<LivenessTypeEnum> livenessTypeList = new ArrayList<>();

    public void setNotFaceValue(float value) {
        notFaceValue = value;
    }

    public void setOcclusionValue(float value) {
        occlusionValue = value;
    }

    public void setMinFaceSize(int value) {
        minFaceSize = value;
    }

    public void setBlurnessValue(float value) {
        blurnessValue = value;
    }

    public void setHeadPitchValue(int value) {
        headPitchValue = value;
    }

    public void setHeadRollValue(int value) {
        headRollValue = value;
    }

    public void setHeadYawValue(int value) {
        headYawValue = value;
    }

    public void setLivenessTypeList(List<LivenessTypeEnum> list) {
        livenessTypeList = new ArrayList<>(list);
    }

    @Override
    public String toString() {
        return "FaceConfig{notFace=" + notFaceValue + ", occlusion=" + occlusionValue
                + ", minFaceSize=" + minFaceSize + ", blurness=" + blurnessValue
                + ", pitch=" + headPitchValue + ", roll=" + headRollValue + ", yaw=" + headYawValue
                + ", liveness=" + livenessTypeList + "}";
    }
}
