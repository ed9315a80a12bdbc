/*
 * Switches the activity's weather panel to its no-data state when run: it hides the no-network
 * prompt, shows the weather block, adds a tip icon to the title and gives it a click action, then
 * swaps the temperature and humidity values for no-data views, fills the remaining fields with
 * placeholder text and hides the forecast. All views come from the activity held by the
 * WeatherDataRunnable, so this must run on the UI thread once that layout is in place.
 */
package com.caltetix.biobridge.fan.analysis

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.caltetix.biobridge.R
import com.caltetix.biobridge.showErrorAlert
import fan.zhang.system.func.getResourceDrawable
import org.jetbrains.anko.sdk27.coroutines.onClick

class WeatherNoDataRunnable(val text: WeatherDataRunnable) : Runnable {
    override fun run() {
        val activity = text.activity
        activity.findViewById<TextView>(R.id.noNetOpen).visibility = View.GONE
        activity.findViewById<LinearLayout>(R.id.mWeatherDataLinearView).visibility = View.VISIBLE
        val r = getResourceDrawable(activity, R.drawable.tip);
        // Relative placement puts the tip drawable at the end of the title in both left-to-right
        // and right-to-left layouts, and the padding set below is in pixels.
        activity.findViewById<TextView>(R.id.mWeatherTittleView).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, r, null)
        activity.findViewById<TextView>(R.id.mWeatherTittleView).compoundDrawablePadding = 8
        // Without network the title opens the settings screen, otherwise it explains why no location was found
        if (!MyLocationManager.isNetIsOpen) {
            // isNetIsOpen is read only once, here, so the title's click action stays fixed until
            // this runnable runs again.
            activity.findViewById<TextView>(R.id.mWeatherTittleView).onClick {
                GetLocation().goActivitySetting(activity)
            }
        } else {
            activity.findViewById<TextView>(R.id.mWeatherTittleView).onClick {
                activity.showErrorAlert(
                        "无法取得当地位置，请确认网络环境或者移动至户外再进行操作",
                        positiveClick = {
                            GetLocation().getLocation(activity)
                        })
            }
        }
        // INVISIBLE rather than GONE keeps the space of the city view in the layout.
        activity.findViewById<TextView>(R.id.mCityWeatherView).visibility = View.INVISIBLE
        val c = getResourceDrawable(activity, R.drawable.ic_search_24px);
        activity.findViewById<ImageView>(R.id.mWeatherDrawable).setImageDrawable(c)
        activity.findViewById<LinearLayout>(R.id.mTemperatureTittleView).visibility = View.GONE
        activity.findViewById<TextView>(R.id.mWeatherNoDataView).visibility = View.VISIBLE
        activity.findViewById<LinearLayout>(R.id.mHumidityTittleView).visibility = View.GONE
        activity.findViewById<TextView>(R.id.mHumidityNoDataView).visibility = View.VISIBLE
        activity.findViewById<TextView>(R.id.mWeatherView).text = "尚无数据"
        activity.findViewById<TextView>(R.id.mWindSpeedView).text = "尚无数据"
        activity.findViewById<TextView>(R.id.mSunRiseView).text = "尚无数据"
        activity.findViewById<TextView>(R.id.mSunSetView).text = "尚无数据"
        activity.findViewById<LinearLayout>(R.id.mForecastView).visibility = View.GONE
    }
}
