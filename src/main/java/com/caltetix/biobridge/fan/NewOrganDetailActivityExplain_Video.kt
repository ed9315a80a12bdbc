/*
 * Downloads a server-generated report PDF when the back view is tapped, shows progress in a
 * dialog, writes it to the public Downloads folder and then offers it through a share chooser.
 * initData must create the progress dialog before any response arrives. downloadPDF issues the
 * asynchronous call and, for a non-empty body, hands the stream to saveFile on a worker thread.
 * saveFile and the dialog's button share the isCancelDownloadPDF flag, which the copy loop checks
 * after each chunk; when not cancelled, saveFile ends by calling SharePdf.
 */
package com.caltetix.biobridge.fan

import android.content.Intent
import android.os.Environment
import android.support.v4.content.FileProvider
import com.caltetix.biobridge.R
import com.caltetix.biobridge.base.BiobridgeSystem
import com.caltetix.biobridge.downloadFile
import com.caltetix.biobridge.fan.customview.ColorFilterImageView
import com.caltetix.biobridge.fan.dialog.DownloadProgressDialog
import com.caltetix.biobridge.fan.shared.isLogined
import com.caltetix.biobridge.showErrorAlert
import org.jetbrains.anko.sdk27.coroutines.onClick
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import kotlin.concurrent.thread
import okhttp3.ResponseBody

class NewOrganDetailActivityExplain_Video:BaseActivity() {
    override val layoutId: Int = R.layout.activity_new_organ_detail_explian

    /**
     * Created in initData; the download callback and saveFile both use it, so reaching them before
     * initData throws UninitializedPropertyAccessException.
     */
    private lateinit var progressDialog: DownloadProgressDialog
    override fun initView() { }

    override fun addListener() {

        val mOrganExplainBackView=findViewById<ColorFilterImageView>(R.id.mOrganExplainBackView)

        // Coroutine click listener on the back view starts the report download
        mOrganExplainBackView.onClick {
            downloadPDF()
        }
    }

    override fun initData() {
        progressDialog= DownloadProgressDialog(this)
    }

    /**
     * Set by the dialog button on the UI thread and read by the copy loop on the worker thread.
     */
    var isCancelDownloadPDF=false
    fun downloadPDF() {
        // The URL is the current base from BiobridgeSystem.getNowUrl() plus a fixed endpoint path;
        // enqueue returns at once and reports back through the callback below.
        downloadFile(isLogined())
                .downloadFile(BiobridgeSystem.getNowUrl() + "testCreatRecentAucResultForPdf")
                .enqueue(object : Callback<ResponseBody> {
                    // Any transport failure, with or without a message, ends in the same failure
                    // alert.
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        if (t.message != null) {
                            this@NewOrganDetailActivityExplain_Video.showErrorAlert("获取报告失败")
                        } else {
                            this@NewOrganDetailActivityExplain_Video.showErrorAlert("获取报告失败")
                        }
                    }

                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        if (response.isSuccessful) {
                            if (response.body() != null) {
                                // An unknown length is -1 and a missing body gives 0; both fail
                                // the check below and take the no-data branch. A 40000-byte report
                                // sets the dialog maximum to 40000.
                                val fileSize=response.body()?.contentLength()?.toInt()?:0
                                if (fileSize>0) {
                                    progressDialog.show()
                                    progressDialog.setMessage("正在下载报告")
                                    progressDialog.setConfirmButtonText("取 消")
                                    progressDialog.max=fileSize
                                    progressDialog.progress=0
                                    // The confirm button, relabelled as cancel, only raises the
                                    // flag; the worker thread does the stopping.
                                    progressDialog.setOnConfirmListener {
                                        isCancelDownloadPDF=true
                                    }
                                    // Reset before the thread starts so a cancel from an earlier
                                    // download does not stop this one.
                                    isCancelDownloadPDF=false
                                    thread {
                                        this@NewOrganDetailActivityExplain_Video.saveFile(response.body())
                                    }
                                } else {
                                    this@NewOrganDetailActivityExplain_Video.showErrorAlert("无法获取报告，没有报报告数据")
                                }
                            } else {
                                this@NewOrganDetailActivityExplain_Video.showErrorAlert("无法获取报告，没有报报告数据")
                            }
                        } else {
                            this@NewOrganDetailActivityExplain_Video.showErrorAlert("获取报告失败")
                        }
                    }
                })
    }

    private fun saveFile(body: ResponseBody?) {
        var inStream: InputStream? = null
        var fos: FileOutputStream? = null
        try {
            //获得存储卡的路径
            val sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            // Fixed name, so opening the FileOutputStream truncates any earlier report at the same
            // path.
            val file = File(sdCard, "健康报告.pdf")
            if (file.exists()) {
                file.deleteOnExit()
            }
            file.createNewFile()
            fos = FileOutputStream(file)
            inStream = body?.byteStream()
            // 16 KiB chunks; each adds its byte count to the progress, e.g. a 40000-byte body read
            // in full chunks advances it to 16384, 32768, then 40000.
            val buf = ByteArray(16384)
            fos = FileOutputStream(file)
            var len = inStream!!.read(buf)
            while (len != -1) {
                fos!!.write(buf, 0, len)

                progressDialog.progress+=len
                // Cleanup happens here because the finally block skips closing, dismissing and
                // sharing when the flag is set.
                if (isCancelDownloadPDF){
                    inStream?.close()
                    fos?.close()
                    progressDialog.dismiss()
                    break
                }

                // A null stream is treated as end of data.
                len = inStream?.read(buf) ?: -1
            }
            fos!!.flush()
        } catch (e: IOException) {
            e.printStackTrace()
            progressDialog.dismiss()
            showErrorAlert("保存文件失败")
        } catch (e: Exception) {
            progressDialog.dismiss()
            showErrorAlert("下载文件失败")
        } finally {
            // When not cancelled, this runs after success and after a caught error alike.
            if (!isCancelDownloadPDF){
                inStream?.close()
                fos?.close()
                progressDialog.dismiss()
                SharePdf(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "健康报告.pdf"))
            }
        }

    }


    /**
     * Shares the file through ACTION_SEND with a FileProvider content URI whose authority is the
     * package name, so the manifest provider must use that authority and cover the Downloads path;
     * the read flag lets the receiving app open it. Any exception, such as an uncovered path, is
     * swallowed and no chooser appears.
     */
    private fun SharePdf(file: File) {
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.type = "*/*"
            intent.putExtra(Intent.EXTRA_SUBJECT, "分享健康报告")
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this@NewOrganDetailActivityExplain_Video,
                    this@NewOrganDetailActivityExplain_Video.packageName,
                    file))
            val chooseIntent = Intent.createChooser(intent, "将健康报告分享到...")
            startActivity(chooseIntent)
        } catch (e: Exception) {
        }
    }

}
