// Stand-in for Anko 0.10.8 (anko-coroutines) under the obfuscated package p.e.a.c2:
// a = bg, runs a block on a background thread and gives its result as a Deferred.
@file:JvmName("BgKt")

package p.e.a.c2

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

fun <T> a(block: () -> T): Deferred<T> = GlobalScope.async(Dispatchers.IO) { block() }
