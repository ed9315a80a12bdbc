/*
 * Posted to the UI thread by WeatherDataRunnable when a current forecast exists, and switches the
 * weather card from the no-network and no-data layouts to the data layout. It fills the current
 * conditions from weatherData, shows the forecast strip only when forecastData has entries, and
 * labels the city when the location has a fix. Each run shows one forecast entry and advances the
 * shared index. Successive passes of the polling loop therefore rotate through the forecast.
 */
package com.caltetix.biobridge.fan.analysis

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.caltetix.biobridge.R
import com.caltetix.biobridge.newsdk.BDlocation
import com.caltetix.biobridge.newsdk.ForecastData
import com.caltetix.biobridge.newsdk.WeatherData
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Although typed nullable, weatherData and forecastData must be non-null, because run()
 * dereferences both with !!.
 */
class WeatherDisplayRunnable(private val task: WeatherDataRunnable, private val weatherData: WeatherData?,
                             private val forecastData: java.util.ArrayList<ForecastData>?, private val bDlocation: BDlocation?) :Runnable {

    override fun run() {
        task.activity.findViewById<TextView>(R.id.noNetOpen).visibility = View.GONE
        task.activity.findViewById<LinearLayout>(R.id.mWeatherDataLinearView).visibility = View.VISIBLE
        task.activity.findViewById<LinearLayout>(R.id.mTemperatureTittleView).visibility = View.VISIBLE
        task.activity.findViewById<LinearLayout>(R.id.mHumidityTittleView).visibility = View.VISIBLE
        task.activity.findViewById<TextView>(R.id.mWeatherNoDataView).visibility = View.GONE
        task.activity.findViewById<TextView>(R.id.mHumidityNoDataView).visibility = View.GONE
        // The rain tip is shown for values above 50 and hidden otherwise.
        if (weatherData!!.cloudsStatus > 50) {
            task.activity.findViewById<TextView>(R.id.mCloudsStatusTipView).visibility = View.VISIBLE
            task.activity.findViewById<TextView>(R.id.mCloudsStatusTipView).text = "建议携带雨具"
        } else {
            task.activity.findViewById<TextView>(R.id.mCloudsStatusTipView).visibility = View.GONE
        }

        // Clears the tip icon that WeatherNoDataRunnable puts on the title.
        task.activity.findViewById<TextView>(R.id.mWeatherTittleView).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
        task.activity.findViewById<ImageView>(R.id.mWeatherDrawable).setImageDrawable(weatherData.weatherIcon)
        task.activity.findViewById<TextView>(R.id.mTemperatureView).text = "常温:" + weatherData.weatherCurrentTemperature + "度"
        task.activity.findViewById<TextView>(R.id.mFeelsLikeView).text = "体感:" + weatherData.feelsLike + "度"
        task.activity.findViewById<TextView>(R.id.mWeatherView).text = weatherData.description
        task.activity.findViewById<TextView>(R.id.mHumidityView).text = "环境:" + weatherData.humidity + "%"
        task.activity.findViewById<TextView>(R.id.mCloudsStatusView).text = "降雨:" + weatherData.cloudsStatus + "%"
        task.activity.findViewById<TextView>(R.id.mWindSpeedView).text = weatherData.windSpeed.toString()
        // sunrise and sunset are multiplied by 1000 for Date, so a value of 3600 becomes 3,600,000
        // ms. The result is formatted in the device's default time zone.
        task.activity.findViewById<TextView>(R.id.mSunRiseView).text = SimpleDateFormat("HH:mm").format(Date(1000 * weatherData.sunrise))
        task.activity.findViewById<TextView>(R.id.mSunSetView).text = SimpleDateFormat("HH:mm").format(Date(1000 * weatherData.sunset))

        task.activity.findViewById<LinearLayout>(R.id.mForecastView).visibility = View.VISIBLE

        task.activity.findViewById<LinearLayout>(R.id.mForecastView).apply {
            // Overrides the visibility set just above and hides the strip when the forecast list
            // is empty.
            if (!forecastData!!.isEmpty()) visibility = View.VISIBLE else visibility = View.GONE
        }

        // Rotation is skipped when there is no location or the forecast is empty, and the empty
        // check keeps the index access below from reading an empty list.
        if (bDlocation != null && !forecastData!!.isEmpty()) {
            task.activity.findViewById<TextView>(R.id.mCityWeatherView).visibility =
                if (bDlocation.isGetBDlocation) View.VISIBLE else View.GONE

            // The text follows the visibility chosen just above: city and district when a fix
            // exists, otherwise an empty string.
            task.activity.findViewById<TextView>(R.id.mCityWeatherView).text =
                if (task.activity.findViewById<TextView>(R.id.mCityWeatherView).visibility == View.VISIBLE)
                    bDlocation.city + "(" + bDlocation.district + ")"
                else
                    ""

            //轮流显示预报数据
            task.activity.forecastTextView.text = forecastData[task.index.element].date
            task.activity.forecastDrawableView.setImageDrawable(forecastData[task.index.element].weatherIcon)

            // Pre-increment then wrap. With 5 entries, index 4 becomes 5, which equals lastIndex +
            // 1, so it resets to 0.
            if (++task.index.element == forecastData.lastIndex + 1) task.index.element = 0
        }
    }

}
