/*
 * Holds file server addresses that are set at runtime, plus the organ picture folder under
 * filesDir. That folder is resolved on each read, which requires BaseApplication.context to be
 * set.
 */
package com.caltetix.biobridge

import com.caltetix.biobridge.base.BaseApplication
import java.io.File

/**
 * Where the app's downloadable files live: the server addresses come with the app-version answer
 * (empty until then), the organ pictures are kept in the app's own files folder.
 */
object FileConstants {
    var PACKAGE_URL: String = ""

    var PACKAGE_FOLDER_URL: String = ""

    val ORGAN_FILE_DIRECTOR: String
        get() = File(BaseApplication.context.filesDir, "organ").path
}
