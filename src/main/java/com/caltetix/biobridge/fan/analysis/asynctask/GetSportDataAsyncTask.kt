/*
 * Fetches the wearer's step records from the band SDK on a background thread and turns them into
 * chart data and a daily EI score. onPreExecute resets the shared HplusSDK flags, and
 * doInBackground sends the sport-data command and polls for HplusSDK.postSportData. When data
 * arrives, getSportTrendData filters the records by the logged-in user's mobile and splits them
 * into last-month and this-month line and bar entries stored in DataBase. It also sets HplusSDK.ei
 * from yesterday's record through getEI, which scores steps by the user's age from getUserAge. It
 * then sets HplusSDK.isSportDataGetEnd, which ends the polling and makes later runs on the same
 * day return at once.
 */
package com.caltetix.biobridge.fan.analysis.asynctask

import android.os.AsyncTask
import com.caltetix.biobridge.fan.analysis.DataBase
import com.caltetix.biobridge.fan.shared.getUserinfo
import com.caltetix.biobridge.newsdk.HISQIEI
import com.caltetix.biobridge.newsdk.HplusSDK
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.google.gson.Gson
import fan.zhang.utils.logd
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import org.json.JSONArray

class GetSportDataAsyncTask : AsyncTask<Void?, Void?, Boolean>() {
    /**
     * Set when no data was posted in time or the ten polling passes ran out; onPostExecute uses it
     * to pick the log message.
     */
    var isSportDataDelay = false
    /**
     * Counts polling passes in doInBackground; the inner wait stops once it reaches 10.
     */
    var timeCount: Int = 0
    /**
     * Set when the SDK posted an empty or null record list; onPostExecute then cancels the task.
     */
    var isEmptList: Boolean = false
    /**
     * Set in onPostExecute only when doInBackground returned true.
     */
    var isSportAsyncTask: Boolean = false
    /**
     * EI of the last matching record scored in getSportTrendData; only the record for yesterday is
     * copied to HplusSDK.ei.
     */
    var eIndex: Double = 0.0
    override fun onPreExecute() {
        super.onPreExecute()
        // Clearing the shared post flag first makes doInBackground wait for a fresh post rather
        // than reuse one from an earlier run.
        HplusSDK.postSportData = false
        isSportDataDelay = false
        timeCount = 0
        isEmptList = false
        isSportAsyncTask = false
        eIndex = 0.0


        val formatter = SimpleDateFormat("yyyy-MM-DD")
        val today = Date(Calendar.getInstance().timeInMillis)
        val toDay = formatter.format(today)


        // HplusSDK.c and the current time are formatted with the same pattern, so equal strings
        // mean both are treated as the same day.
        val appday = Date(HplusSDK.c.timeInMillis)
        val appDay = formatter.format(appday)

        logd("toDay是$toDay")
        logd("appDay是$appDay")
        if (toDay != appDay) {
            // On a new day the end flag is cleared so doInBackground fetches again; on the same
            // day a previous completion makes it return true without polling.
            HplusSDK.isSportDataGetEnd = false
        }

    }

    override fun doInBackground(vararg params: Void?): Boolean? {
        // Every path in the loop body returns, so the body runs at most once; a task cancelled
        // before the first check falls through to the final return true.
        while (!isCancelled) {

            if (HplusSDK.isSportDataGetEnd) {
                return true
            }
            val startTime: Long = System.currentTimeMillis()
            // Start time is taken before the command and the one-second sleep, so that second
            // counts toward the nine-second limit below.
            HplusSDK.getSportDataCommand()
            Thread.sleep(1000)

            while (timeCount < 10) {

                try {

                    val endTime: Long = System.currentTimeMillis()

                    // The four reads one second apart give the SDK time to fill its list; only the
                    // last result is parsed.
                    if (HplusSDK.postSportData) {
                        HplusSDK.getSportData()
                        Thread.sleep(1000)
                        HplusSDK.getSportData()
                        Thread.sleep(1000)
                        HplusSDK.getSportData()
                        Thread.sleep(1000)
                        val sportData = HplusSDK.getSportData()
                        Thread.sleep(1000)
                        if (sportData.isNullOrEmpty()) {
                            isEmptList = true
                            return true
                        }
                        // The records are serialised with Gson and re-read as an org.json array so
                        // getSportTrendData can read the nested "date" fields and "step" by name.
                        val jsonString = Gson().toJson(sportData)
                        logd("jsonString是 $jsonString")
                        val jsonArray = org.json.JSONArray(jsonString)
                        logd("這個運動數據是 " + jsonArray + "jsonArray.length()是" + jsonArray.length())
                        getSportTrendData(jsonArray)
                        // getSportTrendData sets this flag at its end, so a completed parse always
                        // returns here.
                        if (HplusSDK.isSportDataGetEnd) {
                            return true
                        }

                        timeCount++
                    } else if (!HplusSDK.postSportData && endTime - startTime > 9000) {
                        isSportDataDelay = true
                        return false
                    } else {
                        timeCount++
                    }

                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

            }

            // Running out of passes is logged as a delay but still returns true.
            isSportDataDelay = true
            return true
        }
        return true
    }

    override fun onPostExecute(result: Boolean) {
        super.onPostExecute(result)
        logd("sportresult是$result")
        logd("DataBase.sportLastMonthLineEntry是${DataBase.sportLastMonthLineEntry}")
        logd("DataBase.sportMonthLineEntry是${DataBase.sportMonthLineEntry}")
        logd("DataBase.sportLastMonthBarEntry是${DataBase.sportLastMonthBarEntry}")
        logd("DataBase.sportMonthBarEntry是${DataBase.sportMonthBarEntry}")


        // An empty list still returns true, so the success message is logged after this cancel.
        if (isEmptList) {
            logd("這次運動數據為Null")
            this.cancel(true)
        }

        logd(
            if (result) {
                isSportAsyncTask = true
                "取得運動數據OK"
            } else if (isSportDataDelay) {
                "取得運動數據延遲"
            } else {
                "取得運動數據失敗"
            }

        )
        this.cancel(true)
    }


    /**
     * 解析運動數據，記錄上個月和當月的圖表數據並設置EI
     * @param jsonArray sport records
     */
    private fun getSportTrendData(jsonArray: org.json.JSONArray) {
        // EI is reset first, so it stays 0.0 unless a record for yesterday belonging to the user
        // is found.
        HplusSDK.ei = 0.0
        val userinfo = getUserinfo()
        val mDate = java.util.Calendar.getInstance()
        val year = mDate.get(java.util.Calendar.YEAR)
        val month = mDate.get(java.util.Calendar.MONTH)
        val day = mDate.get(java.util.Calendar.DATE)
        val dataSportLY = ArrayList<Entry>()
        DataBase.sportLastMonthLineEntry = null
        val barEntry_sportLY = ArrayList<BarEntry>()
        DataBase.sportLastMonthBarEntry = null
        val dataSportTY = ArrayList<Entry>()
        DataBase.sportMonthLineEntry = null
        val barEntry_sportTY = ArrayList<BarEntry>()
        DataBase.sportMonthBarEntry = null

        val length = jsonArray.length()
        for (i in 0..length - 1) {
            val mobile: Any = jsonArray.getJSONObject(i).get("mobile")
            val dataYear = jsonArray.getJSONObject(i).getJSONObject("date").get("year").toString().toInt()
            logd("dataYear是$dataYear")
            val dataMonth = jsonArray.getJSONObject(i).getJSONObject("date").get("month").toString().toInt()
            logd("運動的dataMonth是$dataMonth")
            var realday = jsonArray.getJSONObject(i).getJSONObject("date").get("dayOfMonth").toString().toInt()
            logd("運動的dataDay是$realday")
            val hourOfDay = jsonArray.getJSONObject(i).getJSONObject("date").get("hourOfDay").toString().toInt()
            logd("運動的hourOfDay是$hourOfDay")
            // A record stamped at hour 23 is counted on the next day; a record on the 14th at
            // 23:00 is plotted at x = 15 and treated as the 15th in the EI checks below.
            if (hourOfDay == 23) {
                realday += 1
            }
            logd("運動的realday是$realday")
            val stringstep = jsonArray.getJSONObject(i).getString("step")
            val step = stringstep.toFloat()
            logd("step是$step")
            val weekMonth = mDate.get(java.util.Calendar.WEEK_OF_MONTH)
            logd("weekMonth是$weekMonth")


            // Only records whose mobile equals the stored user's mobile are used; with no stored
            // user, userinfo?.mobile is null and only records with a null mobile match.
            if (mobile == userinfo?.mobile) {

                // Zero-step records are left off the charts but still reach the EI scoring below.
                if (step != 0.0f) {

                    // Record months are compared with Calendar's zero-based MONTH, so in January
                    // (0) last month is 11 and must come from the previous year.
                    val lastMonth =
                        if (month == 0)
                            11
                        else
                            month - 1

                    // 记录上個月和當月的数据
                    if (lastMonth == 11) {
                        if (dataYear == year - 1) {
                            if (dataMonth == lastMonth) {
                                dataSportLY.add(Entry(realday.toFloat(), step))
                                barEntry_sportLY.add(BarEntry(realday.toFloat(), step))
                            }
                        }
                    } else {
                        if (dataYear == year) {
                            if (dataMonth == lastMonth) {
                                dataSportLY.add(Entry(realday.toFloat(), step))
                                barEntry_sportLY.add(BarEntry(realday.toFloat(), step))
                            }
                        }
                    }

                    //記錄當月
                    if (dataYear == year && dataMonth == month) {
                        dataSportTY.add(Entry(realday.toFloat(), step))
                        barEntry_sportTY.add(BarEntry(realday.toFloat(), step))
                        logd("有走道裡面")
                    }
                }
                //設置EI，判断去年12月31日的ei
                eIndex = getEI(step.toInt())
                // On the first of January, yesterday is the 31st of month 11 of the previous year.
                if (month == 0) {
                    if (day == 1) {
                        if ((dataYear == year - 1)) {
                            if (dataMonth == 11 && realday == 31) {
                                val hisqiei = HISQIEI()
                                hisqiei.EI = eIndex
                                HplusSDK.ei = hisqiei.EI
                            }
                        }
                    }
                }
                // 本月1日時，判断上個月最後一天的ei

                if (month != 0) {


                    if (day == 1) {
                        val preMonth = month - 1
                        // Moving mDate to the previous month gives its length; on March 1 preMonth
                        // is 1, so isThisMonthID is 28 or 29 and a record on that last day of
                        // February matches.
                        mDate.set(Calendar.MONTH, preMonth)
                        val isThisMonthID = mDate.getActualMaximum(Calendar.DAY_OF_MONTH)

                        if (dataYear == year) {
                            if (dataMonth == preMonth) {
                                if (realday == isThisMonthID) { //atEndOfMonth
                                    // This resets mDate to the record's date; year, month and day
                                    // were read before the loop, so the checks use the original
                                    // values.
                                    mDate.set(dataYear, dataMonth, realday)

                                    val hisqiei = HISQIEI()
                                    hisqiei.EI = eIndex
                                    HplusSDK.ei = hisqiei.EI
                                }
                            }
                        }
                    }
                }

                // On other days, yesterday is simply day - 1 of the current month; on the 10th, a
                // record on the 9th, or on the 8th at hour 23, matches.
                if (day != 1) {
                    if (dataYear == year && dataMonth == month && realday == (day - 1)) {
                        val hisqiei = HISQIEI()
                        hisqiei.EI = eIndex
                        HplusSDK.ei = hisqiei.EI
                    }
                }

            }
        }

        // The lists replace the DataBase entries that were nulled at the start, so readers see
        // either null or the complete new lists.
        DataBase.sportLastMonthLineEntry = dataSportLY
        DataBase.sportLastMonthBarEntry = barEntry_sportLY
        DataBase.sportMonthLineEntry = dataSportTY
        DataBase.sportMonthBarEntry = barEntry_sportTY
        Thread.sleep(250)
        // Setting the end flag last, after the lists are published, is what lets doInBackground
        // return true.
        HplusSDK.isSportDataGetEnd = true

    }

    /**
     * Scores one day's steps as a base from the last two digits plus a band amount for the user's
     * age. With 1234 steps, 34 maps to 1.2; an age of 30 gives 1.2 * 2 + 20 = 22.4, and an age of
     * 50 gives 1.2 * 2 + 30 = 32.4.
     */
    private fun getEI(step: Int): Double {


        var eIndex = 0.0

        // 步數的末兩位決定基礎加分
        val baseStep = if (step != 0) {
            // Only the last two digits count, so 1234 and 34 steps both give 34 and a base of 1.2;
            // a remainder of 0 gives 0.0.
            step % 100
        } else {
            0
        }


        val baseStepEI = when (baseStep) {
            in 1..9 -> 0.3
            in 10..19 -> 0.6
            in 20..29 -> 0.9
            in 30..39 -> 1.2
            in 40..49 -> 1.4
            in 50..59 -> 1.6
            in 60..69 -> 1.8
            in 70..79 -> 2.0
            in 80..89 -> 2.2
            in 90..99 -> 2.4
            else -> 0.0
        }

        when {


            (getUserAge() in (5..45)) -> {
                // In this band, 11000 or more steps gives a flat 100.0 and ignores the base.
                when (step) {

                    0 -> eIndex = 0.0
                    in 1..499 -> eIndex = baseStepEI + 5
                    in 500..599 -> eIndex = baseStepEI + 7.5
                    in 600..699 -> eIndex = baseStepEI + 10
                    in 700..799 -> eIndex = baseStepEI + 12.5
                    in 800..899 -> eIndex = baseStepEI + 15
                    in 900..999 -> eIndex = baseStepEI + 17.5
                    in 1000..1499 -> eIndex = baseStepEI * 2 + 20
                    in 1500..1999 -> eIndex = baseStepEI * 2 + 25
                    in 2000..2499 -> eIndex = baseStepEI * 2 + 30
                    in 2500..2999 -> eIndex = baseStepEI * 2 + 35
                    in 3000..3499 -> eIndex = baseStepEI * 2 + 40
                    in 3500..4499 -> eIndex = baseStepEI * 2 + 50
                    in 4500..4999 -> eIndex = baseStepEI * 2 + 55
                    in 5000..5499 -> eIndex = baseStepEI * 2 + 60
                    in 5500..5999 -> eIndex = baseStepEI * 2 + 65
                    in 6000..6499 -> eIndex = baseStepEI * 2 + 70
                    in 6500..6999 -> eIndex = baseStepEI * 2 + 75
                    in 7000..7499 -> eIndex = baseStepEI + 80
                    in 7500..7999 -> eIndex = baseStepEI + 82.5
                    in 8000..8499 -> eIndex = baseStepEI + 85
                    in 8500..8999 -> eIndex = baseStepEI + 87.5
                    in 9000..9499 -> eIndex = baseStepEI + 90
                    in 9500..9999 -> eIndex = baseStepEI + 92.5
                    in 10000..10999 -> eIndex = baseStepEI * 2 + 95
                    in 11000..10000000000000 -> eIndex = 100.0
                    else -> eIndex = 0.0
                }
            }

            (getUserAge() in (46..150)) -> {


                // The older band reaches each score with fewer steps, and 10000 or more steps
                // gives a flat 100.0.
                when (step) {

                    0 -> eIndex = 0.0
                    in 1..99 -> eIndex = baseStepEI + 5
                    in 100..199 -> eIndex = baseStepEI + 7.5
                    in 200..299 -> eIndex = baseStepEI + 10
                    in 300..399 -> eIndex = baseStepEI + 12.5
                    in 400..499 -> eIndex = baseStepEI + 15
                    in 500..599 -> eIndex = baseStepEI + 17.5
                    in 600..699 -> eIndex = baseStepEI + 20
                    in 700..799 -> eIndex = baseStepEI + 22.5
                    in 800..899 -> eIndex = baseStepEI + 25
                    in 900..999 -> eIndex = baseStepEI + 27.5
                    in 1000..1499 -> eIndex = baseStepEI * 2 + 30
                    in 1500..1999 -> eIndex = baseStepEI * 2 + 35
                    in 2000..2499 -> eIndex = baseStepEI * 2 + 40
                    in 2500..2999 -> eIndex = baseStepEI * 2 + 45
                    in 3000..3499 -> eIndex = baseStepEI * 2 + 50
                    in 3500..4499 -> eIndex = baseStepEI * 2 + 55
                    in 4500..4999 -> eIndex = baseStepEI * 2 + 60
                    in 5000..5499 -> eIndex = baseStepEI * 2 + 65
                    in 5500..5999 -> eIndex = baseStepEI * 2 + 70
                    in 6000..6499 -> eIndex = baseStepEI * 2 + 75
                    in 6500..6999 -> eIndex = baseStepEI + 80
                    in 7000..7499 -> eIndex = baseStepEI + 82.5
                    in 7500..7999 -> eIndex = baseStepEI + 85
                    in 8000..8499 -> eIndex = baseStepEI + 87.5
                    in 8500..8999 -> eIndex = baseStepEI + 90
                    in 9000..9499 -> eIndex = baseStepEI + 92.5
                    in 9500..9999 -> eIndex = baseStepEI * 2 + 95
                    in 10000..100000000000000 -> eIndex = 100.0
                    else -> eIndex = 0.0
                }
            }


        }


        // An age outside 5..150, including the 0 returned when no birthday is stored, matches
        // neither branch and scores 0.0.
        return eIndex
    }

    /**
     * Computes whole years from a birthday laid out as year at characters 0-3, month at 5-6 and
     * day at 8-9; the month is reduced by one for Calendar.
     */
    private fun getUserAge(): Int {

        var age = 0
        val userinfo = getUserinfo()
        userinfo?.birthday?.let {
            var dataYear = userinfo?.birthday?.substring(0..3)?.toInt()
            var dataMonth = userinfo?.birthday?.substring(5..6)?.toInt()?.minus(1)
            var day = userinfo?.birthday?.substring(8..9)?.toInt()

            logd("用戶出生日期是$dataYear+$dataMonth+$day")


            val now = Calendar.getInstance()
            val birth = Calendar.getInstance()
            birth.set(dataYear!!, dataMonth!!, day!!)

            if (now.before(birth)) {
                // This exception is not caught in getEI, getSportTrendData or doInBackground,
                // which only catches InterruptedException.
                throw IllegalArgumentException("時間未到，尚未出生")
            } else {
                val yearNow = now.get(Calendar.YEAR)
                val monthNow = now.get(Calendar.MONTH)
                val dayOfMonthNow = now.get(Calendar.DATE)

                age = yearNow - dataYear;

                logd("age是$age")
                // One year is taken off when this year's birthday has not come yet. With birth
                // month index 7, day 20, and now month index 4, 34 years apart, the age is 33.
                if (monthNow <= dataMonth) {
                    if (monthNow == dataMonth) {

                        if (dayOfMonthNow < day) {//如果当前日小于出生日
                            age--;
                        }
                    } else {
                        age--;
                    }
                }
            }


        }
        return age



    }

}
