package com.caltetix.biobridge.ble

/**
 * One row of the acupoint list that rolls past during a band detection: meridian (jingluo),
 * acupoint (xuewei) and point (dianwei), the three columns of fan.customview.AcupointDescView.
 */
data class AcupointData(val jingluo: String?, val xuewei: String?, val dianwei: String?)
