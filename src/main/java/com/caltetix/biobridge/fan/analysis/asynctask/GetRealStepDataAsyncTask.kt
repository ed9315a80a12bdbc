/*
 * Fetches the device's real-time step records on a background thread, turns the records that
 * belong to the signed-in user's mobile and today's day of month into line-chart points, and
 * publishes the results in shared static holders. doInBackground calls HplusSDK.fetchRealStepData
 * three times, one second apart. It round-trips the third result through Gson into a JSONArray and
 * hands that to getRealData, which clears and then refills DataBase.realStepDailyLineEntry and
 * HplusSDK.realStepData. getEI turns each step count into an exercise index, using thresholds
 * chosen by the age from getUserAge. onPreExecute resets the state flags, so onPostExecute and
 * other readers see only this run's outcome.
 */
package com.caltetix.biobridge.fan.analysis.asynctask

import android.os.AsyncTask
import com.caltetix.biobridge.fan.analysis.DataBase
import com.caltetix.biobridge.fan.datas.UserInfoData
import com.caltetix.biobridge.fan.shared.getUserinfo
import com.caltetix.biobridge.newsdk.HplusSDK
import com.caltetix.biobridge.newsdk.RealStepData
import com.github.mikephil.charting.data.Entry
import com.google.gson.Gson
import fan.zhang.utils.logd
import org.json.JSONArray

class GetRealStepDataAsyncTask : AsyncTask<Void, Void, Boolean>() {
    /**
     * Exercise index of the most recent matching record. getRealData writes it, getEI also writes
     * it as a side effect, and onPreExecute resets it to 0.0.
     */
    var eIndex = 0.0
    /**
     * Set when the SDK returned no records, which makes onPostExecute cancel the task.
     */
    var isEmptList = false
    /**
     * Set at the very end of getRealData, after the chart list is published; doInBackground stops
     * polling as soon as it sees it.
     */
    var isExerciseIndexGetEnd = false
    /**
     * Becomes true only in onPostExecute, when the result is true.
     */
    var isRealStepDataAsyncTask = false
    /**
     * Set when polling passes its nine-second budget or when the loop runs out of counted passes.
     */
    var isRealStepDataDelay = false
    /**
     * Number of counted passes of the polling loop, capped at 10.
     */
    var timeCount = 0

    /**
     * Every return path here yields true, so the flags above are what record which exit was taken.
     */
    public override fun doInBackground(vararg params: Void?): Boolean {
        var start = 0L
        if (isCancelled) {
            return true
        }
        // start is taken before the three one-second sleeps, so about three seconds of the
        // nine-second budget are already spent when the loop begins.
        start = System.currentTimeMillis()
        HplusSDK.fetchRealStepData()
        Thread.sleep(1000)
        HplusSDK.fetchRealStepData()
        Thread.sleep(1000)
        // Only the third call's result is kept; the first two calls' return values are dropped.
        // The same list is reused on every pass of the loop below, without fetching again.
        val dataList = HplusSDK.fetchRealStepData()
        Thread.sleep(1000)
        logd("dataList是" + dataList)
        while (timeCount < 10) {
            try {
                if (System.currentTimeMillis() - start > 9000) {
                    isRealStepDataDelay = true
                    return true
                }

                if (dataList.isEmpty()) {
                    isEmptList = true
                    return true
                } else {
                    // Gson writes each record's Calendar date as an object with year, month,
                    // dayOfMonth, hourOfDay, minute and second, and getRealData reads the date
                    // back by those keys.
                    val jsonString = Gson().toJson(dataList)
                    logd("jsonString是 $jsonString")
                    val jsonArray = JSONArray(jsonString)
                    logd("jsonArray是 $jsonArray" + "jsonArray.length()是" + jsonArray.length())
                    getRealData(jsonArray)
                    // getRealData sets this flag when it returns normally, so a single successful
                    // parse ends the task.
                    if (isExerciseIndexGetEnd) {
                        return true
                    }
                    timeCount++
                    Thread.sleep(1000)
                }

            } catch (e: InterruptedException) {

                // An interrupted sleep is printed, and the loop repeats without counting the pass.
                e.printStackTrace()
            }

        }
        // Reached only after ten counted passes without the end flag.
        isRealStepDataDelay = true

        return true
    }

    public override fun onPostExecute(result: Boolean) {
        super.onPostExecute(result)
        logd("realStepresult是" + result)
        logd("GetRealStepData完成後的HplusSDK.realStepData是" + HplusSDK.realStepData)
        logd("GetRealStepData裡的DataBase.realStepDailyLineEntry?是" + DataBase.realStepDailyLineEntry)
        if (isEmptList) {
            logd("這次及時數據為Null")
            // An empty list cancels the task here, before the status message below is chosen.
            cancel(true)
        }

        // When result is true, the OK message is logged and isRealStepDataAsyncTask is set.
        // Otherwise isRealStepDataDelay chooses between the delay and failure messages.
        logd(
            if (result) {
                isRealStepDataAsyncTask = true
                "取得及時數據OK"
            } else
                if (isRealStepDataDelay) {
                    "取得及時數據延遲"
                } else
                    "取得及時數據失敗"
        )
        cancel(true)

    }

    public override fun onPreExecute() {
        super.onPreExecute()
        // Clears every run flag and the index before doInBackground starts, so earlier values
        // can't leak into this run's checks.
        timeCount = 0

        isEmptList = false
        isRealStepDataAsyncTask = false
        isExerciseIndexGetEnd = false
        isRealStepDataDelay = false
        eIndex = 0.0

    }

    //抓取運動指數
    @Throws(InterruptedException::class)
    private fun getRealData(jsonArray: JSONArray) {
        // user may be null; then user?.mobile is null, and the match below compares each record's
        // mobile against null.
        val user: UserInfoData? = getUserinfo()

        // 取實時步數的時間點
        val stepPointTime = java.util.Calendar
            .getInstance()

        // The six-argument set moves the calendar to today with hour, minute and second zeroed.
        // The millisecond field keeps the value read from the clock.
        stepPointTime.set(
            stepPointTime.get(java.util.Calendar.YEAR),
            stepPointTime.get(java.util.Calendar.MONTH),
            stepPointTime.get(java.util.Calendar.DAY_OF_MONTH),
            0,
            0,
            0
        )

        val entries_lineChart =
            java.util.ArrayList<Entry>()

        val TimeCurrent = stepPointTime
            .timeInMillis // 0時

        // The list always begins with a zero-step point at today's midnight, ahead of any record.
        entries_lineChart.add(
            Entry(
                TimeCurrent.toFloat(),
                0f
            )
        )

        // 跨日
        val todayDateDay = stepPointTime
            .get(java.util.Calendar.DAY_OF_MONTH)

        // 清空
        DataBase.realStepDailyLineEntry = null
        // Both shared holders are null while the loop runs. If no record matches,
        // HplusSDK.realStepData stays null afterward.
        HplusSDK.realStepData = null
        var dataHeart: Int
        var dataRealCalorie: Int
        var dataRealDistance: Int
        var dataStep: Float
        var dataStillCalorie: Int
        var dataYear: Int
        var dataMonth: Int
        var dataMonthDay: Int
        var dataHour: Int
        var dataMinute: Int
        var dataSecond: Int


        //纪录图表上次的时间
        var lastX = 0
        // lastX holds the hour of the current chart bucket and starts at 0.
        for (iItem in 0 until jsonArray.length()) {
            //每回迴圈取得的步數,心率...
            dataHeart = jsonArray.getJSONObject(iItem).get("heart").toString().toInt()

            logd("這個heart是" + dataHeart)
            dataRealCalorie = jsonArray.getJSONObject(iItem).get("realCalorie").toString().toInt()

            dataRealDistance = jsonArray.getJSONObject(iItem).get("realDistance").toString().toInt()

            dataStep = jsonArray.getJSONObject(iItem).get("realStep").toString().toFloat()

            dataStillCalorie = jsonArray.getJSONObject(iItem).get("stillCalorie").toString().toInt()


            dataYear = jsonArray.getJSONObject(iItem)
                .getJSONObject("date")
                .get("year").toString().toInt()

            logd("dataYear是$dataYear")

            dataMonth = jsonArray.getJSONObject(iItem)
                .getJSONObject("date")
                .get("month").toString().toInt()

            logd("dataMonth是$dataMonth")

            dataMonthDay = jsonArray.getJSONObject(iItem)
                .getJSONObject("date")
                .get("dayOfMonth").toString().toInt()

            dataHour = jsonArray.getJSONObject(iItem)
                .getJSONObject("date")
                .get("hourOfDay").toString().toInt()

            dataMinute = jsonArray.getJSONObject(iItem)
                .getJSONObject("date")
                .get("minute").toString().toInt()

            dataSecond = jsonArray.getJSONObject(iItem)
                .getJSONObject("date")
                .get("second").toString().toInt()

            val dataListDate = java.util.Calendar.getInstance()
            val lineChartTime = java.util.Calendar.getInstance()
            // A record is used only when its mobile equals the user's and its day of month equals
            // today's. Month and year are not compared.
            if (jsonArray.getJSONObject(iItem).get("mobile") == user?.mobile &&
                dataMonthDay == todayDateDay
            ) {
                val entry_lineChart: Entry
                // Trace for records at hours 1, 2 and 5: they plot at 03:00, 02:00 and 06:00. Each
                // record moves lastX by at most 3, so a jump from hour 0 to hour 14 still only
                // reaches 3, and lastX stops at 21.
                if (dataHour > lastX) {
                    if (lastX < 21) {
                        lastX += 3
                    }
                    // The month from Gson's Calendar form is 0-based, which is what Calendar.set
                    // expects.
                    lineChartTime.set(
                        dataYear,
                        dataMonth,
                        dataMonthDay,
                        lastX,
                        0, 0
                    )
                    // In the bucket branch, fewer than 10 steps plots as 0; the hour branch below
                    // always plots the raw count.
                    if (dataStep < 10) {
                        entry_lineChart = Entry(
                            lineChartTime.timeInMillis
                                .toFloat(),
                            0f
                        )
                    } else {
                        entry_lineChart = Entry(
                            lineChartTime.timeInMillis
                                .toFloat(),
                            dataStep
                        )
                    }
                } else {
                    //顯示當下時間
                    dataListDate.set(
                        dataYear, dataMonth,
                        dataMonthDay, dataHour, 0, 0
                    )
                    entry_lineChart = Entry(
                        dataListDate.timeInMillis
                            .toFloat(),
                        dataStep
                    )
                }

                entries_lineChart.add(entry_lineChart)

                // The float step count is truncated to Int before the index is computed.
                eIndex = getEI(dataStep.toInt())
                // The three-argument set changes only the date fields, so the time stays at
                // 00:00:00 from above.
                stepPointTime.set(dataYear, dataMonth, dataMonthDay)

                // Each matching record overwrites HplusSDK.realStepData, so after the loop it
                // holds the last matching record in array order.
                val realStepdata = RealStepData(
                    user?.mobile,
                    stepPointTime,
                    dataStep.toInt(),
                    dataRealDistance,
                    dataRealCalorie,
                    dataStillCalorie,
                    dataHeart,
                    eIndex
                )

                //realstep裡面的資料算好後丟到到sdk.realstepdata
                HplusSDK.realStepData = realStepdata

            }

        }

        // 重新給DataBase設定。
        DataBase.realStepDailyLineEntry = entries_lineChart

        // The list is published before this pause, and the end flag is set only after it.
        Thread.sleep(100)
        isExerciseIndexGetEnd = true

    }

    //計算EI
    private fun getEI(step: Int): Double {
        // index is the last two digits of the step count, since "$step".toInt() gives step back.
        val index = "$step".toInt() % 100
        // indexCal follows the tens digit of those two digits, and stays 0.0 when they are 00.
        var indexCal = 0.0
        var stepCal = 0.0
        when (index) {
            in 1..9 -> indexCal = 0.3
            in 10..19 -> indexCal = 0.6
            in 20..29 -> indexCal = 0.9
            in 30..39 -> indexCal = 1.2
            in 40..49 -> indexCal = 1.4
            in 50..59 -> indexCal = 1.6
            in 60..69 -> indexCal = 1.8
            in 70..79 -> indexCal = 2.0
            in 80..89 -> indexCal = 2.2
            in 90..99 -> indexCal = 2.4
        }
        //根據年齡拿到對應的數值
        if (getUserAge() in 5..45) {
            // Rounding an Int through Double leaves step unchanged. For ages 5..45, some tiers
            // double indexCal and 3000..3499 quadruples it. Example: age 30 and 1234 steps give
            // index 34, so indexCal is 1.2, doubled to 2.4; the tier adds 20.0, for an eIndex of
            // 22.4.
            when (Math.round(step.toDouble()).toInt()) {
                in 1..499 -> stepCal = 5.0
                in 500..599 -> stepCal = 7.5
                in 600..699 -> stepCal = 10.0
                in 700..799 -> stepCal = 12.5
                in 800..899 -> stepCal = 15.0
                in 900..999 -> stepCal = 17.5
                in 1000..1499 -> {
                    stepCal = 20.0
                    indexCal *= 2
                }
                in 1500..1999 -> {
                    stepCal = 25.0
                    indexCal *= 2
                }
                in 2000..2499 -> {
                    stepCal = 30.0
                    indexCal *= 2
                }
                in 2500..2999 -> {
                    stepCal = 35.0
                    indexCal *= 2
                }
                in 3000..3499 -> {
                    stepCal = 40.0
                    indexCal *= 4
                }
                in 3500..4499 -> {
                    stepCal = 50.0
                    indexCal *= 2
                }
                in 4500..4999 -> {
                    stepCal = 55.0
                    indexCal *= 2
                }
                in 5000..5499 -> {
                    stepCal = 60.0
                    indexCal *= 2
                }
                in 5500..5999 -> {
                    stepCal = 65.0
                    indexCal *= 2
                }
                in 6000..6499 -> {
                    stepCal = 70.0
                    indexCal *= 2
                }
                in 6500..6999 -> {
                    stepCal = 75.0
                    indexCal *= 2
                }
                in 7000..7499 -> stepCal = 80.0
                in 7500..7999 -> stepCal = 82.5
                in 8000..8499 -> stepCal = 85.0
                in 8500..8999 -> stepCal = 87.5
                in 9000..9499 -> stepCal = 90.0
                in 9500..9999 -> stepCal = 92.5
                in 10000..10999 -> {
                    stepCal = 95.0
                    indexCal *= 2
                }
                in 11000..10000000000000 -> {
                    // 11000 steps and above return 100.0 directly, without adding indexCal.
                    eIndex = 100.0
                    return eIndex
                }
                else -> {
                    // Zero or negative step counts return 0.0.
                    eIndex = 0.0
                    return eIndex
                }
            }
            eIndex = stepCal + indexCal
        } else if (getUserAge() in 46..150) {
            // Ages 46..150 use lower thresholds. Example: age 50 and 250 steps give index 50 (1.6)
            // plus tier 10.0, for 11.6. 10000 steps and above return 100.0.
            when (Math.round(step.toDouble()).toInt()) {
                in 1..99 -> stepCal = 5.0
                in 100..199 -> stepCal = 7.5
                in 200..299 -> stepCal = 10.0
                in 300..399 -> stepCal = 12.5
                in 400..499 -> stepCal = 15.0
                in 500..599 -> stepCal = 17.5
                in 600..699 -> stepCal = 20.0
                in 700..799 -> stepCal = 22.5
                in 800..899 -> stepCal = 25.0
                in 900..999 -> stepCal = 27.5
                in 1000..1499 -> {
                    stepCal = 30.0
                    indexCal *= 2
                }
                in 1500..1999 -> {
                    stepCal = 35.0
                    indexCal *= 2
                }
                in 2000..2499 -> {
                    stepCal = 40.0
                    indexCal *= 2
                }
                in 2500..2999 -> {
                    stepCal = 45.0
                    indexCal *= 2
                }
                in 3000..3499 -> {
                    stepCal = 50.0
                    indexCal *= 2
                }
                in 3500..4499 -> {
                    stepCal = 55.0
                    indexCal *= 2
                }
                in 4500..4999 -> {
                    stepCal = 60.0
                    indexCal *= 2
                }
                in 5000..5499 -> {
                    stepCal = 65.0
                    indexCal *= 2
                }
                in 5500..5999 -> {
                    stepCal = 70.0
                    indexCal *= 2
                }
                in 6000..6499 -> {
                    stepCal = 75.0
                    indexCal *= 2
                }
                in 6500..6999 -> stepCal = 80.0
                in 7000..7499 -> stepCal = 82.5
                in 7500..7999 -> stepCal = 85.0
                in 8000..8499 -> stepCal = 87.5
                in 8500..8999 -> stepCal = 90.0
                in 9000..9499 -> stepCal = 92.5
                in 9500..9999 -> {
                    stepCal = 95.0
                    indexCal *= 2
                }
                in 10000..100000000000000 -> {
                    eIndex = 100.0
                    return eIndex
                }
                else -> {
                    eIndex = 0.0
                    return eIndex
                }
            }
            eIndex = stepCal + indexCal
        } else {
            // Any other age, including the 0 that getUserAge returns without a birthday, gives 0.0
            // and leaves the eIndex field untouched.
            return 0.0
        }
        return eIndex
    }

    //計算用戶年齡
    private fun getUserAge(): Int {
        // Stays 0 when there is no user or no birthday.
        var age = 0

        val user: UserInfoData? = getUserinfo()
        if (user != null && user.birthday != null) {

            val birthday = user.birthday

            // The birthday is read by fixed positions: year from chars 0–3, month from 5–6 and day
            // from 8–9, as in "1990-06-15". A shorter string makes substring throw. The month has
            // 1 subtracted to match Calendar's 0-based months.
            val userBirth_year = birthday?.substring(0, 4)?.toInt()
            val userBirth_month = birthday?.substring(5, 7)?.toInt()?.minus(1)
            val userBirth_day = birthday?.substring(8, 10)?.toInt()


            logd("用戶出生日期是" + userBirth_year + "+" + userBirth_month + "+" + userBirth_day)

            // 当前日期
            val cal: java.util.Calendar = java.util.Calendar
                .getInstance()

            val cal_User: java.util.Calendar = java.util.Calendar
                .getInstance()
            //設置生日的日期成為檢查對象
            cal_User.set(userBirth_year!!, userBirth_month!!, userBirth_day!!)

            // A birthday later than now throws IllegalArgumentException. doInBackground catches
            // only InterruptedException, so this exception is not caught there.
            if (cal.before(cal_User)) {
                throw IllegalArgumentException(
                    "時間未到，尚未出生"
                )
            }

            val year = cal.get(java.util.Calendar.YEAR)
            val month = cal.get(java.util.Calendar.MONTH)
            val day = cal.get(java.util.Calendar.DAY_OF_MONTH)

            age = year - userBirth_year

            logd("age是$age")

            // Subtracts a year if today is before the birthday in this year. For example, born
            // 1990-06-15 and today is 2020-05-10 gives 30 - 1 = 29. Both months are 0-based.
            if (month <= userBirth_month
                && (month != userBirth_month || day < userBirth_day)
            ) {
                age--
            }
        }

        return age

    }
}
