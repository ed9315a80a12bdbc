/*
 * Two-way result callback: a value on success, or a possibly null exception on failure.
 */
package com.caltetix.biobridge

/** A result handed back later: [onComplete] with the value or [onException] with the failure. */
interface Callback<T> {
    fun onComplete(result: T)
    fun onException(throwable: Exception?)
}
