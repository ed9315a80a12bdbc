package server

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Stand-in for the server's health records (part of [BiobridgeServer]): api/fetchHealthData3 keeps
 * each uploaded detection (every field as sent, waveformList's repeated fields included) for the
 * account or for the partner it names; api/getRecentHealthData2 and api/follow/getRecentHealthData
 * answer the subject's records newest first, in the shape of the app's HealthData.
 *
 * The real server's analysis can't be had, so a record's scores follow from the uploaded values by
 * this rule: each tile scores 100 at its ideal value and loses 100 points per "spread" away from it,
 * kept within 20..100 (see [tiles]); healthIndex is the tiles' mean (one decimal); alert is
 * [0, 0, 0] when healthIndex is 60 or more, else [1, illness 1 + heart % 10, (60 - healthIndex) / 60];
 * immunity is scored from Pnn50 when SDNN is above 0, else null; wealthTip tells the heart rate; the
 * server raises no objection to a new detection (detectTip null). Dates are China time.
 */
class HealthRecords(private val server: BiobridgeServer) : BiobridgeServer.Paths {

    override fun answer(req: BiobridgeServer.Request): Any? {
        val user = req.user ?: return null
        return when (req.path) {
            "api/fetchHealthData3" -> {
                val subject = if (req.int("partnerId") > 0) "partner:" + req.int("partnerId") else user.mobile
                val record = BiobridgeServer.Record(subject, System.currentTimeMillis(), req.all)
                server.records += record
                server.ok(healthData(record))
            }
            "api/getRecentHealthData2", "api/follow/getRecentHealthData" ->
                server.ok(server.recordsOf(server.subject(req)).map { healthData(it) })
            else -> null
        }
    }

    companion object {
        /** Tile name to (uploaded field, ideal value, spread). */
        val tiles = linkedMapOf(
            "mentalHealth" to Triple("LFnorm", 50.0, 100.0),
            "physicalHealth" to Triple("IBI", 857.0, 600.0),
            "metabolism" to Triple("breath", 16.0, 20.0),
            "energy" to Triple("SDNN", 50.0, 100.0),
            "fluidBalance" to Triple("rMMSD", 40.0, 80.0),
            "vitality" to Triple("heart", 70.0, 60.0),
            "cells" to Triple("pNN20", 50.0, 100.0))

        fun score(value: Double, ideal: Double, spread: Double): Double =
            (100 - abs(value - ideal) * 100 / spread).coerceIn(20.0, 100.0).roundToInt().toDouble()

        /** [time] in China time. */
        fun format(pattern: String, time: Long) =
            SimpleDateFormat(pattern, Locale.CHINA).apply { timeZone = TimeZone.getTimeZone("Asia/Shanghai") }.format(Date(time))

        /** The record as the app's HealthData reads it. */
        fun healthData(r: BiobridgeServer.Record): Map<String, Any?> {
            val scores = tiles.mapValues { (_, t) -> score(r.value(t.first), t.second, t.third) }
            val index = (scores.values.average() * 10).roundToInt() / 10.0
            val heart = r.value("heart").toInt()
            val alert = if (index >= 60) listOf(0.0, 0.0, 0.0) else listOf(1.0, 1.0 + heart % 10, (60 - index) / 60)
            return scores + mapOf(
                "detectTime" to r.detectTime,
                "detectTip" to null,
                "createDate" to format("yyyy-MM-dd HH:mm:ss", r.detectTime),
                "dateAt" to format("yyyy-MM-dd", r.detectTime),
                "healthIndex" to index,
                "alert" to alert,
                "wealthTip" to "心率 $heart 次/分",
                "immunity" to if (r.value("SDNN") > 0) score(r.value("Pnn50"), 20.0, 60.0) else null)
        }
    }
}
