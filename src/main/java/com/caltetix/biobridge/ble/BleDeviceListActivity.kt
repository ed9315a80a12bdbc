/*
 * Scans for nearby BLE devices and lists the new ones whose names pass a filter, up to ten;
 * tapping one saves its name and address through the shared helpers. From there it either opens
 * the confirm screen or calls commitMacAddress, which asks the server to bind the device and
 * reports RESULT_OK to the caller. mDeviceList is the list the adapter shows, so initView must run
 * before the scanner callbacks, which read mAdapter. onDestroy stops the scan and unregisters the
 * listener.
 */
package com.caltetix.biobridge.ble

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.support.v7.widget.LinearLayoutManager
import com.caltetix.biobridge.R
import com.caltetix.biobridge.base.BiobridgeSystem
import com.caltetix.biobridge.customSubscribe
import com.caltetix.biobridge.fan.BaseActivity
import com.caltetix.biobridge.fan.ConfirmDeviceInfoActivity
import com.caltetix.biobridge.fan.binder.BleDeviceBinder
import com.caltetix.biobridge.fan.datas.ResponseData
import com.caltetix.biobridge.fan.PartnerFieldKt.isAlpha
import com.caltetix.biobridge.fan.rx.BaseConsumer
import com.caltetix.biobridge.fan.shared.getBLEAddress
import com.caltetix.biobridge.fan.shared.getBLEInfoData
import com.caltetix.biobridge.fan.shared.getBLEName
import com.caltetix.biobridge.fan.shared.getServerMainBindBLEMac
import com.caltetix.biobridge.fan.shared.updateBLEAddress
import com.caltetix.biobridge.fan.shared.updateBLEInfoData
import com.caltetix.biobridge.fan.shared.updateBLEName
import com.caltetix.biobridge.isEmpty
import com.caltetix.biobridge.newApiService
import com.caltetix.biobridge.showErrorAlert
import com.caltetix.biobridge.startActivity
import com.caltetix.biobridge.startBleDescActivity
import bluetooth.profile.BleManager
import bluetooth.profile.scanner.ScannerListener
import fan.zhang.system.lifecycle.EventBusLifeCycle
import kotlinx.android.synthetic.main.activity_ble_device_list.*
import me.drakeet.multitype.MultiTypeAdapter
import org.jetbrains.anko.sdk27.coroutines.onClick

class BleDeviceListActivity : BaseActivity(){
    private var lastClickTime: Long = 0
    private lateinit var mDeviceList : MutableList<BluetoothDevice>
    private lateinit var mAdapter : MultiTypeAdapter

    override val layoutId: Int
        get() = R.layout.activity_ble_device_list

    override fun initView() {
        lifecycle.addObserver(EventBusLifeCycle())
        mDeviceList = mutableListOf()
        mAdapter = MultiTypeAdapter()
        // Defaults to false when the caller sets no extra, so the user goes to the confirm screen
        // unless isAlpha() holds.
        val bindDirectly = intent.getBooleanExtra("bindDirectly",false)
        mAdapter.register(BluetoothDevice::class.java,BleDeviceBinder {
            // Name and address are saved before either branch, since commitMacAddress and the
            // confirm screen read them back from the shared helpers.
            updateBLEName(it.name)
            updateBLEAddress(it.address)
            if(bindDirectly||isAlpha()){
                commitMacAddress()
            }else {
                startActivity(ConfirmDeviceInfoActivity::class.java)
                finish()
            }
        })
        mAdapter.items = mDeviceList
        mBleRecyclerView.layoutManager = LinearLayoutManager(this)
        mBleRecyclerView.adapter = mAdapter
    }

    override fun initData() {
        BleManager.getInstance().scanner.addListener(scannerListener)
        scannerListener.toString()
        BleManager.getInstance().scanner.startScan()
    }

    private val scannerListener = object : ScannerListener {
        override fun onScanFail() {
            // 扫描失败
        }

        override fun onScanner(bluetoothDevice: BluetoothDevice) {
            BlueManager.turnOnBluetooth()
            // This is the same list as mDeviceList, assigned in initView, so the duplicate check
            // sees every device already shown.
            val deviceItems = mAdapter.items as MutableList<BluetoothDevice>
            var result = false

            for (i in 0 until deviceItems.size) {
                val deviceItem = deviceItems[i]
                // A device counts as seen only when both address and name match; Kotlin's == also
                // matches two null names.
                if (deviceItem.address == bluetoothDevice.address
                    && deviceItem.name == bluetoothDevice.name
                ) {
                    result = true
                    break
                }
            }

            if (!result) {
                // A device that reports no name is dropped without being listed.
                val bluetoothName = bluetoothDevice.name ?: return
                // The match is case-sensitive, so a name containing only "biobridge" in lower case
                // is rejected.
                val nameFilter = bluetoothName.contains("Life Code") || bluetoothName.contains("BioBridge")
                if (!nameFilter) {
                    return
                }

                val deviceItem = bluetoothDevice
                // Nine listed devices let a tenth be added; when the next new matching device
                // arrives with ten shown, scanning stops and that device is not listed.
                if (mAdapter.itemCount < 10) {
                    mDeviceList.add(deviceItem)
                    mAdapter.items = mDeviceList
                    mBleRecyclerView.layoutManager =
                        LinearLayoutManager(this@BleDeviceListActivity)
                    mBleRecyclerView.adapter = mAdapter
                } else {
                    BleManager.getInstance().scanner.stopScan()
                }

            }
        }
    }

    override fun addListener() {
        mBleListBackView.onClick {
            finish()
        }
    }

    private fun commitMacAddress(){
        if (isAlpha()) {
            startBleDescActivity()
            finish()
        } else {
            // The address was saved by the item click just before this call; the !! throws if it
            // is still null.
            val connectMacAddress = getBLEAddress()!!
            // isAlpha() is already false in this branch, so own depends only on the server's main
            // bound MAC: 0 when one is stored, 1 when it is empty.
            val own = if (isAlpha() || !getServerMainBindBLEMac().isEmpty()) 0 else 1

            val observable = newApiService(baseUrl = BiobridgeSystem.getNowUrl())
                .bindWatch(connectMacAddress, getBLEName().toString(), own)
            val consumer = object : BaseConsumer<ResponseData<Any>>() {
                override fun onError(code: Int, msg: String) {
                    showErrorAlert(msg)
                }

                override fun onSuccess(responseData: ResponseData<Any>, response: Boolean) {
                    // Only in the own == 1 case is the stored device info rewritten with the newly
                    // bound address.
                    if (own == 1) {
                        getBLEInfoData()?.run {
                            macAddress = connectMacAddress
                            updateBLEInfoData(this)
                        }
                    }
                    // RESULT_OK tells the caller that the server accepted the bind.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
            // Subscribes with a loading message; the disposable is tied to this activity
            observable.customSubscribe(this, "正在绑定手环", consumer)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping the scan and removing the listener keeps callbacks from touching the adapter
        // and views of a destroyed activity.
        BleManager.getInstance().scanner.stopScan()
        BleManager.getInstance().scanner.removeListener(scannerListener)
    }

}
