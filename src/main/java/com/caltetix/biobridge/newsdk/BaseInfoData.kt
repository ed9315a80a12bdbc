package com.caltetix.biobridge.newsdk

/**
 * First result of a detection: the pulse the band measured.
 */
data class BaseInfoData(val heart: Int)
