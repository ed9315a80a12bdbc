// Stand-in for the maker's private library fan.zhang (not published): the Context, View and
// Activity helpers of fan.zhang.system.func in their extension forms (Java calls them as
// ContextFuncKt.name(context, ...)). The two-argument forms are in ContextFuncArgs.kt and the
// screen-size properties in ContextProperties.kt: each would clash with these on the JVM.
@file:JvmName("ContextFuncKt")

package fan.zhang.system.func

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import org.greenrobot.eventbus.EventBus

/** dp to whole pixels, rounded to nearest. */
fun Context.dp2px(dp: Float): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

/** The dimension resource in pixels. */
fun Context.getDimensPx(dimenRes: Int): Float = resources.getDimension(dimenRes)

fun Context.getResourceColor(colorRes: Int): Int = ContextCompat.getColor(this, colorRes)

fun Context.getResourceString(stringRes: Int): String = getString(stringRes)

fun getResourceDrawable(context: Context, drawableRes: Int): Drawable? =
    ContextCompat.getDrawable(context, drawableRes)

fun Context.getScreenWidth(): Int = resources.displayMetrics.widthPixels

fun Context.getScreenHeight(): Int = resources.displayMetrics.heightPixels

private fun Context.systemDimen(name: String): Int {
    val id = resources.getIdentifier(name, "dimen", "android")
    return if (id > 0) resources.getDimensionPixelSize(id) else 0
}

fun Context.getStatusBarHeight(): Int = systemDimen("status_bar_height")

/** Sets the bottom margin to the navigation bar's height plus [extra] pixels. */
fun View.addNavigationBarHeightBottomMargin(extra: Int) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.bottomMargin = context.systemDimen("navigation_bar_height") + extra
    layoutParams = params
}

/** Posts this object on the default EventBus. */
fun Any.postEvent() = EventBus.getDefault().post(this)

fun setGridLayoutManager(recyclerView: RecyclerView, spanCount: Int) {
    recyclerView.layoutManager = GridLayoutManager(recyclerView.context, spanCount)
}

/** Shows the bitmap with its corners rounded by [roundDp] dp, through Glide. */
fun ImageView.setRoundBitmapByGlide(bitmap: Bitmap, roundDp: Float) {
    val radius = context.dp2px(roundDp)
    Glide.with(this).load(bitmap)
        .apply(RequestOptions.bitmapTransform(RoundedCorners(radius.coerceAtLeast(1))))
        .into(this)
}

fun Context.startActivity(activityClass: Class<out Activity>) {
    val intent = Intent(this, activityClass)
    if (this !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}

/** Runs [block] on the main thread. */
fun Activity.uiThread(block: () -> Unit) = runOnUiThread(block)
