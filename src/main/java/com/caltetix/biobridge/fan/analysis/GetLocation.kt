/*
 * Resolves a location for the weather request, with three possible outcomes. Without permission,
 * it may post a permission request to the activity. With a last-known fix, it copies that fix into
 * MyLocationManager at once. Otherwise it asks for a single fresh update and stores it when the
 * callback arrives. getLocation may be called off the main thread, because the dialog is posted to
 * the UI thread and the update is delivered on the main looper.
 */
package com.caltetix.biobridge.fan.analysis

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import com.baidu.location.LocationClientOption

/**
 * Finds the phone's position for the weather card: asks for the location permission, takes the
 * newest fix Android knows (or asks for one) into MyLocationManager, and builds the Baidu options.
 */
class GetLocation {

    @SuppressLint("MissingPermission")
    fun getLocation(activity: DataAnalysisHomePageActivity) {
        // Either permission is enough, so a coarse-only grant passes.
        val granted = PERMISSIONS.any {
            ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
        }
        // The flag is recorded before the early return, so it also drops to false when the
        // permission has been revoked.
        MyLocationManager.isCheckSelfPermission = granted
        if (!granted) {
            // A refusal is respected until the next login.
            if (!MyLocationManager.userDenieNetandLocationService) {
                activity.runOnUiThread {
                    ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_LOCATION)
                }
            }
            return
        }
        val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var fix: Location? = null
        // Only enabled providers are asked, and those with no fix are skipped. The fix with the
        // latest time wins.
        for (provider in manager.getProviders(true)) {
            val candidate = manager.getLastKnownLocation(provider) ?: continue
            if (fix == null || candidate.time > fix.time) fix = candidate
        }
        if (fix != null) {
            MyLocationManager.setLocation(fix)
            return
        }
        // An empty Criteria picks any enabled provider. With none enabled, the call ends with no
        // fix and no request.
        val provider = manager.getBestProvider(android.location.Criteria(), true) ?: return
        // Passing the main looper lets this run from a thread that has no looper of its own.
        manager.requestSingleUpdate(provider, object : LocationListener {
            override fun onLocationChanged(location: Location) {
                MyLocationManager.setLocation(location)
            }

            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

            override fun onProviderEnabled(provider: String) {}

            override fun onProviderDisabled(provider: String) {}
        }, Looper.getMainLooper())
    }

    /** Options of the Baidu client: the address too, for the city shown on the card. */
    fun getBDLocationOption(): LocationClientOption {
        return LocationClientOption().apply { setIsNeedAddress(true) }
    }

    /** Opens the system location settings. */
    fun goActivitySetting(activity: Activity) {
        activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }

    companion object {
        const val REQUEST_LOCATION = 1001
        val PERMISSIONS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }
}
