// Stand-in for Anko 0.10.8 (org.jetbrains.anko:anko-coroutines, facade BgKt), not served by the
// registry: bg runs a block on a background thread and gives its result as a Deferred.
@file:JvmName("BgKt")

package org.jetbrains.anko.coroutines.experimental

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

/**
 * Dispatchers.IO here; Anko's bg has its own pool.
 */
fun <T> bg(block: () -> T): Deferred<T> = GlobalScope.async(Dispatchers.IO) { block() }
