package com.caltetix.biobridge.newsdk

/**
 * What the band reported about itself; version is the firmware number as digits, e.g. "192".
 */
data class DeviceData(val version: String)
