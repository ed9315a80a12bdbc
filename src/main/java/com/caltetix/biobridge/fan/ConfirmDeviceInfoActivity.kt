/*
 * Shows the stored BLE device name and the signed-in user's mobile number so the user can confirm
 * binding that device. On confirm, it sends the stored BLE address and name to the bind endpoint
 * at the current base URL, with a progress message. A successful bind posts an UpdateBLEInfoEvent
 * and closes the screen. A failure shows the server's message and leaves the screen open for a
 * retry.
 */
package com.caltetix.biobridge.fan

import com.caltetix.biobridge.BuildConfig
import com.caltetix.biobridge.R
import com.caltetix.biobridge.customSubscribe
import com.caltetix.biobridge.newApiService
import com.caltetix.biobridge.showErrorAlert
import com.caltetix.biobridge.base.BiobridgeSystem
import com.caltetix.biobridge.fan.datas.ResponseData
import com.caltetix.biobridge.fan.events.UpdateBLEInfoEvent
import com.caltetix.biobridge.fan.rx.BaseConsumer
import com.caltetix.biobridge.fan.shared.getBLEAddress
import com.caltetix.biobridge.fan.shared.getBLEName
import com.caltetix.biobridge.fan.shared.getUserinfo
import fan.zhang.system.func.postEvent
import kotlinx.android.synthetic.main.activity_confirm_device_info.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class ConfirmDeviceInfoActivity : BaseActivity() {
    override val layoutId: Int
        get() = R.layout.activity_confirm_device_info

    override fun initData() {
        // The build flavor picks which brand label prefixes the ID, and that label is also swapped
        // into the NFC warning text.
        if (BuildConfig.FLAVOR == "productSMMM") {
            mConfirmNFCWarningView.text =
                mConfirmNFCWarningView.text.toString().replace("百瑞奇", "生命密码")
            mIdTextView.text = "生命密码ID：  ${getBLEName()}"
        } else {
            mIdTextView.text = "百瑞奇ID：  ${getBLEName()}"
        }
        // getUserinfo() is force-unwrapped, so opening this screen without stored user info
        // throws.
        mNFCMobileTextView.text = "用户：" + getUserinfo()!!.mobile
    }

    override fun initView() {

    }

    override fun addListener() {
        // Cancel and back both close the screen without sending anything.
        mCancelBindLayout.onClick { finish() }
        mConfirmBindView.onClick { commitMacAddress() }
        mAddPartnerBackView.onClick { finish() }
    }

    private fun commitMacAddress() {
        newApiService(baseUrl = BiobridgeSystem.getNowUrl()).bindWatch(getBLEAddress().toString(), getBLEName().toString())
            .customSubscribe(this, "正在绑定手环", object : BaseConsumer<ResponseData<Any>>() {
                override fun onError(code: Int, message: String) {
                    showErrorAlert(message)
                }

                override fun onSuccess(response: ResponseData<Any>, needToast: Boolean) {
                    // The event is posted before finish(), so subscribers hear of the new binding
                    // even as this screen closes.
                    UpdateBLEInfoEvent().postEvent()
                    finish()
                }
            })
    }
}
