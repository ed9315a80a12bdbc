package com.caltetix.biobridge.fan.datas

import com.caltetix.biobridge.data.CellEntity

/** The cells of one body system, as the cell-energy list groups them. */
data class CellSystemEntity(
    val cells: MutableList<CellEntity>,
    val systemName: String
)
