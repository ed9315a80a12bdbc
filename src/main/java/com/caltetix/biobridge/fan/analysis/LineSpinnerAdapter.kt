/*
 * Shows a list of LineData entries, each a name and a speed in ms, in a Spinner. Drop-down rows
 * follow the position they are asked for. The closed spinner view, once UserSystemCenter reports
 * its data ready, ignores position and shows entry 1 or entry 0 depending on
 * overSeaLineOpenCondition.
 */
package com.caltetix.biobridge.fan.analysis

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView

import com.caltetix.biobridge.R
import com.caltetix.biobridge.newsdk.LineData
import com.caltetix.biobridge.newsdk.UserSystemData

import fan.zhang.utils.logd

/**
 * Passes 0 as the layout resource because both overrides inflate R.layout.spinner_item themselves.
 * The list handed to the superclass sets the item count the Spinner uses.
 */
class LineSpinnerAdapter(
    context: Context,
    lineData: List<LineData>,
    spinner: Spinner
) : ArrayAdapter<Any>(context, 0, lineData) {

    private val mLayInf = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private val mData: List<LineData> = lineData

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {

        // Inflates a new row on every call instead of reusing convertView. When mData is empty the
        // name shows a no-data placeholder and the speed text keeps whatever the layout sets.
        val holderView: View = mLayInf.inflate(R.layout.spinner_item, parent, false)
        val lineNameI: TextView = holderView.findViewById(R.id.lineName)
        val lineSpeedI: TextView = holderView.findViewById(R.id.lineSpeed)

        if (mData.isNotEmpty()) {
            val lineData: LineData = mData[position]
            lineNameI.text = lineData.lineName
            lineSpeedI.text = "${lineData.lineSpeed}ms"
        } else {
            lineNameI.text = "暂无数据"
        }

        // Adds 20 pixels of padding above and below each drop-down row.
        holderView.setPadding(0, 20, 0, 20)
        return holderView
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val holderView: View = mLayInf.inflate(R.layout.spinner_item, parent, false)
        val lineNameI: TextView = holderView.findViewById(R.id.lineName)
        val lineSpeedI: TextView = holderView.findViewById(R.id.lineSpeed)

        val userSystemData: UserSystemData?
        if (UserSystemCenter().checkUserSystemInfoData()) {
            userSystemData = UserSystemCenter().userSystemData
            logd("LineSpinnerAdapter里的userSystemInfoData.overSeaLineOpenCondition是" + userSystemData?.overSeaLineOpenCondition)
            // The !! throws a NullPointerException if userSystemData or its flag is null. When the
            // flag is true the code reads mData[1], so the list needs at least two entries; when
            // it is false it needs at least one.
            val mLineName = if (userSystemData?.overSeaLineOpenCondition!!) {
                mData[1].lineName
            } else {
                mData[0].lineName
            }

            // Speeds above 1000 show the high-latency label instead of a number. For example, 1200
            // gives that label, while 1000 still gives "1000ms".
            val mLineSource = when (userSystemData.overSeaLineOpenCondition) {
                true -> {
                    if (mData[1].lineSpeed > 1000) {
                        "高延迟"
                    } else {
                        "${mData[1].lineSpeed}ms"
                    }
                }
                false -> {
                    if (mData[0].lineSpeed > 1000) {
                        "高延迟"
                    } else {
                        "${mData[0].lineSpeed}ms"
                    }
                }
            }
            lineNameI.text = mLineName
            lineSpeedI.text = mLineSource
        } else {
            // Without ready system data this matches getDropDownView, so the row follows position.
            if (mData.isNotEmpty()) {
                val lineData: LineData = mData[position]
                lineNameI.text = lineData.lineName
                lineSpeedI.text = "${lineData.lineSpeed}ms"
            } else {
                lineNameI.text = "暂无数据"
            }
        }
        return holderView
    }

}
