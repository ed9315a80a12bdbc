/*
 * Main-looper handler that runs two self-rescheduling message loops for the detection screen: a
 * progress tick and a touch poll. The tick reads and writes the activity's progress bar. Both
 * loops check HplusSDK.detectStatus through waitForTouch. stopFlag pauses the tick and silences
 * the prompt.
 */
package com.caltetix.biobridge.ble

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.Toast
import com.caltetix.biobridge.newsdk.DetectStatusValue
import com.caltetix.biobridge.newsdk.HplusSDK
import kotlinx.android.synthetic.main.activity_ble_detection.*

/**
 * Drives BleDetectionActivity's progress bar: while stopFlag is down, each WHAT_PROGRESS moves the
 * bar one step, spread over MEASURE_TIME, and stops at 99 (FINISH sets 100). The first step starts
 * the acupoint roll when the band is already measuring (ECG); otherwise WHAT_LONG_TIME_NOT_TOUCH
 * checks again every TOUCH_WAIT_TIME, asks the user to touch the band and starts the roll once the
 * band measures.
 */
class BleDetectionHandler(private val activity: BleDetectionActivity) : Handler(Looper.getMainLooper()) {

    /** Raised while a dialog or a view switch is showing; ticks that arrive then are dropped. */
    var stopFlag: Boolean = false

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            BleDetectionActivity.WHAT_PROGRESS -> {
                // Returning here skips the reschedule, so a stopped tick loop stays stopped until
                // WHAT_PROGRESS is sent again.
                if (stopFlag) {
                    return
                }
                val progress = activity.mDetectionProgressBar.progress
                // Only the bar's first step checks the band, so a bar already past 0 never starts
                // the touch poll from here.
                if (progress == 0) {
                    waitForTouch()
                }
                // At 99 the loop keeps ticking but the bar holds its value.
                if (progress < 99) {
                    activity.setMyProgress(progress + 1)
                }
                // Only one tick is ever queued, however many times WHAT_PROGRESS is sent.
                removeMessages(BleDetectionActivity.WHAT_PROGRESS)
                sendEmptyMessageDelayed(
                    BleDetectionActivity.WHAT_PROGRESS,
                    (BleDetectionActivity.MEASURE_TIME / 100).toLong()
                )
            }

            BleDetectionActivity.WHAT_LONG_TIME_NOT_TOUCH -> {
                // Only the prompt obeys stopFlag; the poll below keeps running even while stopped.
                if (!stopFlag) {
                    Toast.makeText(activity, "请将手指按住手环的感应区", Toast.LENGTH_SHORT).show()
                }
                waitForTouch()
            }
        }
    }

    /** Starts the roll if the band measures, else checks again after TOUCH_WAIT_TIME. */
    private fun waitForTouch() {
        // Clears any queued poll so the two callers never leave two polls pending.
        removeMessages(BleDetectionActivity.WHAT_LONG_TIME_NOT_TOUCH)
        if (HplusSDK.detectStatus === DetectStatusValue.ECG) {
            activity.startRoll()
        } else {
            sendEmptyMessageDelayed(
                BleDetectionActivity.WHAT_LONG_TIME_NOT_TOUCH,
                BleDetectionActivity.TOUCH_WAIT_TIME
            )
        }
    }
}
