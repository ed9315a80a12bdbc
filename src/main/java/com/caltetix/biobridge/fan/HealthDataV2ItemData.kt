/*
 * Value type of a grid tile that also builds its two-line label; equality comes from the data
 * class, so two tiles are equal when project and score are.
 */
package com.caltetix.biobridge.fan

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import com.caltetix.biobridge.R
import java.io.Serializable

/**
 * One tile of the metric grid: which metric and its score (0-100). Serializable because it is
 * handed to HealthDataTermAnalysisActivity as the "data" extra.
 */
data class HealthDataV2ItemData(val project: HealthDataProject, val score: Double) : Serializable {

    /**
     * The metric's title over its rounded score, the score larger and coloured; empty for EMPTY.
     */
    fun getSpannableContent(context: Context): CharSequence {
        if (project == HealthDataProject.EMPTY) return ""
        val title = context.getString(project.titleResourceId)
        // Math.round of a Double gives a Long: 87.5 shows as 88, 87.4 as 87.
        val content = SpannableString("$title\n${Math.round(score)}")
        // The score starts after the title and the newline: a 4-character title with score 88
        // gives 7 characters, and both spans cover 5 to 7.
        val start = title.length + 1
        // EXCLUSIVE_EXCLUSIVE: text inserted later at either end takes neither span.
        content.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimaryBlue)), start, content.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        content.setSpan(RelativeSizeSpan(1.5f), start, content.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return content
    }
}
