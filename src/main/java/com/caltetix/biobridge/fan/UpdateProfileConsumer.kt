/*
 * Handles the server reply to a profile update. On success with data, it copies the submitted
 * birthday, country, height, weight, sex and introducer fields into the locally stored user info
 * and saves it. Every success then shows a completion alert whose button runs
 * UpdateProfileSuccessAction, and an error shows the server's message instead.
 */
package com.caltetix.biobridge.fan

import com.caltetix.biobridge.fan.datas.ResponseData
import com.caltetix.biobridge.fan.rx.BaseConsumer
import com.caltetix.biobridge.fan.shared.getUserinfo
import com.caltetix.biobridge.fan.shared.updateUserinfo
import com.caltetix.biobridge.showErrorAlert

class UpdateProfileConsumer(
  val activity: WriteDetailInformationActivity,
  private val birthday: String,
  private val countryId: Int,
  private val height: Int,
  private val weight: Float,
  private val sex: Int,
  private val recommendPhoneNumber: String
) : BaseConsumer<ResponseData<Any>>() {

  override fun onSuccess(responseData: ResponseData<Any>, dataNotNull: Boolean) {

    if (dataNotNull) {
      getUserinfo()?.let {
        it.birthday = birthday
        it.countryId = countryId
        it.height = height
        it.weight = weight
        it.sex = sex
        it.introducerMobile = recommendPhoneNumber
        // The introducer country comes from the activity's current selection; with nothing
        // selected the id falls back to 0 and the name to null.
        it.introducerCountry = activity.mSelectedCountry?.id ?: 0
        it.introducerCountryName = activity.mSelectedCountry?.chineseName
        updateUserinfo(it)
      }
    }

    activity.showErrorAlert("恭喜！已完成注册", positiveClick = UpdateProfileSuccessAction(this))

  }

  override fun onError(code: Int, msg: String) {
    activity.showErrorAlert(msg)
  }

}
