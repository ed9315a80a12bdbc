/*
 * A generic response wrapper whose code is compared with two constants to tell success from a
 * refused session.
 */
package com.caltetix.biobridge.fan.datas

/**
 * The envelope of every answer of the app's server: [code] tells success ([CODE_SUCCESS]) or the
 * error, [msg] is the server's message for the user and [data] the payload, if any.
 */
data class ResponseData<T>(
    val code: Int,
    val msg: String,
    val data: T?
) {
    fun isSuccess(): Boolean = code == CODE_SUCCESS

    /** True when the server refused the session (no or stale token): the user must log in again. */
    fun isAuthFailed(): Boolean = code == CODE_AUTH_FAILED

    companion object {
        /**
         * The codes follow HTTP status numbers: 200 for success, 401 for unauthorised.
         */
        const val CODE_SUCCESS = 200
        const val CODE_AUTH_FAILED = 401
    }
}
