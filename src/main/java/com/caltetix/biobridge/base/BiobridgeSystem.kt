/*
 * Resolves every server URL from JVM system properties, with fixed fallbacks. The current line is
 * chosen from UserSystemCenter on each call.
 */
package com.caltetix.biobridge.base

import com.caltetix.biobridge.fan.analysis.UserSystemCenter

/**
 * Server addresses of the app. Each one is a setting (a system property) whose default points at
 * this machine (WAQI's at its own address); base URLs end with "/" as Retrofit needs. The current
 * line is the overseas one when the user has opened it (UserSystemCenter), else the China line.
 */
object BiobridgeSystem {

    private const val LOCAL_URL = "http://127.0.0.1:8080/"

    /**
     * System.getProperty returns null for an unset key, which falls back to the default.
     */
    private fun setting(key: String, default: String): String = System.getProperty(key) ?: default

    /**
     * When the properties are unset, both lines point at LOCAL_URL, so getNowUrl gives the same
     * address either way.
     */
    fun getChinaUrl(): String = setting("biobridge.url.china", LOCAL_URL)

    fun getOverseasUrl(): String = setting("biobridge.url.overseas", LOCAL_URL)

    /**
     * The flag is read on every call, so switching the line changes later URLs, including the
     * derived captcha ones, without a restart.
     */
    fun getNowUrl(): String = if (UserSystemCenter.mOverSeaLineOpenCondition) getOverseasUrl() else getChinaUrl()

    fun getweatherUrl(): String = setting("biobridge.url.weather", LOCAL_URL)

    /** The WAQI air-quality service of the environment screen. */
    fun getWaqiUrl(): String = setting("biobridge.url.waqi", "https://api.waqi.info/")

    /** Host of the recorded ECG files (ble.EcgDataLoadRunnable). */
    fun getEcgAssetsUrl(): String = setting("biobridge.url.ecg_assets", LOCAL_URL)

    /** Geetest API1 (register) on the app server. */
    fun getCaptchaURL(): String = setting("biobridge.url.captcha", getNowUrl() + "api/geetest/register")

    /** Geetest API2 (validate) on the app server. */
    fun getValidateURL(): String = setting("biobridge.url.validate", getNowUrl() + "api/geetest/validate")
}
