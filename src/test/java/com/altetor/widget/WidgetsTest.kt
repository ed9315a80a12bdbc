/*
 * Builds the two custom views from attribute sets in a themed activity and checks what each reads
 * from its attributes. For the title bar that is the text, the colour and the back arrow; for the
 * progress ring it is the paints and the mapping from percent to angle.
 */
package com.altetor.widget

import android.app.Activity
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import com.caltetix.biobridge.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {

    /**
     * The theme is set before any view is built, so the custom attributes resolve against it.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        .apply { setTheme(R.style.AppTheme) }

    @Test
    fun titleBarShowsItsTitleAndItsArrowGoesBack() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.titleString, "@string/app_name")
            .addAttribute(R.attr.textColor, "#FF112233")
            .build()
        val title = CustomTitleConstraintLayout(activity, attrs)

        assertEquals(activity.getString(R.string.app_name), title.mTitleTextView!!.text.toString())
        assertEquals(0xFF112233.toInt(), title.mTitleTextView!!.currentTextColor)
        title.mBackView!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Clicking the back view finishes the hosting activity once the main looper has run.
        assertTrue(activity.isFinishing)

        val bare = CustomTitleConstraintLayout(activity, Robolectric.buildAttributeSet().build())
        assertNull(bare.mBackView)
        assertEquals(0, bare.childCount)
    }

    @Test
    fun progressRingTakesItsColoursAndMapsPercentToATurn() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.progress_color, "#FF00AA00")
            .addAttribute(R.attr.circle_is_hollow, "true")
            .build()
        val ring = ProgressView(activity, attrs)

        assertEquals(0xFF00AA00.toInt(), ring.mProgressPaint.color)
        // circle_is_hollow set to true leaves the circle paint transparent and stroked rather than
        // filled.
        assertEquals(Color.TRANSPARENT, ring.mCirclePaint.color)
        assertEquals(Paint.Style.STROKE, ring.mCirclePaint.style)
        ring.setProgress(25.0)
        // The sweep is a share of a full turn: 25 / 100 × 360 = 90 degrees.
        assertEquals(90f, ring.mSweepAngle, 0.001f)
    }
}
