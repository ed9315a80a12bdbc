/*
 * Reports the free space on the data partition in whole megabytes.
 */
package com.caltetix.biobridge.fan.analysis

import android.os.Environment
import android.os.StatFs

object SDCardUtils {

    /**
     * Free space of the internal data partition in MB, the unit of the 100 MB a version download
     * asks for.
     */
    fun getAvailableInternalMemorySize(): Long {
        val stat = StatFs(Environment.getDataDirectory().path)
        // Integer division rounds down, so 150.9 MB of free space reads 150.
        return stat.availableBytes / (1024 * 1024)
    }
}
