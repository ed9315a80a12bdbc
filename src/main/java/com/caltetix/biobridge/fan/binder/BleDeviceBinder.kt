/*
 * Binds each BluetoothDevice in a MultiType list to a row showing its name, MAC address and a
 * connect button. On each bind it reads the stored bound MAC and compares it with the device
 * address: a match shows a red "断开" button, and any other device shows a white "连接" button.
 * Clicking an unmatched row passes the device to the constructor callback. Clicking the matched
 * row only refreshes the adapter, which rebinds every row against the stored MAC.
 */
package com.caltetix.biobridge.fan.binder

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.caltetix.biobridge.R
import com.caltetix.biobridge.fan.shared.getServerMainBindBLEMac

import android.bluetooth.BluetoothDevice

import fan.zhang.utils.logI

import me.drakeet.multitype.ItemViewBinder

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColor

// 展示设备列表的布局
class BleDeviceBinder(private var onConnectClick: (BluetoothDevice) -> Unit = {}) :
    ItemViewBinder<BluetoothDevice, BleDeviceBinder.BleDeviceHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): BleDeviceHolder {
        val root = inflater.inflate(R.layout.item_ble_device, parent, false)
        return BleDeviceHolder(root)
    }

    override fun onBindViewHolder(holder: BleDeviceHolder, item: BluetoothDevice) {

        // The MAC is read again on every bind, so rows show the latest stored value after a
        // refresh.
        val connectMacAddress = getServerMainBindBLEMac()
        logI("connectMacAddress=$connectMacAddress,item.mac=${item.address}")
        val bindedDevice = item.address == connectMacAddress

        // 根据 mac 是否为已绑定设备切换样式
        if (bindedDevice) {
            holder.mConnectView.text = "断开"
            holder.mConnectView.textColor = Color.RED
        } else {
            holder.mConnectView.text = "连接"
            holder.mConnectView.textColor = Color.WHITE
        }

        // Each bind replaces the listener, so a recycled row acts on its current item and match
        // flag.
        holder.mConnectView.onClick {
            if (bindedDevice) {
                adapter.notifyDataSetChanged()
            } else {
                onConnectClick(item)
            }
        }

        holder.mNameView.text = item.name
        holder.mDeviceMacItemBleDevice.text = item.address
    }

    class BleDeviceHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mNameView: TextView = itemView.findViewById(R.id.mDeviceNameItemBleDevice)
        val mConnectView: Button = itemView.findViewById(R.id.mConnectItemBleDevice)
        val mDeviceMacItemBleDevice: TextView = itemView.findViewById(R.id.mDeviceMacItemBleDevice)
    }
}
