/*
 * Bridges the phone and the band. Commands go out through BleManager's sender, and every reply
 * delivered to onResponse is parsed on one background worker, stored in HplusDB and mirrored into
 * the public fields the screens read. A detection is a small state machine in detectStatus:
 * detectStart moves it to ECG, the pulse reply to SPO2 and the ECG reply to FINISH, while the
 * main-thread timeout or a lost connection ends it early; each step is posted on EventBus.
 * Listeners are attached only when ble() first builds the stack, so register must run before
 * replies are expected. The weather calls block on the network and fill weatherData and
 * DataBase.forecastData.
 */
package com.caltetix.biobridge.newsdk

import android.bluetooth.BluetoothDevice
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import app.bluetooth.connect.ConnectListener
import app.receiver.ResponseListener
import bluetooth.profile.BleManager
import com.caltetix.biobridge.base.BaseApplication
import com.caltetix.biobridge.fan.analysis.DataBase
import com.caltetix.biobridge.fan.analysis.MyLocationManager
import com.caltetix.biobridge.fan.shared.getUserinfo
import com.caltetix.biobridge.weatherApi
import com.google.gson.JsonObject
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.Executors

/**
 * The band SDK of the app: it drives the band through the tree's band protocol (BleManager, its
 * ConnectController and CommandSender), turns the band's replies into the Room tables of HplusDB
 * and keeps what the screens read (detection results, today's values, sync flags, weather).
 *
 * Band replies arrive as the receiver's JSON ({"type", "data"}):
 * - type 13, a day's activity record ({year, month (1-12), day, detailData: [{activityTime (the
 *   hour), step, heart, SBP, DBP}]}), fills sport_model (the day's totals), real_step_data and
 *   bp_data (by hour);
 * - type 10, a sleep record ({year, month, day, startHour, startMinute, status, detailData:
 *   [{sleepType (1 deep, 2 shallow, 3 awake), sleepTime (minutes)}]}), fills sleep_chart_model
 *   and sleep_model;
 * - type 9, the pulse result of a detection ({values: [heart, blood oxygen]}), fills spo2_data
 *   and posts SPO2;
 * - type 11, the ECG result of a detection ({values}: bpm, ibi (2 bytes), sdnn (2), rmssd (2),
 *   pnn20, pnn50, LF norm, HF norm, LF (2), breath, sdsd, signal, power (2), VLF (2), then one
 *   waveform sample a byte; 2-byte fields low byte first), posts FINISH;
 * - type 8, the firmware version frame ({values: digits}).
 */
object HplusSDK : ResponseListener, ConnectListener {

    /** A detection that has no band result this long after detectStart is reported as SEC70. */
    private const val DETECT_TIMEOUT = 70_000L

    /**
     * The timeout runs on the main looper, so the timeout Runnable reads detectStatus on the main
     * thread while band replies change it on the worker.
     */
    private val handler = Handler(Looper.getMainLooper())

    /** Band replies are stored off the main thread, where Room refuses to run. */
    private val worker = Executors.newSingleThreadExecutor()

    /**
     * Built once by ble() and kept; null until then.
     */
    private var manager: BleManager? = null

    /**
     * Written by the worker when a type 8 frame arrives; stays null until the band has sent its
     * version.
     */
    private var deviceData: DeviceData? = null

    // The profile set by setProfile; distance and calories of the band's step records use it.
    private var isMale = true
    /**
     * Centimetres; with male set, the stride is 170 × 0.415 / 100 = 0.7055 m.
     */
    private var height = 170
    /**
     * Kilograms, used both for walking calories and for the resting rate.
     */
    private var weight = 60
    /**
     * 0 means unknown; stillCaloriePerHour then assumes an age of 30.
     */
    private var birthYear = 0

    /**
     * Starts at STOP; postStatus changes it together with the event, while detectStop sets STOP
     * without posting.
     */
    var detectStatus: DetectStatusValue = DetectStatusValue.STOP
    /**
     * Both are cleared by detectStart and filled by the pulse and ECG replies of the running
     * detection.
     */
    var baseInfoData: BaseInfoData? = null
    var ecgData: EcgData? = null

    /** Yesterday's health, sleep and exercise indices, told to the band after a detection. */
    var hi: Double = 0.0
    /**
     * Set from the sleep index of each stored sleep record.
     */
    var sqi: Double = 0.0
    var ei: Double = 0.0

    /** Raised when last night's sleep record is stored, so its indices are told to the band. */
    var isSendHISQIEItoday = false
    var isSleepGetEnd = false
    var isSQIGetEnd = false
    var isSportDataGetEnd = false

    /** Raised when the band's activity record asked for by getSportDataCommand is stored. */
    var postSportData = false

    /** The time of the band's last activity record. */
    val c: Calendar = Calendar.getInstance()

    var bloodPressureData: BloodPressureData? = null
    var spO2Data: SpO2Data? = null
    var realStepData: RealStepData? = null
    var sleepPieData: SleepPieData? = null
    var weatherData: WeatherData? = null

    /** Raised once getForecastData() has filled DataBase.forecastData. */
    var getForecastData = false

    /**
     * Runs on the main thread DETECT_TIMEOUT after detectStart and reports SEC70 only while a
     * detection is still in ECG or SPO2, so a late run after FINISH or STOP changes nothing.
     */
    private val timeout = Runnable {
        if (detectStatus == DetectStatusValue.ECG || detectStatus == DetectStatusValue.SPO2) {
            postStatus(DetectStatusValue.SEC70)
        }
    }

    /**
     * Looks up the shared database on each call; every DAO call here runs on the caller's thread.
     */
    private fun db(): HplusDB = HplusDB.getInstance(BaseApplication.context)

    /**
     * Creates the manager on first use with auto-connect on and registers this object for
     * connection events and replies; later calls return the cached manager, so the listeners are
     * added once.
     */
    private fun ble(): BleManager = manager ?: BleManager.Builder().setAutoConnect(true)
        .build(BaseApplication.context).also {
            manager = it
            it.getConnectionManager().addListener(this)
            it.getSender().addListener(this)
        }

    /** Builds the band stack and registers the reply and connection listeners (app start). */
    fun register() {
        ble()
    }

    /**
     * The field is set before posting so subscribers that read detectStatus already see the new
     * phase; EventBus calls subscribers on the posting thread unless they ask for another thread
     * mode, and this runs on the main thread or on the worker.
     */
    private fun postStatus(status: DetectStatusValue) {
        detectStatus = status
        EventBus.getDefault().post(status)
    }

    /**
     * Without a logged-in user, rows are stored under an empty mobile.
     */
    private fun mobile(): String = getUserinfo()?.mobile ?: ""

    /**
     * Goes through ble(), so calling it also builds the stack if register was skipped.
     */
    fun isConnected(): Boolean = ble().isConnected()

    /** Connects the band with this Bluetooth address. */
    fun connect(bleName: String) {
        // Without a Bluetooth adapter the call returns quietly; bleName is passed to
        // getRemoteDevice as a MAC address, which throws for a malformed one.
        val adapter = ble().bluetoothAdapter ?: return
        ble().getConnectionManager().connectDevice(adapter.getRemoteDevice(bleName))
    }

    /** Drops the band and forgets it, so it is not reconnected automatically. */
    fun disconnect() {
        // Uses manager rather than ble(), so before the stack exists it does nothing.
        manager?.getConnectionManager()?.forgetDevice()
    }

    /** birthday is "yyyy-MM-dd". */
    fun setProfile(isMale: Boolean, height: Int, weight: Int, birthday: String) {
        this.isMale = isMale
        this.height = height
        this.weight = weight
        // Only the first four characters are read as the year; if they are not a number, birthYear
        // becomes 0.
        this.birthYear = birthday.take(4).toIntOrNull() ?: 0
    }

    /** Shows a text message on the band. */
    fun sendMsg(msg: String) {
        // When the band is not connected, the message is dropped without notice.
        if (isConnected()) ble().getSender().sendMessage(msg)
    }

    /** Starts a detection on the band; the phases follow as DetectStatusValue events. */
    fun detectStart() {
        // Results are cleared before the connection check, so an attempt that ends in NotConnect
        // also leaves them null.
        baseInfoData = null
        ecgData = null
        // Removes a timer left by an earlier detection so it cannot end this one early.
        handler.removeCallbacks(timeout)
        if (!isConnected()) {
            postStatus(DetectStatusValue.NotConnect)
            return
        }
        // ECG is set before startTest so that a fast pulse reply already passes pulseResult's ECG
        // check on the worker.
        postStatus(DetectStatusValue.ECG)
        ble().getSender().startTest()
        // One 70 s limit covers both phases; it is not restarted when SPO2 begins.
        handler.postDelayed(timeout, DETECT_TIMEOUT)
    }

    /** Ends the detection; a measurement still running on the band is stopped. */
    fun detectStop() {
        handler.removeCallbacks(timeout)
        // A finished detection needs no stop command, and a disconnected band is not sent one.
        if (detectStatus != DetectStatusValue.FINISH && isConnected()) ble().getSender().stop()
        detectStatus = DetectStatusValue.STOP
    }

    /** Asks the band for today's activity record; postSportData rises once it is stored. */
    fun getSportDataCommand() {
        // Reset first, so it rises again only when storeActivity next stores a record; when
        // disconnected, no request goes out and it stays false.
        postSportData = false
        if (isConnected()) ble().getSender().sendDate()
    }

    /**
     * These reads return every row of their table, for all users, on the caller's thread.
     */
    fun getSleepData(): List<SleepModel> = db().getSleepDao().getAll()

    fun getSportData(): List<SportModel> = db().getSportDao().getAll()

    fun fetchRealStepData(): List<RealStepDataModel> = db().getRealStepDataDao().getAll()

    fun getBpData(): List<BpDataModel> = db().getBpDataDao().getAll()

    fun getSpO2Data(): List<SpO2DataModel> = db().getSpO2DataDao().getAll()

    fun getUserSystemData(): List<UserSystemDataModel> = db().getUserSystemData().getAll()

    /** Stores the user's settings row (one row a mobile). */
    fun sendUserSystemData(model: UserSystemDataModel) {
        db().getUserSystemData().insert(model)
    }

    /** The band's firmware version, once the band has sent it. */
    fun getDeviceData(): DeviceData? = deviceData

    /** Fetches the current weather at the user's location into weatherData. */
    fun setWeather() {
        // fetchWeather blocks until the request answers; a failed fetch leaves the previous
        // weatherData in place.
        val current = fetchWeather()?.getAsJsonObject("current") ?: return
        // Only the first weather entry supplies the icon and description.
        val weather = current.getAsJsonArray("weather")?.get(0)?.asJsonObject
        // Missing numbers fall back to 0, and temperatures are rounded, e.g. 21.6 becomes 22.
        weatherData = WeatherData(
            current.get("clouds")?.asInt ?: 0,
            weather?.get("icon")?.asString?.let { weatherIcon(it) },
            Math.round(current.get("temp")?.asFloat ?: 0f),
            Math.round(current.get("feels_like")?.asFloat ?: 0f),
            weather?.get("description")?.asString,
            current.get("humidity")?.asInt ?: 0,
            current.get("wind_speed")?.asFloat ?: 0f,
            current.get("sunrise")?.asLong ?: 0L,
            current.get("sunset")?.asLong ?: 0L
        )
    }

    /** Fetches the daily forecast at the user's location into DataBase.forecastData. */
    fun getForecastData() {
        // When the fetch fails, it returns with DataBase.forecastData and the flag untouched.
        val daily = fetchWeather()?.getAsJsonArray("daily") ?: return
        // Month and day without leading zeros, in the device's default time zone.
        val format = SimpleDateFormat("M月d日")
        val list = ArrayList<ForecastData>()
        for (day in daily) {
            val item = day.asJsonObject
            val icon = item.getAsJsonArray("weather")?.get(0)?.asJsonObject?.get("icon")?.asString
            // dt is in seconds, so it is multiplied by 1000 for Date; a day with no weather entry
            // gets a null icon.
            list.add(ForecastData(format.format(Date(item.get("dt").asLong * 1000)), icon?.let { weatherIcon(it) }))
        }
        DataBase.forecastData = list
        // Raised only after the list is in place, so readers of the flag find it filled.
        getForecastData = true
    }

    /** The weather server's answer for the user's location, or null without location or network. */
    private fun fetchWeather(): JsonObject? {
        // A location from MyLocationManager's getters is preferred, then the coordinates of
        // MyLocationManager.bDlocation; with neither, no request is made.
        val latitude = MyLocationManager.getLatitude() ?: MyLocationManager.bDlocation?.bdlatitude ?: return null
        val longitude = MyLocationManager.getLongitude() ?: MyLocationManager.bDlocation?.bdlongitude ?: return null
        return try {
            // blockingFirst waits for the first answer on the calling thread; any exception,
            // including a network error, becomes null.
            val response = weatherApi().getWeather(latitude.toFloat(), longitude.toFloat()).blockingFirst()
            // An answer whose data is not a JSON object counts as no answer.
            if (response.data?.isJsonObject == true) response.data.asJsonObject else null
        } catch (e: Exception) {
            null
        }
    }

    /** A plain colour for the weather icon code: clear, clouds, rain, snow or mist. */
    private fun weatherIcon(code: String): Drawable = ColorDrawable(
        when (code.take(2)) {
            "01" -> Color.rgb(0xF5, 0xB7, 0x00)
            "02", "03", "04" -> Color.rgb(0x9E, 0x9E, 0x9E)
            "09", "10", "11" -> Color.rgb(0x1E, 0x88, 0xE5)
            "13" -> Color.rgb(0xB3, 0xE5, 0xFC)
            else -> Color.rgb(0xCF, 0xD8, 0xDC)
        }
    )

    override fun onResponse(data: String) {
        // Parsing and storing happen on the single worker, so replies are handled one at a time in
        // arrival order, and their DAO writes run there rather than on the receiver's thread.
        worker.execute { handle(JSONObject(data)) }
    }

    private fun handle(json: JSONObject) {
        // Frames whose response is not true are ignored, and so are types not listed below.
        if (!json.optBoolean("response")) return
        when (json.optInt("type")) {
            13 -> storeActivity(json.getJSONObject("data"))
            10 -> storeSleep(json.getJSONObject("data"))
            9 -> pulseResult(values(json))
            11 -> ecgResult(values(json))
            // Each value is one digit: values [1, 9, 2] give version "192".
            8 -> deviceData = DeviceData(values(json).joinToString(""))
        }
    }

    private fun values(json: JSONObject): IntArray {
        // A missing values array reads as empty, which the pulse and ECG size checks reject.
        val array = json.getJSONObject("data").optJSONArray("values") ?: JSONArray()
        return IntArray(array.length()) { array.getInt(it) }
    }

    private fun dayOf(data: JSONObject): Calendar = Calendar.getInstance().apply {
        // clear() zeroes the time of day, so the same year, month and day always give the same
        // millis key and a repeated record replaces its row; the frame's month is 1-based, so 3
        // becomes Calendar's 2 (March).
        clear()
        set(data.getInt("year"), data.getInt("month") - 1, data.getInt("day"))
    }

    /** Stride (m) and resting calories per hour (kcal, Harris-Benedict) from the profile. */
    private fun stride(): Double = height * (if (isMale) 0.415 else 0.413) / 100

    /**
     * With birthYear 0, an age of 30 is assumed. Example for a man of 60 kg, 170 cm and 30 years:
     * 66 + 822 + 850 − 204 = 1534 kcal a day, and 1534 / 24 truncates to 63.
     */
    private fun stillCaloriePerHour(): Int {
        val age = if (birthYear > 0) Calendar.getInstance().get(Calendar.YEAR) - birthYear else 30
        val bmr = if (isMale) 66 + 13.7 * weight + 5 * height - 6.8 * age
        else 655 + 9.6 * weight + 1.8 * height - 4.7 * age
        return (bmr / 24).toInt()
    }

    private fun storeActivity(data: JSONObject) {
        val items = data.getJSONArray("detailData")
        val mobile = mobile()
        // Running totals: each real_step_data row holds the day's sums up to and including its
        // hour, e.g. 1000 steps at hour 8 and 500 at hour 9 give rows of 1000 and 1500.
        var realStep = 0
        var realDistance = 0
        var realCalorie = 0
        var stillCalorie = 0
        for (i in 0 until items.length()) {
            val item = items.getJSONObject(i)
            if (item.keys().asSequence().all { item.getInt(it) == 0 }) continue // the frame's zero padding
            // The hour becomes part of the key, so each hour of a day has its own real_step_data
            // and bp_data row.
            val time = dayOf(data).apply { set(Calendar.HOUR_OF_DAY, item.getInt("activityTime")) }
            val step = item.getInt("step")
            // Truncated metres: 1000 steps × 0.7055 m gives 705.
            val distance = (step * stride()).toInt()
            // about 1.036 kcal per kg and km walked
            val calorie = (weight * distance / 1000.0 * 1.036).toInt()
            realStep += step
            realDistance += distance
            realCalorie += calorie
            // Resting calories accrue only for hours present in the frame, e.g. 10 hours at 63
            // give 630.
            stillCalorie += stillCaloriePerHour()
            db().getRealStepDataDao().insert(RealStepDataModel().also {
                it.mobile = mobile
                it.realStep = realStep
                it.realDistance = realDistance
                it.realCalorie = realCalorie
                it.stillCalorie = stillCalorie
                // heart is that hour's own value, not a total.
                it.heart = item.getInt("heart")
                it.date = time
            })
            // An hour without a pressure reading (SBP 0) adds no bp_data row.
            if (item.getInt("SBP") > 0) {
                db().getBpDataDao().insert(BpDataModel().also {
                    it.mobile = mobile
                    it.sbp = item.getInt("SBP")
                    it.dbp = item.getInt("DBP")
                    it.date = time
                })
            }
        }
        // one sport_model row a day, as GetSportDataAsyncTask's monthly charts read it
        db().getSportDao().insert(SportModel().also {
            it.mobile = mobile
            it.step = realStep
            it.distance = realDistance
            it.calorie = realCalorie
            it.stillCalorie = stillCalorie
            // Keyed by the day alone, so a later record for the same day replaces this row.
            it.date = dayOf(data)
        })
        // Set to the time of storing, not to the record's day.
        c.timeInMillis = System.currentTimeMillis()
        // Raised last, after all rows are written.
        postSportData = true
    }

    private fun storeSleep(data: JSONObject) {
        val segments = data.getJSONArray("detailData")
        val model = SleepModel()
        // Only leading awake segments (sleepType 3) count as time to fall asleep; the first
        // segment of any other type ends that phase, and each later awake segment adds one to
        // awakeCount.
        var fallAsleep = true
        for (i in 0 until segments.length()) {
            val minutes = segments.getJSONObject(i).getInt("sleepTime")
            when (segments.getJSONObject(i).getInt("sleepType")) {
                1 -> model.deepSleepTime += minutes
                2 -> model.shallowSleepTime += minutes
                else -> {
                    model.awakeTime += minutes
                    if (fallAsleep) model.fallSleepTime += minutes else model.awakeCount++
                }
            }
            if (segments.getJSONObject(i).getInt("sleepType") != 3) fallAsleep = false
        }
        // Example: segments 3:15, 2:60, 1:90, 3:10, 2:45 give deep 90, shallow 105, awake 25,
        // fallSleepTime 15, awakeCount 1 and fullSleepTime 220.
        model.fullSleepTime = model.deepSleepTime + model.shallowSleepTime + model.awakeTime
        // With no minutes at all, the shares and sqi are not computed, so nothing is divided by
        // zero.
        if (model.fullSleepTime > 0) {
            // For the example: deep 90 × 100 / 220 ≈ 40.9 %, shallow ≈ 47.7 %, awake ≈ 11.4 %, and
            // sqi = (90 + 52.5) × 100 / 220 ≈ 64.8.
            model.deepSleepPercent = model.deepSleepTime * 100f / model.fullSleepTime
            model.shallowSleepPercent = model.shallowSleepTime * 100f / model.fullSleepTime
            model.awakeSleepPercent = model.awakeTime * 100f / model.fullSleepTime
            // deep sleep counts whole, shallow sleep half
            model.sqi = (model.deepSleepTime + model.shallowSleepTime / 2.0) * 100 / model.fullSleepTime
        }
        model.secondStageTime = model.shallowSleepTime
        model.startSleepHour = data.getInt("startHour")
        model.startSleepMinute = data.getInt("startMinute")
        model.mobile = mobile()
        model.date = dayOf(data)
        db().getSleepDao().insert(model)
        db().getSleepChartDao().insert(SleepChartModel().also {
            it.mobile = model.mobile
            it.startHour = model.startSleepHour
            it.startMinute = model.startSleepMinute
            it.status = data.getInt("status")
            // The raw segment array is kept as JSON text.
            it.detailData = segments.toString()
            it.date = model.date
        })
        // Of the three indices, only sqi is updated here.
        sqi = model.sqi
        isSendHISQIEItoday = true
    }

    private fun pulseResult(values: IntArray) {
        // Accepted only during ECG and with at least heart and blood oxygen; a repeat during SPO2
        // or a reply outside a detection is ignored.
        if (detectStatus != DetectStatusValue.ECG || values.size < 2) return
        baseInfoData = BaseInfoData(values[0])
        db().getSpO2DataDao().insert(SpO2DataModel().also {
            it.mobile = mobile()
            it.bloodOxygen = values[1]
            // Keyed by the time of arrival, not by a band timestamp.
            it.date = Calendar.getInstance()
        })
        // The timeout stays armed until the ECG reply arrives.
        postStatus(DetectStatusValue.SPO2)
    }

    private fun ecgResult(v: IntArray) {
        // Needs 21 values: the fixed fields at indices 0 to 19 and at least one waveform sample
        // from index 20.
        if (detectStatus != DetectStatusValue.SPO2 || v.size < 21) return
        // Cancelled before FINISH so that a timeout cannot follow a finished detection.
        handler.removeCallbacks(timeout)
        // Little-endian pair: v[i] = 0xE8 and v[i+1] = 0x03 give 0x03E8 = 1000.
        fun word(i: Int) = v[i] or (v[i + 1] shl 8)
        // Offsets: bpm 0, ibi 1–2, sdnn 3–4, rmssd 5–6, pnn20 7, pnn50 8, LF norm 9, HF norm 10,
        // LF 11–12, breath 13, sdsd 14, signal 15, power 16–17, VLF 18–19.
        ecgData = EcgData(
            v[0], word(1).toFloat(), word(3).toFloat(), word(5).toFloat(), v[7], v[8], v[9], v[10],
            word(11).toFloat(), v[13].toFloat(), v[14], v[15], word(16), word(18),
            ArrayList(v.drop(20))
        )
        postStatus(DetectStatusValue.FINISH)
    }

    override fun onConnecting(device: BluetoothDevice?) {
    }

    override fun onConnectSuccess(device: BluetoothDevice?) {
    }

    /**
     * A failed connection is handled like a lost one.
     */
    override fun connectFail(device: BluetoothDevice?, errorCode: Int) {
        disConnect(device)
    }

    /** A band lost during a detection ends it. */
    override fun disConnect(device: BluetoothDevice?) {
        // Outside a detection, a disconnect changes nothing here.
        if (detectStatus == DetectStatusValue.ECG || detectStatus == DetectStatusValue.SPO2) {
            handler.removeCallbacks(timeout)
            postStatus(DetectStatusValue.NotConnect)
        }
    }

    /**
     * An unsupported device is handled like a lost one.
     */
    override fun onDeviceNoSupport(device: BluetoothDevice?) {
        disConnect(device)
    }
}
