package com.caltetix.biobridge

import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipFile

object ZipFun {

    fun upZipFile(zipFile: File, folderPath: String) {
        // 清理
        val dirF = File(folderPath)
        // delete() only removes an empty directory or a file, so existing extracted files can
        // remain and are overwritten below.
        dirF.delete()
        dirF.mkdirs()

        zhangi("即将解压文件：${zipFile.path}")

        val zf = ZipFile(zipFile)
        val entries = zf.entries()
        while (entries.hasMoreElements()) {
            val entry = entries.nextElement()
            val ins = zf.getInputStream(entry)
            // Entries whose names contain "MACOS" are skipped. Their stream is opened above and
            // left unclosed.
            if (entry.name.contains("MACOS")) {
                zhangw("跳过文件：${entry.name},大小=${entry.size}")
                continue
            }
            zhangi("解压文件：${entry.name},大小=${entry.size}")
            val desPath = String("$folderPath${File.separator}${entry.name}".toByteArray(Charsets.UTF_8), Charsets.UTF_8)
            var newFile = File(desPath)
            // Skip entries whose path would leave the target folder
            if (!newFile.canonicalPath.startsWith(dirF.canonicalPath + File.separator)) {
                ins.close()
                continue
            }
            if (!newFile.exists()) {
                val p = newFile.parentFile
                if (!p.exists()) {
                    p.mkdirs()
                }
                newFile.createNewFile()
            }
            val out = FileOutputStream(newFile)
            val buffer = ByteArray(1024 * 1024)
            var len = ins.read(buffer)
            // read returns -1 at end of stream, so the loop stops there; a 1 MB buffer copies each
            // entry in chunks.
            while (len > 0) {
                out.write(buffer, 0, len)
                len = ins.read(buffer)
            }
            ins.close()
            out.close()
        }
    }

}
