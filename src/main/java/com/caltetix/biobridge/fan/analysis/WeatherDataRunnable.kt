/*
 * Runs a polling loop for the analysis home screen that repeats every three seconds until the
 * activity is finishing or destroyed. Each pass refreshes the index score and starts the location
 * client once permission is granted. It then posts the tip title and picks one UI task: no
 * network, locating, no current forecast, or showing the weather. View changes go through
 * runOnUiThread, while location lookups run on AsyncTask executors. The index field is shared with
 * WeatherDisplayRunnable, which advances it to rotate through the forecast.
 */
package com.caltetix.biobridge.fan.analysis

import android.os.AsyncTask
import com.caltetix.biobridge.newsdk.HplusSDK
import fan.zhang.utils.logd
import kotlin.jvm.internal.Ref

class WeatherDataRunnable(val activity: DataAnalysisHomePageActivity, val t: Ref.IntRef, val e: Ref.IntRef, val index: Ref.IntRef) : Runnable {
    override fun run() {
        while (true) {
            // Activity state is checked only at the top of each pass, so a pass already underway
            // still posts its UI tasks.
            if (!activity.isDestroyed && !activity.isFinishing) {
                //有健康数据时更新指数得分
                if (activity.healthDatas != null) {
                    activity.setIndexScore()
                }

                //判断是否已获取定位
                val isGetBDlocation = Ref.BooleanRef()
                // Stays false when the manager holds no location yet, which sends the pass into
                // the locating branch below.
                isGetBDlocation.element = false
                if (MyLocationManager.bDlocation != null) {
                    isGetBDlocation.element = MyLocationManager.bDlocation!!.isGetBDlocation
                }
                // The isStarted guard keeps a running client from being reconfigured on every
                // pass; the option is set before start() is called.
                if (MyLocationManager.isCheckSelfPermission && !activity.locationClient.isStarted) {
                    //通过GetLocation获取定位选项
                    val locationOption = GetLocation().getBDLocationOption()
                    //启动监听
                    activity.myLocationListener = MyBDAbstractLocationListener()
                    activity.locationClient.registerLocationListener(activity.myLocationListener)
                    activity.locationClient.setLocOption(locationOption)
                    activity.locationClient.start()
                }

                //更新tiptitle
                var tipTitle = activity.getToDayTipTittle()
                if (!tipTitle.isEmpty()) {
                    activity.runOnUiThread(tipTitleTask(this, tipTitle))
                }

                //检查手机是否有网
                if (!MyLocationManager.isNetIsOpen) {
                    activity.runOnUiThread(noNetTask(this))
                } else {
                    // Locating is needed only when neither the coordinates flag nor the stored
                    // location reports a fix.
                    if (!MyLocationManager.isGetLatitudeandLongitude && !isGetBDlocation.element) {
                        activity.runOnUiThread(startLocationTask(this))
                        AsyncTask.THREAD_POOL_EXECUTOR.execute(LocationRunnable(this))
                    } else {
                        logd("checkWeatherForecastDate()是${activity.checkWeatherForecastDate()}")

                        // A false result shows the no-data layout and retries the location lookup
                        // in the background.
                        if (!activity.checkWeatherForecastDate()) {
                            activity.runOnUiThread(WeatherNoDataRunnable(this));
                            //在后台重新获取定位
                            AsyncTask.execute(WeatherLocateRunnable(this, isGetBDlocation))
                        } else {
                            //存在,则读取数据并更新界面
                            val weatherData = HplusSDK.weatherData
                            val forecastData = DataBase.forecastData
                            val bDlocation = MyLocationManager.bDlocation
                            logd("里面的weatherData是$weatherData")
                            activity.runOnUiThread(WeatherDisplayRunnable(this, weatherData, forecastData, bDlocation));
                        }
                    }
                }
                // Grows by 1.5 on every three-second pass; for example, ten passes add 15.
                activity.sendAPITimer = activity.sendAPITimer + 1.5f
                Thread.sleep(3000)
            } else {
                break
            }
        }
    }
}
