/*
 * Serializable wrapper around one NewOrganDataScore_Data payload, held in a single data field.
 */
package com.caltetix.biobridge.fan.datas

import java.io.Serializable

data class NewOrganDataScore(
    val data:NewOrganDataScore_Data
) : Serializable
