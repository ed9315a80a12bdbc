package com.caltetix.biobridge.fan.datas

/**
 * One detection result. [alert] holds three values: [0] risk flag, [1] the illness (1..10),
 * [2] its share; the other numbers are the scores of the metric tiles.
 */
data class HealthData(
    val detectTime: Long = 0,
    val detectTip: String? = null,
    val createDate: String = "",
    val dateAt: String = "",
    val healthIndex: Double = 0.0,
    val alert: List<Double> = emptyList(),
    val wealthTip: String? = null,
    val mentalHealth: Double = 0.0,
    val physicalHealth: Double = 0.0,
    val metabolism: Double = 0.0,
    val energy: Double = 0.0,
    val fluidBalance: Double = 0.0,
    val vitality: Double = 0.0,
    val cells: Double = 0.0,
    val immunity: Double? = null
)
