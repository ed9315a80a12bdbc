package com.caltetix.biobridge.data

/** One cell row of a body system: its value in yesterday's data (-1: none) and in the current data. */
data class CellEntity(val systemName: String, val cellName: String, val yesterday: Int, val health: Int)
