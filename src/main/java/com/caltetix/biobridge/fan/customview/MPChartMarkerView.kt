/*
 * Shows the tapped entry's label through a formatter supplied by the chart owner. The owner sets
 * an MPChartValueFormatter with setCallBack; each refreshContent then asks it for the text and
 * places the marker. getCustomTextByEntried is a ready-made text for bar entries that a formatter
 * can call.
 */
package com.caltetix.biobridge.fan.customview

import android.content.Context
import android.widget.TextView
import com.caltetix.biobridge.R
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight

/**
 * The marker a score chart shows over the bar the user taps: one label (markerContentTextView of
 * [layoutResource]) whose text the chart's MPChartValueFormatter makes from the entry.
 */
class MPChartMarkerView(context: Context, layoutResource: Int) : MPChartBaseMarkerViewCustom(context, layoutResource) {

    interface MPChartValueFormatter {
        fun getFormattedValue(entried: Entry?): String
    }

    private val mContentTextView: TextView = findViewById(R.id.markerContentTextView)
    /**
     * Null until setCallBack runs; until then every highlight shows empty text.
     */
    private var mCallBack: MPChartValueFormatter? = null

    fun setCallBack(callBack: MPChartValueFormatter) {
        mCallBack = callBack
    }

    /** The bar's check date (its tag) over its score, e.g. "2020-05-01 08:30\n3". */
    fun getCustomTextByEntried(entry: BarEntry): String {
        val date = entry.data?.toString() ?: ""
        val score = entry.y.toInt().toString()
        // Without a tag only the score is shown; for example, y = 3.7 with no data gives "3",
        // since toInt truncates.
        return if (date.isEmpty()) score else "$date\n$score"
    }

    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        // Falls back to empty text when no formatter has been set.
        mContentTextView.text = mCallBack?.getFormattedValue(e) ?: ""
        super.refreshContent(e, highlight)
        // centred over the bar, above the touched point
        setOffset(-(width / 2f), -height.toFloat())
    }
}
