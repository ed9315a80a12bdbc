package com.caltetix.biobridge

/** Group title row of the history-report list. */
data class Date_tittle(val date_tittle: String)
