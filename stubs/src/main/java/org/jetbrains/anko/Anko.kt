// Stand-in for Anko 0.10.8 (org.jetbrains.anko:anko-commons and anko-sdk27), not served by the
// registry: the helpers the app calls (view property setters, find, toast, doAsync/uiThread,
// Context.runOnUiThread), written from their callers.
@file:JvmName("AnkoKt")

package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

internal fun writeOnly(name: String): Nothing =
    throw UnsupportedOperationException("$name can only be set")

var View.backgroundColor: Int
    get() = writeOnly("backgroundColor")
    set(value) = setBackgroundColor(value)

var View.backgroundDrawable: Drawable?
    get() = background
    set(value) {
        background = value
    }

var ImageView.imageResource: Int
    get() = writeOnly("imageResource")
    set(value) = setImageResource(value)

inline fun <reified T : View> Activity.find(id: Int): T = findViewById<View>(id) as T

fun Context.toast(message: CharSequence): Toast =
    Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

private fun onMainThread(block: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
}

/** Runs [f] on the main thread: at once when called there, else posted to it. */
fun Context.runOnUiThread(f: Context.() -> Unit) = onMainThread { f() }

/** What a doAsync block runs in: a weak reference to the object it was started from. */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

/**
 * Anko's doAsync runs on a fixed pool of twice the processor count, while this pool is cached and
 * adds a thread for each waiting task.
 */
private val asyncExecutor: ExecutorService by lazy { Executors.newCachedThreadPool() }

/**
 * Runs [task] on a background thread. A throwable it raises goes to [exceptionHandler], or is
 * printed when there is none; it never reaches the caller.
 */
fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = null,
    task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return asyncExecutor.submit<Unit> {
        try {
            context.task()
        } catch (t: Throwable) {
            if (exceptionHandler != null) exceptionHandler(t) else t.printStackTrace()
        }
    }
}

/**
 * Runs [f] on the main thread with the object doAsync was started from, unless it has been
 * collected or (for an Activity) is finishing. Returns whether [f] was scheduled.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    // Anko's uiThread has no isFinishing check and runs f for any object still reachable, leaving
    // that check to activityUiThread.
    if (ref is Activity && ref.isFinishing) return false
    onMainThread { f(ref) }
    return true
}
