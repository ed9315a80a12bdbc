package com.caltetix.biobridge.newsdk

/**
 * A server line (China or overseas) and its last measured round trip in ms (-1 = not measured).
 */
class LineData(val lineName: String, var lineSpeed: Int)
