package com.caltetix.biobridge.ble

/**
 * What ReplayDetectionResultConsumer works on: the replay screen whose views it fills, and the
 * ECG response whose recording its follow-up task plays.
 */
class ReplayDetectionInitCallback(val activity: ReplayDetectionActivity, val ecgResponse: EcgResponseConsumer)
