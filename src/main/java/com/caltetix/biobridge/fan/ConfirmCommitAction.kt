/*
 * Checks the entered profile fields with the activity's checkData, then either registers the user
 * or only updates the profile, depending on whether a token is stored. checkData returns a message
 * string. Only the exact string "正確" counts as passing, and any other string becomes the text of
 * an error alert. The alert's callback wraps this action in ConfirmCommitRedirectAction, which
 * reads the same fields back from it.
 */
package com.caltetix.biobridge.fan

import com.caltetix.biobridge.fan.shared.getToken
import com.caltetix.biobridge.isNullOrEmpty
import com.caltetix.biobridge.showErrorAlert

class ConfirmCommitAction(
    val activity: WriteDetailInformationActivity,
    val birthday: String,
    val height: Int,
    val sex: Int,
    val weight: Float,
    val recommendPhoneNumber: String
) :
    () -> Unit {

    override fun invoke() {
        // The result is not kept, so the else branch calls checkData a second time to get the
        // alert text.
        if (activity.checkData(
                birthday,
                activity.countryId,
                height,
                sex,
                weight,
                0,
                recommendPhoneNumber
            )
            == "正確"
        ) {
            // Without a token the user is registered first, otherwise only the profile is updated.
            when (getToken().isNullOrEmpty()) {
                true -> {
                    // registerUser and updateProfile get the selected-country id from
                    // mSelectedCountry at call time, falling back to 0 when nothing is selected.
                    activity.registerUser(
                        birthday,
                        activity.countryId,
                        height,
                        sex,
                        weight,
                        activity.mSelectedCountry?.id ?: 0,
                        recommendPhoneNumber
                    )
                }
                false -> {
                    activity.updateProfile(
                        birthday,
                        activity.countryId,
                        height,
                        sex,
                        weight,
                        activity.mSelectedCountry?.id ?: 0,
                        recommendPhoneNumber
                    )
                }
            }
        } else {
            // The callback passes this action, so the redirect re-checks exactly these stored
            // fields.
            activity.showErrorAlert(
                activity.checkData(
                    birthday,
                    activity.countryId,
                    height,
                    sex,
                    weight,
                    activity.mSelectedCountry?.id ?: 0,
                    recommendPhoneNumber
                )
            ) { ConfirmCommitRedirectAction(this@ConfirmCommitAction).invoke() }
        }
    }
}
