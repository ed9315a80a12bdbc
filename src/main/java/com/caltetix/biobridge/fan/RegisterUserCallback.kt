/*
 * Handles the registration response for WriteDetailInformationActivity. On success it stores the
 * returned RegisterData and then calls updateProfile with the values captured at construction, so
 * registration always precedes the profile update. On error it shows the server message in an
 * alert whose callback, RegisterUserErrorAction, may return the user to registration.
 */
package com.caltetix.biobridge.fan

import com.caltetix.biobridge.fan.datas.RegisterData
import com.caltetix.biobridge.fan.datas.ResponseData
import com.caltetix.biobridge.fan.rx.BaseConsumer
import com.caltetix.biobridge.fan.shared.saveRegisterData
import com.caltetix.biobridge.showErrorAlert
import fan.zhang.utils.logd

class RegisterUserCallback(
    val activity: WriteDetailInformationActivity,
    private val birthday: String,
    private val countryId: Int,
    private val height: Int,
    private val sex: Int,
    private val weight: Float,
    private val recommendPhoneNumber: String
) :
    BaseConsumer<ResponseData<RegisterData>>() {

    override fun onError(code: Int, msg: String) {
        activity.showErrorAlert(
            msg
        ) { RegisterUserErrorAction(this@RegisterUserCallback, msg).invoke() }
    }

    override fun onSuccess(responseData: ResponseData<RegisterData>, dataNotNull: Boolean) {
        logd("註冊的responseData是$responseData")
        val rData = responseData.data
        // Saved before updateProfile is called, so the register data persists even if the update
        // fails.
        saveRegisterData(rData)
        // Only the selected-country id is read from the activity when the response arrives. The
        // other arguments come from construction.
        activity.updateProfile(
            birthday,
            countryId,
            height,
            sex,
            weight,
            activity.mSelectedCountry?.id ?: 0,
            recommendPhoneNumber
        )
    }
}
