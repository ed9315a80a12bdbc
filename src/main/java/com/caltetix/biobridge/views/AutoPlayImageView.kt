/*
 * Cycles an ImageView through a list of drawable resource ids. start posts a runnable that shows
 * one frame and reposts itself after the delay; stop and destroy cancel it, and isPlay prevents a
 * second post. imageIndex survives stop and setImages, so playback resumes from the old position.
 */
package com.caltetix.biobridge.views

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.widget.ImageView

import java.util.LinkedList

class AutoPlayImageView(context: Context?, attrs: AttributeSet?) : ImageView(context, attrs) {
    private var isLoop = true
    /**
     * Posting to the context's main looper runs frames on the UI thread; a null context throws
     * here.
     */
    private val autoHandler = Handler(context!!.mainLooper)
    private val autoPlayRunnable =
        AutoPlayRunnable()

    private var imageIdList = LinkedList<Int>()
    private var imageIndex = 0
    private var millisecond = 0

    private var isPlay = false

    fun destroy() {
        isPlay = false
        autoHandler.removeCallbacks(autoPlayRunnable)
        imageIdList.clear()
    }

    fun setImages(vararg imagesId: Int) {
        imageIdList.clear()
        imageIdList.addAll(imagesId.toList())
    }

    fun setImages(images: Array<Int>) {
        imageIdList.clear()
        imageIdList.addAll(images)
    }

    fun start(millisecond: Int, isLoop: Boolean = true) {
        this.millisecond = millisecond
        this.isLoop = isLoop
        // Starting while already playing only changes the delay and loop flag, and an empty list never starts.
        if (!imageIdList.isEmpty() && !isPlay) {
            autoHandler.post(autoPlayRunnable)
            isPlay = true
        }
    }

    fun stop() {
        isPlay = false
        autoHandler.removeCallbacks(autoPlayRunnable)
    }

    inner class AutoPlayRunnable : Runnable {
        override fun run() {
            // With three ids and 100 ms, frames show at 0, 100 and 200 ms, the index resets at 300
            // and frame 0 returns at 400, so the last frame stays two ticks.
            if (imageIndex < imageIdList.size) {
                setImageResource(imageIdList[imageIndex])
                imageIndex++
            }else if(isLoop){
                // past the last frame: restart from the first one on the next tick
                imageIndex = 0
            }

            autoHandler.postDelayed(this, millisecond.toLong())
        }
    }

}
