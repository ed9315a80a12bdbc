/*
 * Serializable wrapper around one NewOrganDataExplain_Data payload, held in a single data field.
 */
package com.caltetix.biobridge.fan.datas

import java.io.Serializable

data class NewOrganDataExplain(
    val data: NewOrganDataExplain_Data
) : Serializable
