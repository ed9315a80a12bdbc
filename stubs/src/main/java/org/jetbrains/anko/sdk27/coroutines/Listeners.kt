// Stand-in for Anko 0.10.8 (org.jetbrains.anko:anko-sdk27-coroutines), not served by the registry:
// the coroutine form of View.onClick that the app calls.
package org.jetbrains.anko.sdk27.coroutines

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/** Runs [handler] in a new coroutine on [context] (the main thread by default) at each click. */
fun View.onClick(
    context: CoroutineContext = Dispatchers.Main,
    handler: suspend CoroutineScope.(v: View?) -> Unit
) {
    setOnClickListener { v ->
        GlobalScope.launch(context) { handler(v) }
    }
}
