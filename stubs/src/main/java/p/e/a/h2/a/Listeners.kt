// Stand-in for Anko 0.10.8's coroutine listeners under the obfuscated package p.e.a.h2.a
// (= org.jetbrains.anko.sdk27.coroutines): onClick, its short name a, and the facade a_2
// that the app calls as static functions (also in the $default form with a mask).
@file:JvmName("ListenersKt")

package p.e.a.h2.a

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext
import org.jetbrains.anko.sdk27.coroutines.onClick as onClick27

fun View.onClick(
    context: CoroutineContext = Dispatchers.Main,
    handler: suspend CoroutineScope.(v: View?) -> Unit
) = onClick27(context, handler)

/** onClick under its obfuscated name. */
fun View.a(
    context: CoroutineContext = Dispatchers.Main,
    handler: suspend CoroutineScope.(v: View?) -> Unit
) = onClick27(context, handler)

/** The facade class of onClick, called with the view as first argument. */
object a_2 {
    @JvmStatic
    fun a(view: View, handler: suspend CoroutineScope.(v: View?) -> Unit) =
        view.onClick27(Dispatchers.Main, handler)

    /** The defaults form: bit 0 of [mask] set means "use the default context". */
    @JvmStatic
    fun a(
        view: View,
        context: CoroutineContext?,
        handler: suspend CoroutineScope.(v: View?) -> Unit,
        mask: Int,
        marker: Any?
    ) = view.onClick27(if (mask and 1 != 0 || context == null) Dispatchers.Main else context, handler)
}
