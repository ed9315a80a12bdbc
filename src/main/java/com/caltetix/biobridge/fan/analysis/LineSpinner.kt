package com.caltetix.biobridge.fan.analysis

import android.content.Context
import android.util.AttributeSet
import android.widget.Spinner

/**
 * The server-line picker of the settings page (国内线 / 海外线); LineSpinnerAdapter draws its rows.
 */
class LineSpinner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Spinner(context, attrs)
