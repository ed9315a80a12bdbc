// Stand-in for Anko 0.10.8's layout properties (org.jetbrains.anko:anko-commons, facade
// CustomLayoutPropertiesKt), not served by the registry: the layout size constants and the
// horizontalMargin setter, written from their callers.
@file:JvmName("CustomLayoutPropertiesKt")

package org.jetbrains.anko

import android.view.ViewGroup

val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT
val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT

/** Sets the left and right margins, keeping the other two. */
var ViewGroup.MarginLayoutParams.horizontalMargin: Int
    get() = writeOnly("horizontalMargin")
    set(value) {
        leftMargin = value
        rightMargin = value
    }
