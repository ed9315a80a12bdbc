// Stand-in for Anko 0.10.8's view properties (org.jetbrains.anko:anko-commons, facade
// CustomViewPropertiesKt), not served by the registry: the colour-resource and padding setters,
// written from their callers.
@file:JvmName("CustomViewPropertiesKt")

package org.jetbrains.anko

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView

var TextView.textColorResource: Int
    get() = writeOnly("textColorResource")
    set(value) = setTextColor(ContextCompat.getColor(context, value))

var View.backgroundColorResource: Int
    get() = writeOnly("backgroundColorResource")
    set(value) = setBackgroundColor(ContextCompat.getColor(context, value))

/** Sets the left and right padding, keeping the other two. */
var View.horizontalPadding: Int
    get() = writeOnly("horizontalPadding")
    set(value) = setPadding(value, paddingTop, value, paddingBottom)

/** Sets the top and bottom padding, keeping the other two. */
var View.verticalPadding: Int
    get() = writeOnly("verticalPadding")
    set(value) = setPadding(paddingLeft, value, paddingRight, value)

/** Sets the top padding, keeping the other three. */
var View.topPadding: Int
    get() = paddingTop
    set(value) = setPadding(paddingLeft, value, paddingRight, paddingBottom)
