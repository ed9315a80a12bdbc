/*
 * A plain holder of the three indices, with no date or user.
 */
package com.caltetix.biobridge.newsdk

/**
 * One day's health (HI), sleep (SQI) and exercise (EI) indices.
 */
class HISQIEI {
    var HI: Double = 0.0
    var SQI: Double = 0.0
    var EI: Double = 0.0
}
