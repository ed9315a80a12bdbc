/*
 * Builds a title bar from XML attributes: a back ImageView on the left and a centered title
 * TextView, both one title height tall. The init block reads colors and drawables into fields
 * first, because initBackView and initTitleView read those fields while building their views. The
 * back view is constrained vertically to the title view's id, so the two line up. A back view
 * click runs the handler given to onBackViewClick and, when that returns false, calls
 * onBackPressed on a hosting Activity.
 */
package com.altetor.widget

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintLayout.LayoutParams.PARENT_ID
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView

import com.caltetix.biobridge.R

import fan.zhang.system.func.dp2px
import fan.zhang.system.func.getResourceColor

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk27.coroutines.onClick

class CustomTitleConstraintLayout(context: Context, attributeSet: AttributeSet) :
        ConstraintLayout(context, attributeSet) {

    /**
     * Height of both views and width of the square back view: 50 passed through dp2px.
     */
    private val mTitleHeight = context.dp2px(50f)

    var mBackView: ImageView? = null
    var mTitleTextView: TextView? = null
    private var mBackgroundColor = 0
    private var mBackgroundDrawable: Drawable? = null
    private var mBackViewDrawable: Drawable? = null
    private var mTextColor = 0

    init {
        val array = context.theme.obtainStyledAttributes(attributeSet, R.styleable.CustomTitleConstraintLayout, 0, 0)
        val stringID = array.getResourceId(R.styleable.CustomTitleConstraintLayout_titleString, 0)
        mBackgroundColor = array.getColor(R.styleable.CustomTitleConstraintLayout_backgroundColor,
                context.getResourceColor(R.color.colorPrimaryGray))
        // -1 marks a missing reference; a found drawable later takes precedence over the
        // background color.
        val backgroundDrawableID = array.getResourceId(R.styleable.CustomTitleConstraintLayout_backgroundDrawable, -1)
        if (backgroundDrawableID != -1)
            mBackgroundDrawable = context.getDrawable(backgroundDrawableID)
        val backViewDrawableID = array.getResourceId(R.styleable.CustomTitleConstraintLayout_backViewDrawable, -1)
        if (backViewDrawableID != -1)
            mBackViewDrawable = context.getDrawable(backViewDrawableID)
        mTextColor = array.getColor(R.styleable.CustomTitleConstraintLayout_textColor, context.getResourceColor(R.color.color555))

        // Views are built when a title string is given or hasTitle is true, but the text view
        // exists only with a string.
        val showTitle = stringID != 0 || array.getBoolean(R.styleable.CustomTitleConstraintLayout_hasTitle, false)
        if (showTitle) {
            mBackView = initBackView()
            if (stringID != 0) {
                mTitleTextView = initTitleView(resources.getString(stringID))
            }
            // The title is added before the back view, so the back view is drawn on top where they
            // overlap.
            mTitleTextView?.let { addView(it) }
            mBackView?.let { addView(it) }
        }
        // Every attribute read, including hasTitle above, must happen before this.
        array.recycle()
        // by default the back view falls through to onBackPressed
        onBackViewClick { false }
    }

    private fun initBackView() = ImageView(context).apply {
        id = R.id.custom_title_back_view
        scaleType = ImageView.ScaleType.CENTER
        if (mBackViewDrawable == null) {
            imageResource = R.drawable.liveness_ic_icon_md_arrow_back
        } else setImageDrawable(mBackViewDrawable)
        tag = resources.getString(R.string.tag_title)

        val params = ConstraintLayout.LayoutParams(mTitleHeight, mTitleHeight)
        params.leftToLeft = PARENT_ID
        // Tying both top and bottom to the title view centers the arrow vertically on it.
        params.topToTop = R.id.custom_title_text_view
        params.bottomToBottom = R.id.custom_title_text_view
        layoutParams = params
    }

    private fun initTitleView(title: String) = TextView(context).apply {
        id = R.id.custom_title_text_view
        text = title
        textColor = mTextColor
        tag = resources.getString(R.string.tag_title)
        // The size is set in raw pixels, so it does not follow the user's font scale setting.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, context.dp2px(16f).toFloat())

        val params = ConstraintLayout.LayoutParams(wrapContent, mTitleHeight)
        // The background covers only the text view, whose width wraps its content.
        if (mBackgroundDrawable == null) {
            backgroundColor = mBackgroundColor
        } else backgroundDrawable = mBackgroundDrawable
        // Left and right constraints to the parent center the title horizontally.
        params.leftToLeft = PARENT_ID
        params.rightToRight = PARENT_ID
        params.topToTop = PARENT_ID
        gravity = Gravity.CENTER
        params.topToTop = PARENT_ID
        layoutParams = params
    }

    /**
     * Each call replaces the back view's click listener. Returning true from viewClick consumes
     * the click, and returning false falls through to onBackPressed when the view's context is an
     * Activity. If no back view was built, nothing happens.
     */
    fun onBackViewClick(viewClick: () -> Boolean) {
        mBackView?.onClick {
            if (!viewClick.invoke()) {
                if (mBackView?.context is Activity)
                    (mBackView?.context as Activity).onBackPressed()
            }
        }
    }
}
