package com.caltetix.biobridge.fan

import com.caltetix.biobridge.startActivity

/**
 * Alert callback after a failed registration. Any message other than the exact literal leaves the
 * user on this screen.
 */
class RegisterUserErrorAction(private val outer: RegisterUserCallback, private val msg: String) :
    () -> Unit {

    override fun invoke() {
        // A wrong verification code sends the user back to registration.
        if (msg == "验证码有误") {
            outer.activity.apply {
                startActivity(RegisterActivity::class.java)
                finish()
            }
        }
    }
}
