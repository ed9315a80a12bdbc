/*
 * Animates the downloaded samples in ecg_view as a window moving through the list. After polling
 * every 10 ms until ecg_view2 reports a nonzero canvas width, it redraws every 195 ms. The window
 * first grows from the start by 8 × playStatus samples per tick until its length equals the width,
 * then slides forward by that step.
 */
package com.caltetix.biobridge.ble

import com.caltetix.biobridge.R
import com.yx.ecglineview.customview.EcgView
import kotlin.jvm.internal.Ref

class IntDataEcgRunnable(val outer: EcgDataLoadRunnable, val intData: Ref.ObjectRef<List<Int>>) :
    Runnable {
    override fun run() {
        outer.outer.outer.outer.apply {
            // 等好执行完成
            var width = 0
            while (width == 0) {
                width = findViewById<EcgView>(R.id.ecg_view2).canvasWidth()
                Thread.sleep(10)
            }
            while (true) {
                // 通过conut算出从哪开始画
                var count = 0
                var end = 0
                while (true) {
                    val ecgData = intData.element.toIntArray()
                    val subList = ecgData.copyOfRange(count, Math.min(ecgData.size, count + end))
                    findViewById<EcgView>(R.id.ecg_view).drawData(
                        subList.toList(),
                        ecgHeight
                    )
                    Thread.sleep(195)
                    // With playStatus 1 and width 800, end reaches 792 while count resets to 0;
                    // the next tick gives end 800 and count 8, after which count advances 8 per
                    // tick.
                    count += 8 * playStatus
                    end += 8 * playStatus
                    if (end + count > width) {
                        end = width
                    }
                    if (end > width) end = width
                    if (end != width) {
                        count = 0
                    }
                    // Clamps count to the last full window; data shorter than the window starts
                    // drawing from the beginning.
                    if (count > ecgData.size - end) {
                        count = Math.max(0, ecgData.size - end)
                        continue
                    }
                    if (count < 0 || end < 0) break
                }
            }
        }
    }
}
