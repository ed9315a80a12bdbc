/*
 * Runs the data analysis home screen. It fetches the recent health reports on an IO thread into
 * healthDatas, and it starts WeatherDataRunnable with this activity on the shared AsyncTask pool.
 * The weather request needs a location, which GetLocation fills in after the permission callback
 * here. sendAPITimer limits how often that request is repeated. Each analysis entry opens its
 * screen with a plain Intent.
 */
package com.caltetix.biobridge.fan.analysis

import android.content.Intent
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.widget.ImageView
import android.widget.TextView
import com.baidu.location.LocationClient
import com.caltetix.biobridge.R
import com.caltetix.biobridge.fan.BaseActivity
import com.caltetix.biobridge.fan.analysis.sleep.SleepDataAnalysisActivity
import com.caltetix.biobridge.fan.analysis.sport.SportDataAnalysisActivity
import com.caltetix.biobridge.fan.analysis.system.SystemHomePage
import com.caltetix.biobridge.fan.datas.HealthData
import com.caltetix.biobridge.newsdk.HplusSDK
import com.caltetix.biobridge.requestRecentHealthData
import fan.zhang.utils.logd
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Home of the data analysis: today's tip, the latest health index, the entries to the sleep,
 * sport, environment and settings screens, and the weather card that WeatherDataRunnable keeps up
 * to date while the screen lives.
 */
class DataAnalysisHomePageActivity : BaseActivity() {

    override val layoutId: Int = R.layout.activity_data_analysis_home_page

    /** The user's latest health reports, newest first; null until they arrive. */
    var healthDatas: List<HealthData>? = null

    /**
     * This is created in initView and stopped in onDestroy, so initView must have run before the
     * screen is destroyed.
     */
    lateinit var locationClient: LocationClient
    lateinit var myLocationListener: MyBDAbstractLocationListener

    /** Grows while the weather card polls; a weather request is sent again once it reaches 6. */
    var sendAPITimer = 0f

    lateinit var forecastTextView: TextView
    lateinit var forecastDrawableView: ImageView

    override fun initView() {
        forecastTextView = findViewById(R.id.mForecastTextView)
        forecastDrawableView = findViewById(R.id.mForecastDrawableView)
        locationClient = LocationClient(applicationContext)
    }

    override fun initData() {
        // The reports are stored on the main thread. Until then healthDatas stays null and
        // setIndexScore shows nothing.
        addDisposable(requestRecentHealthData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ healthDatas = it.data }, { it.logd() }))
        // The poll loop ends by itself once this screen is finishing or destroyed.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(WeatherDataRunnable(this, Ref.IntRef(), Ref.IntRef(), Ref.IntRef()))
    }

    override fun addListener() {
        findViewById<TextView>(R.id.mSleepAnalysisView).setOnClickListener { startActivity(Intent(this, SleepDataAnalysisActivity::class.java)) }
        findViewById<TextView>(R.id.mSportAnalysisView).setOnClickListener { startActivity(Intent(this, SportDataAnalysisActivity::class.java)) }
        findViewById<TextView>(R.id.mEnvironmentAnalysisView).setOnClickListener { startActivity(Intent(this, EnvironmentDataAnalysisActivity::class.java)) }
        findViewById<TextView>(R.id.mSystemHomeView).setOnClickListener { startActivity(Intent(this, SystemHomePage::class.java)) }
    }

    /** Shows the health index of the newest report; called from the poll loop. */
    fun setIndexScore() {
        // A null or empty list returns without touching the view, and index 0 is taken as the
        // newest report.
        val latest = healthDatas?.firstOrNull() ?: return
        // The view is written on the UI thread because this method is called from the background
        // poll.
        runOnUiThread {
            findViewById<TextView>(R.id.mIndexScoreView).text = "健康指数:${latest.healthIndex}"
        }
    }

    /** Today's date and weekday, the heading of the day's tips. */
    fun getToDayTipTittle(): String = SimpleDateFormat("M月d日 EEEE", Locale.CHINA).format(Date())

    /**
     * True when the weather and its forecast are at hand. Otherwise, with a location known, the
     * weather is asked for again at most once every 6 of sendAPITimer.
     */
    fun checkWeatherForecastDate(): Boolean {
        // When both values are present no request is sent, whatever sendAPITimer holds.
        if (HplusSDK.weatherData != null && DataBase.forecastData != null) return true
        // Either location source counts, and a missing Baidu fix reads as false. The timer goes
        // back to 0 only when a request is actually sent, so without a location it keeps growing.
        if (sendAPITimer >= 6f && (MyLocationManager.isGetLatitudeandLongitude || MyLocationManager.bDlocation?.isGetBDlocation == true)) {
            sendAPITimer = 0f
            HplusSDK.setWeather()
            HplusSDK.getForecastData()
        }
        return false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != GetLocation.REQUEST_LOCATION) return
        // Any granted entry is enough, so coarse location alone counts, which matches the check in
        // GetLocation.
        if (grantResults.any { it == PackageManager.PERMISSION_GRANTED }) {
            MyLocationManager.isCheckSelfPermission = true
            // GetLocation runs off the main thread and posts any permission dialog back to the UI
            // thread itself.
            AsyncTask.execute { GetLocation().getLocation(this) }
        } else {
            // Once this is set, GetLocation stops asking for the permission.
            MyLocationManager.userDenieNetandLocationService = true
        }
    }

    override fun onDestroy() {
        locationClient.stop()
        super.onDestroy()
    }
}
