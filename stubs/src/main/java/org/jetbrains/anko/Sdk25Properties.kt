// Stand-in for Anko 0.10.8's generated view properties (org.jetbrains.anko:anko-sdk25, facade
// Sdk25PropertiesKt), not served by the registry: the textColor and backgroundResource setters,
// written from their callers.
@file:JvmName("Sdk25PropertiesKt")

package org.jetbrains.anko

import android.view.View
import android.widget.TextView

var View.backgroundResource: Int
    get() = writeOnly("backgroundResource")
    set(value) = setBackgroundResource(value)

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)
