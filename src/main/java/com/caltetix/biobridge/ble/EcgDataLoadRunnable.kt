/*
 * Downloads comma-separated ECG integers from the assets URL joined with ecgData, then starts one
 * thread drawing nomal and another drawing the downloaded samples.
 */
package com.caltetix.biobridge.ble

import com.caltetix.biobridge.base.BiobridgeSystem
import kotlin.jvm.internal.Ref
import java.net.URL

class EcgDataLoadRunnable(val outer: EcgResponseConsumer) : Runnable {
    override fun run() {
        // 获取到字符串
        val arrayList = Ref.ObjectRef<List<Int>>()
        arrayList.element = ArrayList(0)
        try {
            val text = URL("${BiobridgeSystem.getEcgAssetsUrl()}${outer.outer.outer.ecgData}").readBytes()
                .toString(Charsets.UTF_8)
            // A single token that toInt cannot parse leaves the whole list empty; both drawing
            // threads start either way.
            arrayList.element = text.split(",").map { it.toInt() }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // 画图
        Thread(NormalEcgRunnable(this)).start()
        Thread(IntDataEcgRunnable(this,arrayList)).start()
    }
}
