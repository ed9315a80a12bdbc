// Stand-in for the maker's private library fan.zhang (not published): the screen size as
// Context properties (their getters would clash with getScreenWidth/Height on the JVM).
@file:JvmName("ContextPropertiesKt")

package fan.zhang.system.func

import android.content.Context

val Context.screenWidth: Int
    get() = getScreenWidth()

val Context.screenHeight: Int
    get() = getScreenHeight()
