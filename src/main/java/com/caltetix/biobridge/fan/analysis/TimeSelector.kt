/*
 * Holds the process-wide year and month shared by the trend fragments, both zero at start.
 */
package com.caltetix.biobridge.fan.analysis

/**
 * The year and month (0-based) whose trend charts are on screen; each trend fragment sets them
 * when it builds its view and reads them for its title.
 */
object TimeSelector {
    var yearIndex: Int = 0
    var monthIndex: Int = 0
}
