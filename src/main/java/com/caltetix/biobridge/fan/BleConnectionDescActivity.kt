/*
 * Sends the stored user's sex, height, weight and birthday to HplusSDK as its profile. It also
 * wires one button that checks whether Bluetooth is enabled and the SDK is connected before moving
 * on. When both hold, it opens BleDetectionActivity; otherwise it shows an alert that turns
 * Bluetooth on and closes the screen.
 */
package com.caltetix.biobridge.fan

import android.widget.TextView
import com.caltetix.biobridge.BuildConfig
import com.caltetix.biobridge.R
import com.caltetix.biobridge.ble.BleDetectionActivity
import com.caltetix.biobridge.ble.BlueManager
import com.caltetix.biobridge.fan.shared.getUserinfo
import com.caltetix.biobridge.newsdk.HplusSDK
import com.caltetix.biobridge.showErrorAlert
import fan.zhang.system.func.startActivity
import org.jetbrains.anko.sdk27.coroutines.onClick

class BleConnectionDescActivity : BaseActivity() {
    override val layoutId: Int
        get() = R.layout.activity_ble_connection_desc

    override fun initView() {        
    }

    override fun addListener() {
        findViewById<TextView>(R.id.mBleConnectionAdornFinishView).onClick {
            // Bluetooth state is checked first, so a disabled adapter never reaches the SDK
            // connection test.
            if (!BlueManager.isBluetoothEnabled()) {
                showErrorAlert("蓝芽尚未连接成功，请确认配戴正确") {
                    BlueManager.turnOnBluetooth()
                    finish()
                }
                return@onClick
            }

            if (HplusSDK.isConnected()) {
                startActivity(
                    BleDetectionActivity::class.java
                )
                finish()
                return@onClick
            }

            // Reached when Bluetooth is enabled but HplusSDK reports no connection.
            showErrorAlert("信息异常，请重新操作") {
                BlueManager.turnOnBluetooth()
                finish()
            }

        }
    }

    override fun initData() {
        // Both getUserinfo() and birthday are force-unwrapped, so a missing user or birthday
        // throws here.
        getUserinfo()!!.let {
            // Only sex value 1 counts as male; any other value is sent as not male.
            val isMale = it.sex == 1
            val birthday = it.birthday!!
            val height = it.height
            val weight = it.weight.toInt()
            HplusSDK.setProfile(isMale, height, weight, birthday)
        }

        // Only the productSMMM flavor rewrites the third description line; other flavors keep the
        // layout text.
        if (BuildConfig.FLAVOR == "productSMMM") {
            findViewById<TextView>(R.id.mBleConnectionDescLine3TextView).text =
                findViewById<TextView>(R.id.mBleConnectionDescLine3TextView).text.toString()
                    .replace("示例品牌", "演示品牌")
        }
    }
}
