/*
 * Shows a progress dialog while five data-loading tasks run in parallel, then opens the data
 * analysis home page or shows an error dialog. On a worker thread, doInBackground may first
 * request weather and forecast data, then starts the sub-tasks and polls their completion and
 * delay flags. While polling it moves the dialog's progress forward one step at a time.
 * onPostExecute acts on the Boolean it returns. startTime is set when the object is constructed,
 * so the 20-second limit starts counting before execute is called.
 */
package com.caltetix.biobridge.fan.analysis.asynctask

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.AsyncTask

import com.caltetix.biobridge.fan.analysis.DataAnalysisHomePageActivity
import com.caltetix.biobridge.fan.analysis.DataBase
import com.caltetix.biobridge.fan.analysis.MyLocationManager
import com.caltetix.biobridge.fan.customview.CustomProgressDialog
import com.caltetix.biobridge.newsdk.HplusSDK

import com.blankj.utilcode.util.ActivityUtils

import fan.zhang.utils.logd

class GetDataAsyncTask(private val context: Context) : AsyncTask<Void, String, Boolean>() {
    /**
     * Counts the progress steps taken by the polling loop; the loop runs only while it is below
     * 100 and stops incrementing at 99.
     */
    private var sumTime = 0
    private var isOkFlag = false
    private val progressDialog: CustomProgressDialog =
        CustomProgressDialog(context)


    private val totalProgressTime = 100
    private val getSleepDataAsyncTask: GetSleepDataAsyncTask
    private val getBpDataAsyncTask: GetBpDataAsyncTask
    private val getRealStepDataAsyncTask: GetRealStepDataAsyncTask
    private val getSpO2DataAsyncTask: GetSpO2DataAsyncTask
    private val getSportDataAsyncTask: GetSportDataAsyncTask
    private var startTime = 0L
    /**
     * Builds a dialog that cannot be cancelled and has a single button that dismisses it; it is
     * shown only if the activity is still alive.
     */
    private fun erroeDialog(context: Context, s: String) {
        val abuilder = AlertDialog.Builder(context)
        abuilder.setMessage(s)

        abuilder.setNegativeButton("确认", DialogInterface.OnClickListener { dialog, which ->
            dialog!!.dismiss()
        })

        val dialog = abuilder.create()
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // Assumes the constructor's context is an Activity; any other Context type would fail this
        // cast.
        if (!(this.context as Activity).isDestroyed) {
            dialog.show()
        }
    }

    init {
        getSleepDataAsyncTask = GetSleepDataAsyncTask()
        getBpDataAsyncTask = GetBpDataAsyncTask()
        getRealStepDataAsyncTask = GetRealStepDataAsyncTask()
        getSpO2DataAsyncTask = GetSpO2DataAsyncTask()
        getSportDataAsyncTask = GetSportDataAsyncTask()
        startTime = System.currentTimeMillis()

    }


    override fun doInBackground(vararg params: Void?): Boolean {
        if (!this.isCancelled) {
            logd("背景的MyLocationManager.isGetLatitudeandLongitude是" + MyLocationManager.isGetLatitudeandLongitude)
            // Weather is requested only once a location exists from either source; the forecast is
            // fetched only while HplusSDK.getForecastData is false.
            if (MyLocationManager.isGetLatitudeandLongitude || (MyLocationManager.bDlocation?.isGetBDlocation ?: false)) {
                //天气

                HplusSDK.setWeather()

                if (!HplusSDK.getForecastData) HplusSDK.getForecastData()
            }
            // Runs on the shared thread pool, so the five sub-tasks run at the same time instead
            // of queuing behind this task.
            getSleepDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            getBpDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            getRealStepDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            getSpO2DataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            getSportDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            while (sumTime < totalProgressTime) {
                try {
                    var nowTime = System.currentTimeMillis()
                    // Completion is checked before the timeout and delay checks, so finishing in
                    // the same pass still counts as success.
                    if (getSportDataAsyncTask.isSportAsyncTask &&
                        getRealStepDataAsyncTask.isRealStepDataAsyncTask &&
                        getSleepDataAsyncTask.isSleepAsyncTask &&
                        getBpDataAsyncTask.isBpAsyncTask &&
                        getSpO2DataAsyncTask.isSpO2AsyncTask
                    ) {
                        progressDialog.progress = 100
                        publishProgress("加载完成")
                        isOkFlag = true
                        Thread.sleep(100)
                        return isOkFlag
                    } else if (nowTime - startTime > 20000) {
                        // give up after 20 seconds
                        isOkFlag = false
                        // Breaking out of the loop falls through to return false, and
                        // onPostExecute then shows the error dialog.
                        break
                    } else if (getSportDataAsyncTask.isSportDataDelay ||
                        getSleepDataAsyncTask.isSleepDataDelay ||
                        getBpDataAsyncTask.isBpDataDelay ||
                        getSpO2DataAsyncTask.isSpO2DataDelay ||
                        getRealStepDataAsyncTask.isRealStepDataDelay
                    ) {

                        isOkFlag = false
                        break
                    } else if (sumTime == 99) {
                        progressDialog.progress = 99
                        publishProgress("正在获取环境参数")
                        Thread.sleep(500)
                    } else if (getRealStepDataAsyncTask.isRealStepDataAsyncTask && getSleepDataAsyncTask.isSleepAsyncTask &&
                        getSportDataAsyncTask.isSportAsyncTask
                    ) {

                        // Steps run faster once the SDK reports sleep, SQI and sport data done.
                        // For example, 99 steps at 75 ms take about 7.4 s, and at 25 ms about 2.5
                        // s.
                        Thread.sleep(if (HplusSDK.isSleepGetEnd && HplusSDK.isSQIGetEnd && HplusSDK.isSportDataGetEnd) 25 else 75)
                        progressDialog.progress = ++sumTime
                        publishProgress(if (HplusSDK.isSleepGetEnd && HplusSDK.isSQIGetEnd && HplusSDK.isSportDataGetEnd) "正在更新.." + sumTime + "%" else "正在加载.." + sumTime + "%")
                    } else {
                        Thread.sleep(if (HplusSDK.isSleepGetEnd && HplusSDK.isSQIGetEnd && HplusSDK.isSportDataGetEnd) 25 else 75)
                        progressDialog.progress = ++sumTime
                        publishProgress(if (HplusSDK.isSleepGetEnd && HplusSDK.isSQIGetEnd && HplusSDK.isSportDataGetEnd) "正在更新.." + sumTime + "%" else "正在加载.." + sumTime + "%")
                    }
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

            }
        }
        return false
    }

    override fun onPostExecute(result: Boolean) {
        super.onPostExecute(result)
        logd("result是" + result)
        if (result) {

            progressDialog.dismiss()

            // Starts the home page only when the caller is not already that activity, so it is not
            // opened on top of itself.
            if (context !is DataAnalysisHomePageActivity) ActivityUtils.startActivity(
                DataAnalysisHomePageActivity::class.java
            )
        } else {
            progressDialog.dismiss()
            // Clears the shared timer before the error dialog appears.
            DataBase.checkinDairyTimer = null
            erroeDialog(context, "网络环境异常，未能成功获取数据，请重新操作")

        }
        this@GetDataAsyncTask.cancel(true)



    }


    /**
     * The dialog cannot be dismissed by the user; only onPostExecute closes it.
     */
    override fun onPreExecute() {
        super.onPreExecute()
        progressDialog.progress = 0
        progressDialog.setMessage("")
        progressDialog.setCancelable(false)
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.show()

    }

    override fun onProgressUpdate(vararg values: String?) {
        super.onProgressUpdate(*values)
        // Only the first published string is shown as the dialog message.
        progressDialog.setMessage(values[0].toString())
    }

}
