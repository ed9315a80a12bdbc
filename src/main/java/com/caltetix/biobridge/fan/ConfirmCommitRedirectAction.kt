/*
 * Runs from ConfirmCommitAction's error alert. It re-runs checkData on the outer action's stored
 * fields, and only for the country-code message does it open RegisterActivity. Every other result
 * does nothing.
 */
package com.caltetix.biobridge.fan

import com.caltetix.biobridge.startActivity

class ConfirmCommitRedirectAction(private val outer: ConfirmCommitAction) :
    () -> Unit {

    override fun invoke() {
        // An invalid country code sends the user back to registration.
        if (outer.activity.checkData(
                outer.birthday,
                outer.activity.countryId,
                outer.height,
                outer.sex,
                outer.weight,
                outer.activity.mSelectedCountry?.id ?: 0,
                outer.recommendPhoneNumber
            )
            == "国际码不正确"
        ) {
            outer.activity.apply {
                startActivity(RegisterActivity::class.java)
                // finish() after starting removes the details screen from the back stack.
                finish()
            }
        }
    }
}
