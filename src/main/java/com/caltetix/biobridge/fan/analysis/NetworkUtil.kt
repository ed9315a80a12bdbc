/*
 * Answers connectivity questions: whether the active network is Wi‑Fi, whether any network is
 * connected, the best line speed held in DataBase, and the cellular data network type. The
 * connectivity checks go through ConnectivityManager, swallow exceptions and return false. The
 * network-type lookup first asks about the default data subscription through ReflectionUtil and
 * falls back to the device-wide TelephonyManager value. Only an LTE result goes on to
 * adjustNetworkType, which may report NR instead.
 */
package com.caltetix.biobridge.fan.analysis

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.ServiceState
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.text.TextUtils

object NetworkUtil {

    /**
     * Looks only at the active network's capabilities; a null network, null capabilities or any
     * exception gives false.
     */
    fun isWifiConnect(context: Context): Boolean {
        try {
            var connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            var activeNetwork = connectivityManager.activeNetwork
            var capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
            return capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false
        } catch (e: Exception) {
        }

        return false
    }


    /**
     * Recomputed on every read. Before API 24 it stays INVALID_SUBSCRIPTION_ID, so callers use the
     * device-wide TelephonyManager values.
     */
    private val subId: Int
        get() {
            var id = SubscriptionManager.INVALID_SUBSCRIPTION_ID
            if (Build.VERSION.SDK_INT >= 24) {
                id = SubscriptionManager.getDefaultDataSubscriptionId()
            }
            return id
        }

    /**
     * Inverted flag: 1 means not connected, 0 means connected.
     */
    fun connectedFlag(context: Context): Int {
        return if (!isConnected(context)) 1 else 0
    }

    @SuppressLint("MissingPermission")
    fun isConnected(context: Context): Boolean {
        var checkNetworkOperDone = false
        try {
            val cManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = cManager.activeNetworkInfo
            if (null != info && info.isConnected) {
                checkNetworkOperDone = true
            }

        } catch (ignore: Exception) {
        }

        return checkNetworkOperDone
    }


    /**
     * Returns the larger lineSpeed of the first two DataBase.lineData entries. It gives -1 when
     * the list is null or empty or when either speed is -1; for speeds 30 and 50 it returns 50.
     */
    fun getConnectSpeed(): Int {
        val lineDataList = DataBase.lineData
        if (lineDataList.isNullOrEmpty()) {
            return -1
        }

        val SpeedPhone = DataBase.lineData[0].lineSpeed
        val SpeedNew = DataBase.lineData[1].lineSpeed

        if (SpeedPhone == -1 || SpeedNew == -1) {
            return -1
        }
        return if (SpeedNew > SpeedPhone) SpeedNew else SpeedPhone
    }
    @SuppressLint("MissingPermission")
    fun getNetWorkType(ctx: Context): Int {
        // Starts at 0, NETWORK_TYPE_UNKNOWN, and stays there if the first lookup throws.
        var t = 0
        val telMgr = ctx.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        try {
            val subId = subId
            if (subId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                // getDataNetworkType(int) is called by reflection. A non-Int result leaves t at 0,
                // which the next check treats as unknown and replaces with the device-wide type.
                val type = ReflectionUtil.invokeMethod(
                    telMgr, "android.telephony.TelephonyManager",
                    "getDataNetworkType", arrayOf<Class<*>>(Int::class.java), subId
                )
                if (type is Int) {
                    t = type
                }
                if (t == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                    t = telMgr.networkType
                }
            } else {
                t = telMgr.networkType
            }
        } catch (th: Throwable) {
            th.printStackTrace()
        }
        // Only an LTE result is passed on to be rechecked for an NR link.
        return if (t == TelephonyManager.NETWORK_TYPE_LTE) {
            adjustNetworkType(ctx, t)
        } else t
    }

    private const val SDK_VERSION_Q = 29
    private const val NETWORK_TYPE_NR = 20
    @SuppressLint("MissingPermission")
    private fun adjustNetworkType(context: Context, networkType: Int): Int {
        var result = networkType
        if (Build.VERSION.SDK_INT >= SDK_VERSION_Q) {
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) ==
                PackageManager.PERMISSION_GRANTED) {
                try {
                    val telMgr = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    var serviceState: ServiceState? = null
                    val subId = subId
                    if (subId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                        val state = ReflectionUtil.invokeMethod(
                            telMgr, "android.telephony.TelephonyManager",
                            "getServiceStateForSubscriber",
                            arrayOf<Class<*>>(Int::class.java), subId
                        )
                        if (state is ServiceState) {
                            serviceState = state
                        }
                        if (serviceState == null) {
                            serviceState = telMgr.serviceState
                        }
                    } else {
                        serviceState = telMgr.serviceState
                    }
                    if (serviceState != null) {
                        val text = serviceState.toString()
                        if (isServiceStateFiveGAvailable(text)) {
                            result = NETWORK_TYPE_NR
                        }
                    }
                } catch (th: Throwable) {
                    th.printStackTrace()
                }
            }
        }

        return result
    }


    /**
     * True only if the text contains nrState=NOT_RESTRICTED or nrState=CONNECTED; null or empty
     * text gives false.
     */
    private fun isServiceStateFiveGAvailable(text: String?): Boolean {
        if (!TextUtils.isEmpty(text)) {
            return (text!!.contains("nrState=NOT_RESTRICTED")
                    || text.contains("nrState=CONNECTED"))
        }
        return false
    }


}
