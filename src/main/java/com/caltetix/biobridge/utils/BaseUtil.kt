/*
 * Walks the asset tree with AssetManager.list and copies each file through copyAsset, which
 * creates parent folders and streams the bytes to the target. copyAssets recurses from the asset
 * root, copyAssectsToData copies one asset into filesDir, and readStringFromFile reads a file back
 * as text.
 */
package com.caltetix.biobridge.utils

import android.content.res.AssetManager
import com.caltetix.biobridge.base.BaseApplication
import com.caltetix.biobridge.zhange
import java.io.File
import java.io.IOException

/**
 * Copies the app's bundled assets into its private files folder, where they are read as plain files.
 */
object BaseUtil {

    /** Copies every asset (folders included) under [destDir]; a file that can't be copied is skipped. */
    fun copyAssets(assets: AssetManager, destDir: String) {
        copyAssetDir(assets, "", File(destDir))
    }

    private fun copyAssetDir(assets: AssetManager, path: String, dest: File) {
        val names = assets.list(path) ?: return
        for (name in names) {
            val child = if (path.isEmpty()) name else "$path/$name"
            val target = File(dest, name)
            val children = assets.list(child)
            // A name with children is a folder and is descended into; a file, or an empty folder,
            // lists no children and goes down the copy branch.
            if (children != null && children.isNotEmpty()) {
                copyAssetDir(assets, child, target)
            } else {
                try {
                    copyAsset(assets, child, target)
                } catch (e: IOException) {
                    // A failure in this one asset is passed to zhange and the loop carries on with
                    // the next name.
                    zhange("复制$child 失败：${e.message}")
                }
            }
        }
    }

    private fun copyAsset(assets: AssetManager, name: String, target: File) {
        // An existing target file is overwritten, and use closes both streams even when the copy
        // throws.
        target.parentFile?.mkdirs()
        assets.open(name).use { input ->
            target.outputStream().use { output -> input.copyTo(output) }
        }
    }

    /** Copies the asset [fileName] into the app's files folder and gives the copy's path. */
    fun copyAssectsToData(fileName: String): String {
        val context = BaseApplication.context
        val target = File(context.filesDir, fileName)
        // An IOException here is not caught and reaches the caller.
        copyAsset(context.assets, fileName, target)
        return target.path
    }

    /** The whole text of the file at [path] (UTF-8), or null when it can't be read. */
    fun readStringFromFile(path: String): String? {
        return try {
            File(path).readText()
        } catch (e: IOException) {
            zhange(e.message)
            null
        }
    }
}
