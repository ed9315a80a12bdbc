// Stand-in for the maker's private library fan.zhang (not published): the two-argument forms of
// the fan.zhang.system.func helpers (the same work as the extensions in ContextFunc.kt, which
// they call; a file of their own because each compiles to the same JVM signature).
@file:JvmName("ContextFuncArgsKt")

package fan.zhang.system.func

import android.content.Context

fun dp2px(context: Context, dp: Float): Int = context.dp2px(dp)

fun getDimensPx(context: Context, dimenRes: Int): Float = context.getDimensPx(dimenRes)

fun getResourceColor(context: Context, colorRes: Int): Int = context.getResourceColor(colorRes)

fun getScreenWidth(context: Context): Int = context.getScreenWidth()

fun getScreenHeight(context: Context): Int = context.getScreenHeight()

fun postEvent(event: Any) = event.postEvent()
