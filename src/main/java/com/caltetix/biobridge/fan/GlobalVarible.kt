package com.caltetix.biobridge.fan

/** State handed between the login and register screens. */
object GlobalVarible {
    /** True: RegisterActivity registers a new account; false: it resets the password. */
    @JvmField
    var RUN_REGISTER_FUN: Boolean = true
}
