package com.caltetix.biobridge.data

/** One group of the server's face-match answer (api/face/match): its title text and pictures. */
data class FaceData(val text: String, val imgs: List<ImgData>)
