/*
 * Serializable models of an organ part's explanation: an optional video link plus rows of item and
 * value.
 */
package com.caltetix.biobridge.fan.datas

import java.io.Serializable

/** The explanation of an organ part: a video and rows of item and value. */
data class NewOrganDataExplain_Data(
    val video_url: String?,
    val explain: List<NewOrganDataExplain_Item>?
) : Serializable

/**
 * One labelled row; both of its fields are non-null.
 */
data class NewOrganDataExplain_Item(
    val item: String,
    val value: String
) : Serializable
