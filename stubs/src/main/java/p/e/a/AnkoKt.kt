// Stand-in for Anko 0.10.8 top-level helpers under the obfuscated package p.e.a
// (= org.jetbrains.anko): Context.a = runOnUiThread, View.i = the topPadding setter.
@file:JvmName("AnkoObfKt")

package p.e.a

import android.content.Context
import android.view.View
import org.jetbrains.anko.runOnUiThread

/** runOnUiThread. */
fun Context.a(f: Context.() -> Unit) = runOnUiThread(f)

/** Sets the top padding, keeping the other three. */
fun View.i(value: Int) = setPadding(paddingLeft, value, paddingRight, paddingBottom)
