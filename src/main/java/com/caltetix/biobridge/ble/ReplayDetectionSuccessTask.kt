/*
 * Runnable that runs an EcgDataLoadRunnable directly on its own thread, reaching the ECG response
 * through consumer.owner.
 */
package com.caltetix.biobridge.ble

/**
 * Follow-up of a filled replay report, run on a background thread: downloads the recorded ECG
 * named by the activity's ecgData and starts the two drawing threads (EcgDataLoadRunnable).
 */
class ReplayDetectionSuccessTask(private val consumer: ReplayDetectionResultConsumer) : Runnable {
    override fun run() {
        EcgDataLoadRunnable(consumer.owner.ecgResponse).run()
    }
}
