package com.caltetix.biobridge.fan.datas

/**
 * The newest app version (api/getAppVersion): [title] is the MD5 of the APK at [url],
 * [content] is "title;tips" for the update dialog.
 */
data class AppVersionData(
    val versionName: String? = null,
    val title: String? = null,
    val url: String? = null,
    val content: String? = null,
    val packageUrl: String? = null,
    val packageFolderUrl: String? = null
)
