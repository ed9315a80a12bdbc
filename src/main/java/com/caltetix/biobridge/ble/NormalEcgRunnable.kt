/*
 * Plays the nomal array in ecg_view2 with the same grow-then-slide window used for the downloaded
 * trace. It waits on ecg_view's canvas width instead and steps by 8 × playStatus2, so each trace
 * follows its own play status.
 */
package com.caltetix.biobridge.ble

import com.caltetix.biobridge.R
import com.yx.ecglineview.customview.EcgView

class NormalEcgRunnable(val outer: EcgDataLoadRunnable) : Runnable {
    override fun run() {
        outer.outer.outer.outer.apply {
            // 等好执行完成
            var width = 0
            while (width == 0) {
                width = findViewById<EcgView>(R.id.ecg_view).canvasWidth()
                Thread.sleep(10)
            }
            while (true) {
                // 通过conut算出从哪开始画
                var count = 0
                var end = 0
                while (true) {
                    // A fresh copy of nomal is taken each tick, so every slice is cut from the
                    // array as it stands at that moment.
                    val ecgData = nomal.copyOf()
                    val subList = ecgData.copyOfRange(count, Math.min(ecgData.size, count + end))
                    findViewById<EcgView>(R.id.ecg_view2)
                        .drawData(
                            subList.toList(),
                            ecgHeight
                        )
                    Thread.sleep(195)
                    count += 8 * playStatus2
                    end += 8 * playStatus2
                    if (end + count > width) {
                        end = width
                    }
                    if (end > width) end = width
                    if (end != width) {
                        count = 0
                    }
                    // Clamps count so the window's end stays inside the data; with fewer samples
                    // than the window, count stays at 0 and the whole array is drawn.
                    if (count > ecgData.size - end) {
                        count = Math.max(0, ecgData.size - end)
                        continue
                    }
                    // A negative play status shrinks end; once end drops below zero, the inner
                    // loop exits and the outer loop restarts both count and end at 0.
                    if (count < 0 || end < 0) break
                }
            }
        }
    }
}
