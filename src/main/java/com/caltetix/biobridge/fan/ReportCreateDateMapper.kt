/*
 * Maps a HealthData record to its createDate string for underscore collection helpers.
 */
package com.caltetix.biobridge.fan

import com.caltetix.biobridge.fan.datas.HealthData
import com.github.underscore.Function

// Function对象，用于从健康数据映射获取创建日期
object ReportCreateDateMapper : Function<HealthData, String> {
    override fun apply(data: HealthData): String = data.createDate
}
