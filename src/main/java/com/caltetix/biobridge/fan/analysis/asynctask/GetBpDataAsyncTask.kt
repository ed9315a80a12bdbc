/*
 * Reads blood pressure data from HplusSDK on a background thread, turns it into a JSONArray
 * through Gson, and stores the current user's reading for today in HplusSDK.bloodPressureData.
 * onPreExecute clears the state flags. doInBackground then sets them to record an empty list, a
 * timeout or a finished read. onPostExecute reads those flags, logs the outcome, sets
 * isBpAsyncTask and cancels the task.
 */
package com.caltetix.biobridge.fan.analysis.asynctask

import android.os.AsyncTask
import com.caltetix.biobridge.fan.shared.getUserinfo
import com.caltetix.biobridge.newsdk.BloodPressureData
import com.caltetix.biobridge.newsdk.HplusSDK
import com.google.gson.Gson
import fan.zhang.utils.logd
import java.util.Calendar
import org.json.JSONArray

class GetBpDataAsyncTask : AsyncTask<Void, Void, Boolean>() {

    var isBpAsyncTask = false
    var isBpDataGetEnd = false
    var timeCount = 0
    var isEmptList = false
    var isBpDataDelay = false

    override fun onPreExecute() {
        super.onPreExecute()
        isBpAsyncTask = false
        isBpDataGetEnd = false
        timeCount = 0
        isEmptList = false
        isBpDataDelay = false
    }

    override fun doInBackground(vararg params: Void?): Boolean {

        if (!isCancelled) {
            val timeStart = System.currentTimeMillis()

            // getBpData is called three times with pauses, and only the list from the third call
            // is kept.
            var dataList = HplusSDK.getBpData()/*血壓*/
            Thread.sleep(250)
            dataList = HplusSDK.getBpData()/*血壓*/
            Thread.sleep(250)
            dataList = HplusSDK.getBpData()/*血壓*/
            Thread.sleep(1000)
            logd("dataList是$dataList")

            // getBpData always sets isBpDataGetEnd, so a non-empty list returns true on the first
            // pass.
            while (timeCount < 10) {
                try {
                    // Give up once more than 9 seconds have passed
                    val timeEnd = System.currentTimeMillis()
                    if (timeEnd - timeStart > 9000) {
                        isBpDataDelay = true
                        return true
                    }

                    // An empty list sets isEmptList and returns without touching
                    // bloodPressureData.
                    if (!dataList.isEmpty()) {
                        val jsonString = Gson().toJson(dataList)
                        logd("jsonString是 $jsonString")

                        val jsonArray = JSONArray(jsonString)
                        logd("jsonArray是 $jsonArray" + "jsonArray.length()是" + jsonArray.length())

                        getBpData(jsonArray)

                        if (isBpDataGetEnd) return true

                        timeCount++
                        Thread.sleep(1000)
                    } else {
                        isEmptList = true
                        return true
                    }
                } catch (e: InterruptedException) {
                    // Only the sleep after timeCount++ can throw this, so the count has already
                    // advanced.
                    e.printStackTrace()
                }
            }
            isBpDataDelay = true
        }
        return true
    }

    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        logd("bpresult是$result")
        logd("HplusSDK.bloodPressureData是${HplusSDK.bloodPressureData}")
        if (isEmptList) {
            logd("這次Bp數據為Null")
            cancel(true)
        }

        // doInBackground returns true on every path, so result is non-null here and the else
        // branch only logs.
        if (result!!) {
            isBpAsyncTask = true
            logd("取得Bp數據OK")
        } else {
            if (isBpDataDelay) logd("取得Bp數據延遟") else logd("取得Bp數據失敗")
        }
        cancel(true)
    }

    /**
     * bloodPressureData is cleared first, so it stays null unless the last array entry matches.
     * For example, with three entries only index 2 is inspected.
     */
    private fun getBpData(jsonArray: JSONArray) {
        var userinfo = getUserinfo()
        val c = Calendar.getInstance()
        var dataDay: Int?
        HplusSDK.bloodPressureData = null

        for (j in 0 until jsonArray.length()) {
            // Only the last entry of the list is used
            if (j == jsonArray.length() - 1) {
                val mobile = jsonArray.getJSONObject(j).get("mobile")
                val dbp = jsonArray.getJSONObject(j).get("dbp")
                val sbp = jsonArray.getJSONObject(j).get("sbp")
                val dataYear = jsonArray.getJSONObject(j).getJSONObject("date").get("year").toString().toInt()
                logd("dataYear是$dataYear")
                val dataMonth = jsonArray.getJSONObject(j).getJSONObject("date").get("month").toString().toInt()
                logd("dataMonth是$dataMonth")
                dataDay = jsonArray.getJSONObject(j).getJSONObject("date").get("dayOfMonth").toString().toInt()
                logd("dataDay是$dataDay")

                // The year, month and day of month are compared with today.
                if (mobile == userinfo?.mobile && dataYear == c.get(Calendar.YEAR) &&
                    dataMonth == c.get(Calendar.MONTH) && dataDay == c.get(Calendar.DAY_OF_MONTH)) {
                    // Calendar.set changes only the date fields, so the current time of day is
                    // kept.
                    c.set(dataYear, dataMonth, dataDay)
                    // sbp and dbp come from JSONObject.get, so a value that is not an Int throws
                    // ClassCastException here.
                    HplusSDK.bloodPressureData =
                        BloodPressureData(userinfo?.mobile, c, sbp as Int, dbp as Int)
                }
            }
        }
        // This flag is set even when no entry matched, which stops the polling loop in
        // doInBackground.
        isBpDataGetEnd = true
    }

}
