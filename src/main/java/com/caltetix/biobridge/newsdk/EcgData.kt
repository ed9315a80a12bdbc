package com.caltetix.biobridge.newsdk

/**
 * ECG/HRV result of a detection, uploaded by BleDetectionSendRequest (fetchWatchHealthData).
 */
data class EcgData(
    val bpm: Int,
    val ibi: Float,
    val sdnn: Float,
    val rmmsd: Float,
    val pnn20: Int,
    val pnn50: Int,
    val lFnorm: Int,
    val hFnrom: Int,
    val lf: Float,
    val breath: Float,
    val sdsd: Int,
    val signal: Int,
    val power: Int,
    val vlf: Int,
    val waveformList: ArrayList<Int>
)
