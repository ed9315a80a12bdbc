/*
 * Passes the face-match answer in memory from the requesting screen to the screen that shows it;
 * only saveCache writes.
 */
package com.caltetix.biobridge.data

/** Keeps the last face-match answer, and the face picture it was made from, for the result screen. */
object FaceDataCache {
    var faceData: List<FaceData> = emptyList()
        private set

    var img: String = ""
        private set

    fun saveCache(data: List<FaceData>?, img: String) {
        // A null answer is stored as an empty list, so readers never see null.
        faceData = data ?: emptyList()
        this.img = img
    }
}
