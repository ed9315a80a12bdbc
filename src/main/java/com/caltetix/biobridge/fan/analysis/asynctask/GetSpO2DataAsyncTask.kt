/*
 * Polls HplusSDK for blood-oxygen records on a background thread and keeps one as
 * HplusSDK.spO2Data. The last record is kept only if its mobile matches the stored user's and its
 * date fields match the current Calendar. onPreExecute clears the status flags. doInBackground
 * queries the SDK three times with pauses, then runs a bounded loop that turns the list into a
 * JSONArray through Gson and passes it to getSpO2Data. The flags record why the loop stopped, and
 * onPostExecute logs an outcome message and cancels the task.
 */
package com.caltetix.biobridge.fan.analysis.asynctask

import android.os.AsyncTask

import com.caltetix.biobridge.fan.shared.getUserinfo
import com.caltetix.biobridge.newsdk.HplusSDK
import com.caltetix.biobridge.newsdk.SpO2Data

import com.google.gson.Gson

import fan.zhang.utils.logd

import org.json.JSONArray

import java.util.Calendar

class GetSpO2DataAsyncTask : AsyncTask<Void, Void, Boolean>
(){

    /**
     * Status flags read after the task finishes; all five are reset in onPreExecute, before
     * doInBackground runs.
     */
    var isSpO2AsyncTask : Boolean = false
    var isSpO2DataGetEnd : Boolean = false
    var timeCount = 0
    var isEmptList : Boolean = false
    var isSpO2DataDelay : Boolean = false

    private fun getSpO2Data(dataJsonArray: JSONArray) {

        // Cleared first so a value from an earlier run does not survive when the last record fails
        // the match.
        HplusSDK.spO2Data = null
        val userinfo = getUserinfo()
        val calender = Calendar.getInstance()

        // only the last entry of the list is taken into account
        for(i in 0..dataJsonArray.length()-1) {
            // Only the final index is read. For an empty array the range 0..-1 is empty, so
            // nothing is stored.
            if(i == dataJsonArray.length()-1) {
                val dataMobile = dataJsonArray.getJSONObject(i).get("mobile")
                val dataSpO2 = dataJsonArray.getJSONObject(i).get("bloodOxygen")
                logd("JSONObject[0]bloodOxygen是$dataSpO2")
                val dataYear = dataJsonArray.getJSONObject(i).getJSONObject("date").get("year").toString().toInt()
                logd("dataYear是$dataYear")
                val dataMonth = dataJsonArray.getJSONObject(i).getJSONObject("date").get("month").toString().toInt()
                logd("dataMonth是$dataMonth")
                val dataDay = dataJsonArray.getJSONObject(i).getJSONObject("date").get("dayOfMonth").toString().toInt()
                logd("dataDay是$dataDay")

                // Matches on phone number and today's date (year, month and day of month).
                if(dataMobile == userinfo?.mobile && dataYear == calender.get(Calendar.YEAR)
                        && dataMonth == calender.get(Calendar.MONTH) && dataDay == calender.get(Calendar.DATE)) {

                    // Moves the calendar to the record's date fields; the time of day stays at the
                    // current time.
                    calender.set(dataYear, dataMonth, dataDay)
                    val newSpO2data = SpO2Data(userinfo?.mobile, calender, dataSpO2 as Int)
                    HplusSDK.spO2Data = newSpO2data
                }
            }
        }

        // Set even when no record matched, so a pass over a non-empty list always ends the polling
        // loop.
        isSpO2DataGetEnd = true
    }


    /**
     * Returns true on every path; the outcome is carried by isEmptList, isSpO2DataDelay and
     * HplusSDK.spO2Data instead.
     */
    override fun doInBackground(vararg params: Void?): Boolean {
        if(!isCancelled) {
            // query the device several times before reading the list
            HplusSDK.getSpO2Data()

            Thread.sleep(250)
            HplusSDK.getSpO2Data()
            Thread.sleep(250)

            var dataList = HplusSDK.getSpO2Data()

            Thread.sleep(1000)

            // Taken after about 1.5 s of sleeps, so the 9000 ms limit below counts from here.
            val runTime = System.currentTimeMillis()

            logd("dataList是$dataList")






            // dataList is fetched once before the loop, so every pass sees the same list.
            while (timeCount < 10) {

                try {

                    if(System.currentTimeMillis() - runTime > 9000){

                        isSpO2DataDelay = true
                        return true
                    }
                    else if(dataList.isEmpty()) {

                        isEmptList = true
                        return true
                    }
                    else {

                        val jsonString = Gson().toJson(dataList)
                        logd("jsonString是 $jsonString")
                        val dataJsonArray = JSONArray(jsonString)
                        logd("這個SpO2數據是 $dataJsonArray jsonArray.length()是${dataJsonArray.length()}")
                        getSpO2Data(dataJsonArray)
                        if(isSpO2DataGetEnd)
                            return true
                        timeCount += 1
                        Thread.sleep(1000)
                    }
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
             // Reached only after ten passes without an early return.
             isSpO2DataDelay = true
            return true
        }
        else return true
    }


    override fun onPostExecute(result: Boolean) {
        super.onPostExecute(result)

        logd("spO2result是$result")
        logd("HplusSDK.spO2Data是${HplusSDK.spO2Data}")
        // The list was empty, so no record was stored.
        if (isEmptList){

            logd("這次SpO2數據為Null")
            this.cancel(true)
        }
        val msg : String?
        if(result) {
            isSpO2AsyncTask = true
            msg = "取得SpO2數據OK"
        }
        else
            msg = if (isSpO2DataDelay)
                        "取得SpO2數據延遲"
                    else
                        "取得SpO2數據失敗"

        logd(msg)
        this.cancel(true)
    }



    override fun onPreExecute() {
        super.onPreExecute()

        isSpO2AsyncTask = false
        isSpO2DataGetEnd = false
        timeCount = 0
        isEmptList = false
        isSpO2DataDelay = false
    }

}
