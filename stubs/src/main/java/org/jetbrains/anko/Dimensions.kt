// Stand-in for Anko 0.10.8's dimensions (org.jetbrains.anko:anko-commons, facade DimensionsKt),
// not served by the registry: dip (dp to whole pixels) and dimen, written from their callers.
@file:JvmName("DimensionsKt")

package org.jetbrains.anko

import android.content.Context

fun Context.dip(value: Int): Int = dip(value.toFloat())

fun Context.dip(value: Float): Int = (value * resources.displayMetrics.density).toInt()

/** The pixel size of the dimension resource [resource]. */
fun Context.dimen(resource: Int): Int = resources.getDimensionPixelSize(resource)
