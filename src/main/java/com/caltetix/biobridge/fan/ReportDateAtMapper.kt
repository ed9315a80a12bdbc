/*
 * Maps a HealthData record to its dateAt string for underscore collection helpers.
 */
package com.caltetix.biobridge.fan

import com.caltetix.biobridge.fan.datas.HealthData
import com.github.underscore.Function

// Function对象，用于从健康数据映射获取测量日期
object ReportDateAtMapper : Function<HealthData, String> {
    override fun apply(data: HealthData): String = data.dateAt
}
