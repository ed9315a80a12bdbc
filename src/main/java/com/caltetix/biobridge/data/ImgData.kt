package com.caltetix.biobridge.data

/** One picture of a face-match result: the server's image file name and its caption. */
data class ImgData(val img: String, val text: String)
