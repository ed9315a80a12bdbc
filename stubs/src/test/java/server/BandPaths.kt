package server

import java.time.LocalDate
import java.time.ZoneOffset
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.tan

/**
 * Stand-in for the server's band binding and for the weather service at biobridge.url.weather
 * (part of [BiobridgeServer]): api/bindWatch keeps the MAC and name of a main band (own=1) on the
 * account, so that login and api/getBleInfo2 answer them as bleData.macAddress and bleName (an
 * extra band, own=0, is accepted and not kept); `weather?lat=&lon=` answers the current weather
 * and a 7-day forecast.
 *
 * The weather can't be had, so it follows from the coordinates and the date (UTC) by this rule:
 * season s = cos(2π(day of year − 200)/365), negated south of the equator; temp = 27 − 0.4·|lat|
 * + 10·s °C; wind_speed = 2 + |lat|/15 m/s; feels_like = temp − wind_speed/2; humidity = 50 +
 * 30·cos(lon°); clouds = (|10·lat| + |10·lon| + day of year) mod 101 %; icon and description from
 * humidity over 75 (10d, 小雨), else clouds under 20 (01d, 晴), under 60 (03d, 多云) or more
 * (04d, 阴); sunrise and sunset (s) from the solar declination and the hour angle at lat, solar
 * noon at 12:00 UTC − lon/15 h. daily[i] is day i from today (dt at 12:00 UTC, its icon by the
 * same rule).
 */
class BandPaths(private val server: BiobridgeServer) : BiobridgeServer.Paths {

    override fun answer(req: BiobridgeServer.Request): Any? = when (req.path) {
        "weather" -> {
            val lat = req.p["lat"]?.toDoubleOrNull()
            val lon = req.p["lon"]?.toDoubleOrNull()
            if (lat == null || lon == null) server.fail(400, "lat and lon are required")
            else server.ok(weather(lat, lon, LocalDate.now(ZoneOffset.UTC)))
        }
        "api/bindWatch" -> req.user?.let { user ->
            if (req.p["macAddress"].isNullOrEmpty()) server.fail(1005, "macAddress is required")
            else {
                if (req.int("own") == 1) {
                    user.macAddress = req.p["macAddress"]
                    req.p["name"]?.let { user.bleName = it }
                }
                server.ok(null)
            }
        }
        else -> null
    }

    companion object {
        private fun round1(v: Double) = (v * 10).roundToInt() / 10.0

        private class Day(val lat: Double, val lon: Double, val date: LocalDate) {
            val n = date.dayOfYear
            val season = cos(2 * PI * (n - 200) / 365) * (if (lat < 0) -1 else 1)
            val temp = round1(27 - 0.4 * abs(lat) + 10 * season)
            val wind = round1(2 + abs(lat) / 15)
            val humidity = (50 + 30 * cos(Math.toRadians(lon))).roundToInt()
            val clouds = ((abs(lat * 10) + abs(lon * 10)).toInt() + n) % 101
            val icon = when {
                humidity > 75 -> "10d"
                clouds < 20 -> "01d"
                clouds < 60 -> "03d"
                else -> "04d"
            }
            val description = mapOf("10d" to "小雨", "01d" to "晴", "03d" to "多云", "04d" to "阴")[icon]
            val midnight = date.atStartOfDay(ZoneOffset.UTC).toEpochSecond()

            /** Sunrise and sunset (s): hour angle of the sun at the horizon for the day's declination. */
            fun sun(): Pair<Long, Long> {
                val declination = Math.toRadians(23.44) * sin(2 * PI * (284 + n) / 365)
                val cosH = (-tan(Math.toRadians(lat)) * tan(declination)).coerceIn(-1.0, 1.0)
                val halfDayHours = Math.toDegrees(acos(cosH)) / 15
                val noonHours = 12 - lon / 15
                return (midnight + ((noonHours - halfDayHours) * 3600).toLong()) to (midnight + ((noonHours + halfDayHours) * 3600).toLong())
            }
        }

        fun weather(lat: Double, lon: Double, today: LocalDate): Map<String, Any?> {
            val d = Day(lat, lon, today)
            val (sunrise, sunset) = d.sun()
            return mapOf(
                "current" to mapOf("clouds" to d.clouds, "temp" to d.temp, "feels_like" to round1(d.temp - d.wind / 2),
                    "humidity" to d.humidity, "wind_speed" to d.wind, "sunrise" to sunrise, "sunset" to sunset,
                    "weather" to listOf(mapOf("icon" to d.icon, "description" to d.description))),
                "daily" to (0 until 7).map { i ->
                    val day = Day(lat, lon, today.plusDays(i.toLong()))
                    mapOf("dt" to day.midnight + 12 * 3600, "weather" to listOf(mapOf("icon" to day.icon)))
                })
        }
    }
}
