package com.caltetix.biobridge

/** One report date row of the history-report list. */
data class Date_report(val date_report: String)
