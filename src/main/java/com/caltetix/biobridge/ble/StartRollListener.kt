/*
 * Turns the single-pass acupoint roll into an endless loop by restarting the same AnimatorSet
 * whenever it ends; the other callbacks do nothing.
 */
package com.caltetix.biobridge.ble

import android.animation.Animator
import android.animation.AnimatorSet

/**
 * End of one pass of the acupoint roll (MEASURE_TIME long): the list rolls again from the top
 * while the detection goes on. stopRoll removes this listener before cancelling, so a stopped roll
 * does not restart.
 */
class StartRollListener(private val animatorSet: AnimatorSet) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {
    }

    /**
     * cancel also ends an animator and reaches this callback, which is why the listener has to be
     * removed before a roll is cancelled.
     */
    override fun onAnimationEnd(animation: Animator) {
        animatorSet.start()
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
