/*
 * Each constant is both posted on EventBus and kept in HplusSDK.detectStatus; only ECG and SPO2
 * count as a detection in progress.
 */
package com.caltetix.biobridge.newsdk

/**
 * Phase of a band detection, posted on EventBus by HplusSDK: ECG while the band measures, SPO2
 * once the pulse (BaseInfoData) is in, FINISH once the ECG analysis (EcgData) is in, SEC70 when
 * the band sent nothing in time, NotConnect when the band is not connected, STOP when the user
 * stopped.
 */
enum class DetectStatusValue {
    ECG,
    SPO2,
    FINISH,
    SEC70,
    NotConnect,
    STOP
}
