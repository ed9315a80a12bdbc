package server

import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Stand-in for the WAQI air-quality service (api.waqi.info, which the environment screen asks at
 * biobridge.url.waqi; [BiobridgeServer.pointAppHere] points that setting here): `feed/geo:LAT;LON/`
 * answers {status "ok", data} in WAQI's feed shape. The token is not checked.
 *
 * Air quality can't be had, so it follows from the coordinates and the day n of the year (China
 * time) by this rule, with k = ⌊10·|lat| + 10·|lon|⌋: pm25 = 15 + (k + 7n) mod 60, o3 = 10 +
 * (⌊3·|lat|⌋ + 5n) mod 40, uvi = 1 + (⌊|lon|⌋ + n) mod 10; no2 = pm25 / 2, so2 = pm25 / 5, co =
 * pm25 / 10 (one decimal), p = 1013 − ⌊|lat| / 3⌋; aqi = max(2·pm25, o3); the station is named
 * after the coordinates; forecast.daily has days −2..+4 with avg as above, max = avg + 5, min =
 * max(0, avg − 5).
 */
class WaqiPaths : BiobridgeServer.Paths {

    override fun answer(req: BiobridgeServer.Request): Any? {
        val m = Regex("feed/geo:(-?[0-9.]+);(-?[0-9.]+)/?").matchEntire(req.path) ?: return null
        val lat = m.groupValues[1].toDouble()
        val lon = m.groupValues[2].toDouble()
        return mapOf("status" to "ok", "data" to feed(lat, lon, ZonedDateTime.now(ZoneId.of("Asia/Shanghai"))))
    }

    companion object {
        private fun round1(v: Double) = (v * 10).roundToInt() / 10.0

        fun pm25(lat: Double, lon: Double, d: LocalDate) = 15 + ((10 * abs(lat) + 10 * abs(lon)).toInt() + 7 * d.dayOfYear) % 60
        fun o3(lat: Double, d: LocalDate) = 10 + ((3 * abs(lat)).toInt() + 5 * d.dayOfYear) % 40
        fun uvi(lon: Double, d: LocalDate) = 1 + (abs(lon).toInt() + d.dayOfYear) % 10

        fun feed(lat: Double, lon: Double, now: ZonedDateTime): Map<String, Any?> {
            val today = now.toLocalDate()
            val pm25 = pm25(lat, lon, today)
            val o3 = o3(lat, today)
            fun v(value: Number) = mapOf("v" to value)
            fun daily(avg: (LocalDate) -> Int) = (-2..4).map { i ->
                val day = today.plusDays(i.toLong())
                val a = avg(day)
                mapOf("avg" to a, "day" to day.toString(), "max" to a + 5, "min" to maxOf(0, a - 5))
            }
            // The data map has no idx, city or dominentpol field, which WAQI's real feed puts in
            // data beside aqi, iaqi, time and forecast, so code that reads them gets nothing here.
            return mapOf(
                "aqi" to maxOf(2 * pm25, o3),
                "attributions" to listOf(mapOf("name" to "WAQI stand-in (geo %.2f,%.2f)".format(lat, lon))),
                "iaqi" to mapOf("co" to v(round1(pm25 / 10.0)), "pm25" to v(pm25), "o3" to v(o3), "no2" to v(round1(pm25 / 2.0)),
                    "so2" to v(round1(pm25 / 5.0)), "p" to v(1013 - (abs(lat) / 3).toInt())),
                "time" to mapOf("s" to now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:00:00"))),
                "forecast" to mapOf("daily" to mapOf(
                    "o3" to daily { o3(lat, it) },
                    "pm25" to daily { pm25(lat, lon, it) },
                    "uvi" to daily { uvi(lon, it) })))
        }
    }
}
