/*
 * Holds process-wide location state. setLocation stores an Android fix and raises
 * isGetLatitudeandLongitude, which the home screen checks before asking for the weather.
 */
package com.caltetix.biobridge.fan.analysis

import android.location.Location
import com.caltetix.biobridge.base.BaseApplication
import com.caltetix.biobridge.newsdk.BDlocation

/**
 * Where the phone is: the Android fix that GetLocation finds and the Baidu fix that
 * MyBDAbstractLocationListener stores, with the permission and network flags the weather card
 * checks.
 */
object MyLocationManager {

    /**
     * This field is private, so the coordinates are read through getLatitude and getLongitude,
     * which return null until a first fix.
     */
    private var location: Location? = null

    /** The Baidu fix; null until the first one arrives. */
    var bDlocation: BDlocation? = null

    /** True once the location permission is granted. */
    var isCheckSelfPermission = false

    /** True once GetLocation has a latitude and longitude. */
    var isGetLatitudeandLongitude = false

    /** True after the user refused the location permission; cleared at logout. */
    var userDenieNetandLocationService = false

    /** Whether the phone is online now. */
    val isNetIsOpen: Boolean
        get() = NetworkUtil.isConnected(BaseApplication.context)

    fun getLatitude(): Double? = location?.latitude

    fun getLongitude(): Double? = location?.longitude

    fun setLocation(fix: Location) {
        // Nothing here clears the fix or the flag, and a later fix simply replaces the earlier
        // one.
        location = fix
        isGetLatitudeandLongitude = true
    }
}
