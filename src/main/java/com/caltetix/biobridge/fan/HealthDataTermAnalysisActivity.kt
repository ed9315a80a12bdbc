/*
 * Shows the analysis screen for one health data item passed in the intent under "data". initView
 * stretches the title bar to sit beneath the translucent status bar. initData fills the content
 * text, its top icon, a two-part description and a scale view from that item. addListener closes
 * the screen from the back button.
 */
package com.caltetix.biobridge.fan

import android.support.constraint.ConstraintLayout
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.RelativeLayout
import android.widget.TextView
import com.caltetix.biobridge.R
import com.caltetix.biobridge.fan.customview.ColorFilterImageView
import com.caltetix.biobridge.views.HealthDataTermScaleImageView
import fan.zhang.system.func.getResourceColor
import fan.zhang.system.func.getResourceString
import fan.zhang.system.func.getStatusBarHeight
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.sdk27.coroutines.onClick

class HealthDataTermAnalysisActivity : BaseActivity() {
    override val layoutId: Int = R.layout.activity_health_data_term_analysis

    override fun isTransStatusBarTheme(): Boolean = true

    override fun initView() {
        val l = this.findViewById<RelativeLayout>(R.id.mHealthDataTermAnalysisTitleView)
        val l2 = l.layoutParams as ConstraintLayout.LayoutParams
        // Grow the title bar to sit under the translucent status bar
        l2.height += this.getStatusBarHeight()
        val l3 = this.findViewById<RelativeLayout>(R.id.mHealthDataTermAnalysisTitleView)
        // Each child of the title bar gets the status bar height as top padding, so its contents
        // stay below the status bar once the bar is taller.
        for (i in 0..(l3.childCount - 1)) {
            val v = l3.getChildAt(i)
            v.topPadding = this.getStatusBarHeight()
        }
        // The layout params are assigned back so the increased height is applied.
        this.findViewById<RelativeLayout>(R.id.mHealthDataTermAnalysisTitleView).layoutParams = l2
    }

    override fun initData() {
        val d = this.intent.getSerializableExtra("data")
        // With no item in the intent, the screen closes instead of showing empty views.
        if (d == null) {
            this.finish()
        } else {
            d as HealthDataV2ItemData
            val p = this.findViewById<TextView>(R.id.mContentHealthDataTermAnalysisTextView)
            p.text = d.getSpannableContent(this)
            this.findViewById<TextView>(R.id.mContentHealthDataTermAnalysisTextView).setCompoundDrawablesWithIntrinsicBounds(0, d.project.iconResourceId, 0, 0)
            val s1 = this.getResourceString(d.project.descResourceId)
            val s2 = this.getResourceString(d.project.descRemarkRsourceId)
            val s = s1 + "\n" + s2
            val span = SpannableString(s)
            // The red color covers the text from where s2 first appears to the end of the joined
            // string, so the description line keeps the default color.
            span.setSpan(ForegroundColorSpan(this.getResourceColor(R.color.colorPrimaryRed)), s.indexOf(s2), s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            this.findViewById<TextView>(R.id.mHealthDataTermAnalysisDescView).text = span
            val v = this.findViewById<HealthDataTermScaleImageView>(R.id.mHealthDataTermAnalysisScaleView)
            // The scale view takes the score divided by 100 as its progress, so a score of 100
            // gives 1.
            var percent = (d.score / 100).toFloat()
            v.setProgress(percent)
        }
    }

    override fun addListener() {
        // The back image finishes the activity.
        this.findViewById<ColorFilterImageView>(R.id.mHealthDataTermAnalysisBackView).onClick {
            finish()
        }
    }

}
