/*
 * Switches the weather card to its no-data state on the UI thread, posted by WeatherDataRunnable
 * when no current forecast is available. It adds a tip icon to the title, makes the title
 * clickable, swaps the weather image for a search icon and fills the data fields with placeholder
 * text. The grouped rows are hidden and their no-data labels shown, the reverse of what
 * WeatherDisplayRunnable sets.
 */
package com.caltetix.biobridge.fan.analysis

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.caltetix.biobridge.R
import fan.zhang.system.func.getResourceDrawable
import org.jetbrains.anko.sdk27.coroutines.onClick

class WeatherNoDataRunnable(private val task: WeatherDataRunnable) : Runnable {
    override fun run() {
        val noNet = task.activity.findViewById<TextView>(R.id.noNetOpen)

        noNet.visibility = View.GONE
        task.activity.findViewById<LinearLayout>(R.id.mWeatherDataLinearView).visibility = View.VISIBLE

        val drawable = getResourceDrawable(task.activity, R.drawable.tip)
        // Places the icon in the end slot, right of the text in left-to-right layouts.
        task.activity.findViewById<TextView>(R.id.mWeatherTittleView).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)
        task.activity.findViewById<TextView>(R.id.mWeatherTittleView).setCompoundDrawablePadding(5)

        //地址的UI
        val weatherTitleView = task.activity.findViewById<TextView>(R.id.mWeatherTittleView)
        // The network flag is read when this task runs, not when it was posted. Without network a
        // tap opens settings through GetLocation; otherwise the title gets the weatherNoNetClick
        // handler.
        if (!MyLocationManager.isNetIsOpen) {
            weatherTitleView.onClick { GetLocation().goActivitySetting(task.activity) }
        } else {
            weatherTitleView.onClick(handler = weatherNoNetClick(this))
        }
        // INVISIBLE rather than GONE keeps the city label's space in the layout.
        task.activity.findViewById<TextView>(R.id.mCityWeatherView).visibility = View.INVISIBLE

        val searchDrawable = getResourceDrawable(task.activity, R.drawable.ic_search_24px)
        task.activity.findViewById<ImageView>(R.id.mWeatherDrawable).setImageDrawable(searchDrawable)

        // The temperature and humidity rows are hidden and their no-data labels shown;
        // WeatherDisplayRunnable reverses each of these four settings.
        task.activity.findViewById<LinearLayout>(R.id.mTemperatureTittleView).visibility = View.GONE
        task.activity.findViewById<TextView>(R.id.mWeatherNoDataView).visibility = View.VISIBLE
        task.activity.findViewById<LinearLayout>(R.id.mHumidityTittleView).visibility = View.GONE
        task.activity.findViewById<TextView>(R.id.mHumidityNoDataView).visibility = View.VISIBLE
        task.activity.findViewById<TextView>(R.id.mWeatherView).text = "尚无数据"
        task.activity.findViewById<TextView>(R.id.mWindSpeedView).text = "尚无数据"
        task.activity.findViewById<TextView>(R.id.mSunRiseView).text = "尚无数据"
        task.activity.findViewById<TextView>(R.id.mSunSetView).text = "尚无数据"
        // The forecast strip is hidden, so the rotation index is left untouched in this state.
        task.activity.findViewById<LinearLayout>(R.id.mForecastView).visibility = View.GONE

    }
}
