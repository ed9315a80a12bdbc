/*
 * Holds the createDate of the report on screen in one process-wide field, which is read and
 * written only through these two functions.
 */
package com.caltetix.biobridge.fan

/**
 * Date (createDate) of the health report on screen: HealthDataV2Activity sets it when it shows a
 * record, and the report requests (body data, ECG, acupoint result, PDF) send it as their "date".
 * Null until a report is shown, which asks the server for the latest one.
 */
private var currentReportDate: String? = null

fun getReportDate(): String? = currentReportDate

fun setReportDate(date: String?) {
    currentReportDate = date
}
