// Stand-in for Anko 0.10.8 (org.jetbrains.anko:anko-sdk25-coroutines), not served by the registry:
// the coroutine form of View.onClick (the same listener as the sdk27 stand-in).
package org.jetbrains.anko.sdk25.coroutines

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext
import org.jetbrains.anko.sdk27.coroutines.onClick as onClick27

fun View.onClick(
    context: CoroutineContext = Dispatchers.Main,
    handler: suspend CoroutineScope.(v: View?) -> Unit
) = onClick27(context, handler)
