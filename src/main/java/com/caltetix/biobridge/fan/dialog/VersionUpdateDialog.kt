/*
 * Runs an in-app update inside a dialog. It checks connectivity, shows the version notes,
 * downloads an APK into the public Downloads directory, verifies the file's MD5 and hands it to
 * the package installer. Every step is a Message code posted to updateHandler, a background
 * HandlerThread. Each branch either advances the flow or calls showUI, which switches panels or
 * opens a CustomDialog popup on the UI thread. Failures first write warnTipsMsg and then send
 * UPDATE_CANCEL, and the error popup reads that field when it is built. A second thread samples
 * ping and connection speed once a second during a Wi-Fi download. checkThread, reached through
 * cancel, refusal, error popups and install, deletes the APK files and quits both threads.
 */
package com.caltetix.biobridge.fan.dialog

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.support.constraint.ConstraintLayout
import android.support.v4.content.FileProvider
import android.view.Gravity
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils
import com.caltetix.biobridge.R
import com.caltetix.biobridge.customSubscribe
import com.caltetix.biobridge.downloadFile
import com.caltetix.biobridge.getChinaLinePing
import com.caltetix.biobridge.getOverSeaLinePing
import com.caltetix.biobridge.startActivity
import com.caltetix.biobridge.fan.LoginActivity
import com.caltetix.biobridge.fan.MainV2Activity
import com.caltetix.biobridge.fan.analysis.DataBase
import com.caltetix.biobridge.fan.analysis.MD5Util
import com.caltetix.biobridge.fan.analysis.NetworkUtil
import com.caltetix.biobridge.fan.analysis.SDCardUtils
import com.caltetix.biobridge.fan.analysis.notification.DownLoadNotification
import com.caltetix.biobridge.fan.datas.AppVersionData
import com.caltetix.biobridge.fan.shared.isLogined
import fan.zhang.system.func.screenHeight
import fan.zhang.system.func.screenWidth
import fan.zhang.utils.isNullOrEmpty
import fan.zhang.utils.logd
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import okhttp3.ResponseBody
import org.jetbrains.anko.runOnUiThread
import org.jetbrains.anko.sdk27.coroutines.onClick
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Needs an Activity, not just a Context: ctx is kept for lifecycle checks, toasts, routing and
 * finish() after the installer is launched.
 */
class VersionUpdateDialog(context: Activity, style: Int = R.style.CustomDialog) : Dialog(context, style) {
    val ctx: Activity = context
    /**
     * Message what-codes handled by updateHandler; showUI takes the same codes to choose a panel
     * or popup, and any other value ends in the generic cancel popup.
     */
    val UPDATE_INFO_CHECK = 0
    val UPDATE_DOWNLOAD = 1
    val UPDATE_DOWNLOAD_DOUBLE_CHECK = 2
    val UPDATE_DOWNLOAD_SUCCESS = 3
    val UPDATE_INSTALL = 4
    val UPDATE_CANCEL = 5
    val UPDATE_REFUSE = 6
    val UPDATE_NO_CONNECT = 7
    /**
     * Written just before UPDATE_CANCEL or UPDATE_NO_CONNECT is sent and read when the popup is
     * built, so the last writer wins if two failures are posted close together.
     */
    var warnTipsMsg = ""
    private var isConnected = true
    /**
     * Set true only when the input stream reports its end; the finally block of saveFile reads it
     * to choose between the success and failure messages.
     */
    var isSuccessDownload = false
    /**
     * Assigned in onCreate. show() sends to it only after super.show(), which runs onCreate the
     * first time, so it is initialised by then.
     */
    lateinit var updateHandler: Handler
    /**
     * Drives the once-per-second line sampling in getLineData; checkThread quits its looper, which
     * also ends the reposting.
     */
    private lateinit var pingHandler: Handler
    /**
     * Snapshot of DataBase.appVersionData taken in onCreate. Its title is the expected MD5, its
     * url the download address and its content the notes text.
     */
    private var versionData: AppVersionData? = null
    /**
     * One animation object is shared by every setAnimation call. Each call replaces its duration
     * and listener, so the fade-in chain can only animate one row at a time.
     */
    private var showAnimation = AlphaAnimation(0f, 1f)
    var waitingDialog: ProgressDialog? = null
    /**
     * Caches the first successful response. Once it is set, downloadAPK skips the request and
     * streams this stored body, which is how the mobile-data confirmation resumes the download.
     */
    private var responseData: Response<ResponseBody>? = null
    /**
     * Round-trip time in ms from NetworkUtil.getConnectSpeed. It is written by downloadCheck and
     * the ping thread and read by the speed and signal rows.
     */
    private var lineSpeed = 0
    /**
     * Taken when the request is enqueued; the success toast shows the whole seconds elapsed since
     * then.
     */
    private var startDownloadTime = 0L
    private val resouce = ctx.resources
    /**
     * Set only by the cancel button and polled once per buffer in saveFile, so a cancel takes
     * effect at the next read.
     */
    private var userCancel = false
    /**
     * Human-readable total size built in onResponse, shown as the denominator of the progress text
     * and in the mobile-data popup title.
     */
    var size = ""

    /**
     * Called from show() after super.show(), so the window exists. It sizes the window to 85% of
     * the screen in each direction, e.g. 1080×1920 becomes 918×1632. Cancel on outside touch stays
     * enabled, so such a cancel triggers checkThread through the cancel listener.
     */
    private fun dialogSetting() {
        val dialogWindow = this@VersionUpdateDialog.window
        this@VersionUpdateDialog.setCancelable(true)
        this@VersionUpdateDialog.setCanceledOnTouchOutside(true)
        "下載的window是$dialogWindow".logd()
        dialogWindow?.apply {
            val params = attributes
            params.apply {
                width = context.screenWidth.times(0.85).toInt()
                height = context.screenHeight.times(0.85).toInt()
            }
            attributes = params
            setGravity(Gravity.CENTER)
            setWindowAnimations(R.style.normal_dialog_anim)
        }
    }

    /**
     * Starts both HandlerThreads and builds the message state machine. Because handleMessage runs
     * off the UI thread, the view work inside showUI and setAnimation is wrapped in runOnUiThread.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_version_update)
        var updateInfoThread = HandlerThread("updateHandler").also { it.start() }
        var pingThread = HandlerThread("pingHandler").also { it.start() }
        versionData = DataBase.appVersionData
        updateHandler = object : Handler(updateInfoThread.looper) {
            override fun handleMessage(msg: Message?) {
                // A null Message would throw here; every send in this class posts a non-null one.
                when (msg!!.what) {
                    // Dismisses the progress dialog opened by show() or by the retry button, then
                    // fills in the version-info panel.
                    UPDATE_INFO_CHECK -> {
                        waitingDialog?.dismiss()
                        waitingDialog = null
                        showUI(UPDATE_INFO_CHECK)
                    }
                    UPDATE_DOWNLOAD -> {
                        downloadAPK()
                    }
                    UPDATE_DOWNLOAD_DOUBLE_CHECK -> {
                        showUI(UPDATE_DOWNLOAD_DOUBLE_CHECK)
                    }
                    UPDATE_DOWNLOAD_SUCCESS -> {
                        // The file counts as valid only when the version title is non-empty and
                        // equals the MD5 computed over the downloaded file.
                        val isFileValid = !((versionData?.title).isNullOrEmpty()) && checkFileMD5()
                        if (isFileValid) {
                            updateHandler.sendEmptyMessage(UPDATE_INSTALL)
                        } else {
                            warnTipsMsg = "檔案壞損、無法继续，请重新下载"
                            updateHandler.sendEmptyMessage(UPDATE_CANCEL)
                        }
                    }
                    UPDATE_INSTALL -> {
                        installApk()
                    }
                    UPDATE_CANCEL -> {
                        showUI(UPDATE_CANCEL)
                    }
                    UPDATE_NO_CONNECT -> {
                        showUI(UPDATE_NO_CONNECT)
                    }
                    // Refusal tears down the threads and deletes the APK through goActivity,
                    // routes onward when the host is the splash screen, then closes the dialog.
                    UPDATE_REFUSE -> {
                        goActivity()
                        dismiss()
                    }
                    else -> {
                        warnTipsMsg = "發生未知錯誤"
                        updateHandler.sendEmptyMessage(UPDATE_CANCEL)
                    }
                }
            }
        }
        pingHandler = Handler(pingThread.looper)
        // The button only raises a flag; saveFile stops and reports the cancel on its next loop
        // pass.
        findViewById<Button>(R.id.mCancelUpdateBtnView).onClick { userCancel = true }
        // Any cancel of this dialog deletes the downloaded APK and stops both background threads.
        setOnCancelListener { checkThread() }
    }

    /**
     * super is not called, so the back key never closes the dialog and only shows a toast.
     */
    override fun onBackPressed() {
        this.context.runOnUiThread {
            Toast.makeText(ctx, "無法操作", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Clears the shared flag that tracks whether this dialog is on screen before closing.
     */
    override fun dismiss() {
        DataBase.isUpdateVersionDialogShowing = false
        super.dismiss()
    }

    /**
     * Does nothing when the activity is gone or finishing. With no network it shows the
     * no-connection popup instead. Otherwise a non-cancelable progress dialog stays up until the
     * UPDATE_INFO_CHECK handler dismisses it.
     */
    override fun show() {
        try {
            if (ctx.isDestroyed || ctx.isRestricted || this@VersionUpdateDialog.context.isRestricted || ctx.isFinishing) return
            super.show()
            dialogSetting()
            isConnected = NetworkUtil.isConnected(ctx)
            if (!isConnected) {
                warnTipsMsg = "目前尚无侦测到网络，请开启网络后重新操作"
                updateHandler.sendEmptyMessage(UPDATE_NO_CONNECT)
                return
            }
            waitingDialog = ProgressDialog.show(ctx, "", "正在检查是否有新版本...", false, false)
            updateHandler.sendEmptyMessage(UPDATE_INFO_CHECK)
        } catch (e: Exception) {
            print(e)
        }
    }

    /**
     * Acts only when storage permission is missing. On grant it re-runs the MD5 check after 1.5 s;
     * on denial it shows the permission error after the same delay. When permission is already
     * granted, nothing is posted.
     */
    private fun beforeCheckFileMD5() {
        if (!PermissionUtils.isGranted(PermissionConstants.STORAGE)) {
            PermissionUtils.permission(PermissionConstants.STORAGE)
                .callback(object : PermissionUtils.SimpleCallback {
                    override fun onGranted() {
                        updateHandler.sendEmptyMessageDelayed(UPDATE_DOWNLOAD_SUCCESS, 1500)
                    }

                    override fun onDenied() {
                        warnTipsMsg = "权限不足，更新失败，请开启权限"
                        updateHandler.sendEmptyMessageDelayed(UPDATE_CANCEL, 1500)
                    }
                })
                .request()
        }
    }

    /**
     * Hashes the fixed-name APK in the public Downloads directory with MD5Util and compares the
     * result to versionData's title. A missing file or a directory gives false without hashing.
     */
    fun checkFileMD5(): Boolean {
        val sdPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val file = File(sdPath, "BioBridge3.apk")
        val MD5 = versionData?.title
        return if (file.isFile && file.exists()) MD5 == MD5Util.getFileMD5(file) else false
    }

    /**
     * isDeleteFile is false only on the install path, which keeps the APK for the installer. The
     * second file name is always deleted. removeCallbacksAndMessages drops pending steps, and
     * quitSafely lets the message currently running finish before the looper ends.
     */
    fun checkThread(isDeleteFile: Boolean = true) {
        val sdPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val file = File(sdPath, "BioBridge3.apk")
        if (file.exists() && file.isFile && isDeleteFile) {
            file.delete()
        }
        File(sdPath, "TestBioBridge3.apk").apply {
            if (exists() && isFile) {
                delete()
            }
        }
        if (pingHandler.looper.thread.isAlive) {
            pingHandler.removeCallbacksAndMessages(null)
            pingHandler.looper.quitSafely()
        }
        if (updateHandler.looper.thread.isAlive) {
            updateHandler.removeCallbacksAndMessages(null)
            updateHandler.looper.quitSafely()
        }
    }

    /**
     * The runnable reposts itself every second for as long as the ping thread lives. Each pass
     * fires both pings and refreshes lineSpeed.
     */
    private fun getLineData() {
        val runnable = object : Runnable {
            override fun run() {
                getChinaPing()
                getOverSeaPing()
                lineSpeed = NetworkUtil.getConnectSpeed()
                if (pingHandler.looper.thread.isAlive) {
                    pingHandler.postDelayed(this, 1000)
                }
            }
        }
        pingHandler.postDelayed(runnable, 1000)
    }

    /**
     * Has three paths. With no cached response and version data present, it requests the file.
     * With no version data, it shows the cancel popup. Otherwise it replays the cached body
     * directly.
     */
    fun downloadAPK() {
        if (responseData == null && versionData != null) {
            val logined = isLogined()
            // The URL is asserted non-null here; the empty-string and file-name checks happen
            // later in downloadCheck.
            val url = versionData!!.url!!
            "url是$url".logd()
            val call = downloadFile(logined).downloadFile(url)

            startDownloadTime = System.currentTimeMillis()

            call.enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    // A failure without a message falls back to a fixed text.
                    warnTipsMsg = t.message ?: "获取档案失败"
                    updateHandler.sendEmptyMessage(UPDATE_CANCEL)
                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    "response.headers是${response.headers().toString()}".logd()
                    "response.message是${response.message().toString()}".logd()
                    if (response.isSuccessful) {
                        "獲取文件長度是${response.body()?.contentLength()}".logd()
                        // A successful status with no body is reported as an error and nothing is
                        // cached.
                        if (response.body() == null) {
                            warnTipsMsg = "无档案信息"
                            updateHandler.sendEmptyMessage(UPDATE_CANCEL)
                            return
                        }
                        responseData = response
                        val res = response.body()!!.contentLength()
                        // contentLength is converted to rounded KB and then formatted. For
                        // example, 2,500,000 bytes gives 2441 KB, which is at least 1000, so it
                        // becomes 2.441MB; 512,000 bytes gives 500.0KB.
                        val size = Math.round(res / 1024f).toFloat()
                        this@VersionUpdateDialog.size =
                            if (size < 1000f) (size).toString() + "KB" else ((size / 1000f).toString() + "MB")
                        "size是${this@VersionUpdateDialog.size}".logd()
                        downloadCheck(response.body())
                    } else {
                        warnTipsMsg = "获取档案格式错误"
                        updateHandler.sendEmptyMessage(UPDATE_CANCEL)
                    }
                }
            })
        } else if (versionData == null) {
            warnTipsMsg = "更新檔案錯誤!"
            updateHandler.sendEmptyMessage(UPDATE_CANCEL)
        } else {
            // Reached when a response was already cached, e.g. after the mobile-data popup sends
            // UPDATE_DOWNLOAD. It reveals the check rows and streams the stored body on the
            // AsyncTask pool; line sampling is not started on this path.
            setAnimation(findViewById<TextView>(R.id.checkWifi))
            AsyncTask.THREAD_POOL_EXECUTOR.execute {
                saveFile(responseData!!.body())
            }
        }
    }

    /**
     * Gathers the network type, line speed and free storage, validates the URL, fills in the check
     * rows, and then decides between failure, the mobile-data confirmation and an immediate
     * download.
     */
    private fun downloadCheck(body: ResponseBody?) {
        try {
            isConnected = NetworkUtil.isConnected(ctx)
            val isWifiConnect = NetworkUtil.isWifiConnect(ctx)
            lineSpeed = NetworkUtil.getConnectSpeed()
            // Storage counts as enough when SDCardUtils reports at least 100 in the units it
            // returns.
            val isEnough = (SDCardUtils.getAvailableInternalMemorySize().toFloat() >= 100f)
            when {
                !isConnected -> {
                    warnTipsMsg = "目前尚无侦测到网络，请开启网络后重新操作"
                    updateHandler.sendEmptyMessage(UPDATE_NO_CONNECT)
                    return
                }
                versionData == null -> {
                    warnTipsMsg = "安装包错误，请联系客服"
                    updateHandler.sendEmptyMessage(UPDATE_CANCEL)
                    return
                }
                versionData!!.url.isNullOrEmpty() -> {
                    warnTipsMsg = "下载网址错误，请联系客服"
                    updateHandler.sendEmptyMessage(UPDATE_CANCEL)
                    return
                }
                else -> {
                    // last 19 characters of the download url
                    var urlTail = StringBuilder()
                    versionData!!.url!!.apply {
                        for (i in indices) {
                            if (i > lastIndex - 19) {
                                urlTail.append(this[i].toString())
                            }
                        }
                    }
                    if (urlTail.substring(urlTail.lastIndexOf("/") + 1) != "BioBridge3.apk" && urlTail.toString() != "BioBridge3_smmm.apk") {
                        warnTipsMsg = "下载网址异常，请联系客服"
                        updateHandler.sendEmptyMessage(UPDATE_CANCEL)
                        return
                    }
                }
            }
            findViewById<TextView>(R.id.checkWifi).apply {
                text = if (isWifiConnect) "Wifi网络" else "非Wifi网络"
            }
            findViewById<TextView>(R.id.checkInternetSpeed).apply {
                text = "${lineSpeed}ms"
            }
            findViewById<TextView>(R.id.checkInternetSignal).apply {
                // Bands used here: 0–200 ms fast, 201–600 slow, above 600 congested. A negative
                // value matches no band and shows the undetectable text in black.
                text = when (lineSpeed) {
                    in (0..200) -> "快速"
                    in 201..600 -> "缓慢"
                    in 601..9999999999 -> "拥塞"
                    else -> "无法侦测"
                }
                setTextColor(
                    when (lineSpeed) {
                        in (0..200) -> resouce.getColor(R.color.colorPrimaryBlue)
                        in 201..600 -> resouce.getColor(R.color.color_orange)
                        in 601..9999999999 -> resouce.getColor(R.color.color_red)
                        else -> resouce.getColor(R.color.black_)
                    }
                )
            }
            findViewById<TextView>(R.id.checkStorage).apply {
                text = if (isEnough) "足夠" else "不足"
                setTextColor(
                    if (isEnough) resouce.getColor(R.color.colorPrimaryBlue)
                    else resouce.getColor(R.color.color_red)
                )
            }
            // Too little storage fails with the size in the message. A mobile connection asks for
            // confirmation first. Wi-Fi starts line sampling and the row animation, then streams
            // the body on a pool thread.
            if (!isEnough) {
                warnTipsMsg = "装置储存空间不足，无法下载（安装包:${size}）"
                updateHandler.sendEmptyMessage(UPDATE_CANCEL)
            } else {
                if (!isWifiConnect) {
                    updateHandler.sendEmptyMessage(UPDATE_DOWNLOAD_DOUBLE_CHECK)
                } else {
                    getLineData()
                    setAnimation(findViewById<TextView>(R.id.checkWifi))
                    AsyncTask.THREAD_POOL_EXECUTOR.execute {
                        saveFile(body)
                    }
                }
            }
        } catch (e: Exception) {
            "下載確認報錯$e".logd()
            warnTipsMsg = e.toString()
            updateHandler.sendEmptyMessage(UPDATE_CANCEL)
        }
    }

    /**
     * Stays false until the animation chain reaches its last row. Before that, saveFile writes
     * data and updates the notification but leaves the dialog's progress views alone.
     */
    private var showProgressBar = false
    /**
     * Runs on a pool thread. It copies the body into the Downloads APK in 4 KB reads, updates the
     * progress views and the notification, and reports exactly one outcome from finally.
     */
    private fun saveFile(body: ResponseBody?) {
        isSuccessDownload = false
        var errorSent = false
        var input: InputStream? = null
        var outputDir: FileOutputStream? = null
        try {
            val sdPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            val file = File(sdPath, "BioBridge3.apk")
            // createNewFile leaves an existing file in place, and opening the FileOutputStream
            // truncates it, so the write always starts from an empty file.
            if (file.exists()) {
                file.deleteOnExit()
            }
            file.createNewFile()
            outputDir = FileOutputStream(file)
            // With a null body the input stays null; the first read yields null, which the loop
            // treats as end of stream.
            input = body?.byteStream()
            // set buffer size
            val buffer = ByteArray(4096)
            var count: Float
            var tittleStr = ""
            val notification = if (body != null) {
                DownLoadNotification(ctx).apply {
                    // The notification's maximum is the content length as an Int, and setProcess
                    // later receives the raw byte count, so both use the same scale.
                    initDownLoadNotification(body.contentLength().toInt())
                    setProcess(0)
                    showDownloadProcess()
                }

            } else null

            count = 0F
            loop@ while ((true)) {
                // Connectivity is re-checked before every read. Losing it sends the no-network
                // popup and sets errorSent so finally does not send a second outcome.
                isConnected = NetworkUtil.isConnected(ctx)
                if (!isConnected) {
                    warnTipsMsg = "尚未侦测到网络，无法下载，请开启网络后重新操作"
                    updateHandler.sendEmptyMessage(UPDATE_NO_CONNECT)
                    errorSent = true
                    break@loop
                }
                if (userCancel) {
                    warnTipsMsg = "用户手动取消更新"
                    updateHandler.sendEmptyMessage(UPDATE_CANCEL)
                    errorSent = true
                    break@loop
                }
                val value = input?.read(buffer)
                "len是$value".logd()
                // End of stream is the only path that sets success; the buffered data is flushed
                // before leaving the loop.
                if (value == null || value == -1) {
                    isSuccessDownload = true
                    warnTipsMsg = "下载成功"
                    // writ buffer data in Outputdir file
                    outputDir.flush()
                    break@loop
                } else if (body != null) {
                    count += value
                    "count是$count".logd()
                    // Percentage of bytes received, e.g. 1,048,576 of 4,194,304 bytes gives 25. An
                    // unknown length of -1 makes the value negative.
                    val process = (((count / body.contentLength())) * 100).toInt()

                    // The title alternates between two texts on even and odd percentages, so it
                    // visibly changes as progress advances.
                    tittleStr = if (process % 2 == 0) {
                        "正在下载中...请勿关闭弹窗"
                    } else "正在下载中..请勿关闭弹窗"
                    val KB = count / 1024f
                    val MB = KB / 1024f
                    val GB = MB / 1024f
                    // Chooses the unit from the KB value, e.g. 5,242,880 bytes is 5120 KB, which
                    // falls in the second range and shows 5.0MB. At exactly 1000 KB the first
                    // range matches first.
                    val currentByte = when (KB) {
                        in 0f..1000f -> KB.toString() + "KB"
                        in 1000f..1000000f -> MB.toString() + "MB"
                        in 1000000f..1000000000f -> GB.toString() + "GB"
                        else -> "下载数字异常"
                    }
                    if (showProgressBar) {
                        this@VersionUpdateDialog.context.runOnUiThread {
                            //下載速度顯示
                            findViewById<TextView>(R.id.checkInternetSpeed).apply {
                                text = "${lineSpeed}ms"
                            }
                            findViewById<TextView>(R.id.checkInternetSignal).apply {
                                // Bands during the download: 0–100 ms fast, 101–600 slow, above
                                // 600 congested.
                                text = when (lineSpeed) {
                                    in (0..100) -> "快速"
                                    in 101..600 -> "缓慢"
                                    in 601..9999999999 -> "拥塞"
                                    else -> "无法侦测"
                                }
                                setTextColor(
                                    when (text) {
                                        "快速" -> resouce.getColor(R.color.colorPrimaryBlue)
                                        "缓慢" -> resouce.getColor(R.color.color_orange)
                                        "拥塞" -> resouce.getColor(R.color.color_red)
                                        else -> resouce.getColor(R.color.black_)
                                    }
                                )
                            }
                            //已下載數跟總安裝包大小顯示
                            findViewById<TextView>(R.id.updateInfo).apply {
                                // The local shadows the size field only inside the condition; the
                                // text still uses the outer field through the qualified reference.
                                val size = size.isNullOrEmpty()
                                if (!size) {
                                    text = "${currentByte}/${this@VersionUpdateDialog.size}"
                                    setTextColor(resouce.getColor(R.color.black_))
                                } else {
                                    text = "尚无进度"
                                }
                            }
                            //已下載后的百分比顯示
                            findViewById<TextView>(R.id.updatePercent).apply {
                                val size = size.isNullOrEmpty()
                                if (!size) {
                                    text = "${process}%"
                                    setTextColor(resouce.getColor(R.color.black_))
                                } else {
                                    text = "0%"
                                }
                            }
                            //下載進度條
                            findViewById<ProgressBar>(R.id.updateProgressBar).apply {
                                progress = process
                            }
                            //更新下載 提示訊息
                            findViewById<TextView>(R.id.updateProgressTittle).apply {
                                text = tittleStr
                            }
                        }
                    }

                    notification?.setProcess(count.toInt())
                    // Only the value bytes actually read are written, so a short final read does
                    // not copy stale buffer contents.
                    outputDir.write(buffer, 0, value)
                }
                // Leaving because the dialog or activity closed sets no flag. finally then finds
                // neither success nor cancel and sends the failure popup.
                if (ctx.isDestroyed || this.isShowing == false) {
                    warnTipsMsg = "弹窗关闭"
                    break@loop
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            "存取檔案失敗$e".logd()
            warnTipsMsg = "存取档案失败"
        } finally {
            input?.close()
            outputDir?.close()
            when {
                errorSent -> Unit
                userCancel -> {
                    warnTipsMsg = "用户手动取消下载"
                    updateHandler.sendEmptyMessage(UPDATE_CANCEL)
                }
                isSuccessDownload -> {
                    // Whole seconds since the request started, e.g. 83,400 ms shows as 83.
                    val usedTime = (System.currentTimeMillis() - startDownloadTime) / 1000
                    this@VersionUpdateDialog.context.runOnUiThread {
                        Toast.makeText(ctx, "下载成功，總花費時間$usedTime" + "秒", Toast.LENGTH_SHORT).show()
                    }
                    updateHandler.sendEmptyMessage(UPDATE_DOWNLOAD_SUCCESS)
                }
                else -> {
                    warnTipsMsg = "下載失敗"
                    updateHandler.sendEmptyMessage(UPDATE_CANCEL)
                }
            }
        }
    }

    /**
     * Switches the dialog to the download-check panel and fades in one row. Each animation end
     * starts the next row: Wi-Fi, speed, signal (250 ms), storage, then the progress title, about
     * 2.25 s in total. The final step enables showProgressBar.
     */
    private fun setAnimation(view: View, duration: Long = 500) {
        this@VersionUpdateDialog.context.runOnUiThread {
            findViewById<ConstraintLayout>(R.id.mDownLoadCheckClass).apply {
                if (visibility != View.VISIBLE) {
                    visibility = View.VISIBLE
                }
            }
            findViewById<ConstraintLayout>(R.id.mUpdateWarnTipsClass).apply {
                if (visibility != View.GONE) {
                    visibility = View.GONE
                }
            }
            findViewById<ConstraintLayout>(R.id.mUpdateCheckClass).apply {
                if (visibility != View.GONE) {
                    visibility = View.GONE
                }
            }
        }
        // The shared animation gets a new duration and listener on every call; this is safe only
        // because the next call is made from onAnimationEnd of the previous one.
        showAnimation.apply {
            isFillEnabled = true
            this.duration = duration
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(p0: Animation?) {}

                override fun onAnimationEnd(p0: Animation?) {
                    // Views are matched by reference against fresh lookups. A view outside the
                    // chain posts the cancel popup.
                    when (view) {
                        (findViewById<TextView>(R.id.checkWifi)) -> setAnimation(findViewById<TextView>(R.id.checkInternetSpeed))
                        (findViewById<TextView>(R.id.checkInternetSpeed)) -> setAnimation(
                            findViewById<TextView>(R.id.checkInternetSignal),
                            250
                        )
                        (findViewById<TextView>(R.id.checkInternetSignal)) -> setAnimation(findViewById<TextView>(R.id.checkStorage))
                        (findViewById<TextView>(R.id.checkStorage)) -> setAnimation(findViewById<TextView>(R.id.updateProgressTittle))
                        (findViewById<TextView>(R.id.updateProgressTittle)) -> {
                            this@VersionUpdateDialog.showProgressBar = true
                            findViewById<TextView>(R.id.updateProgressTittle).clearAnimation()
                        }
                        else -> {
                            warnTipsMsg = "动画结束错误，即将关闭视窗"
                            updateHandler.sendEmptyMessage(UPDATE_CANCEL)
                        }
                    }
                    view.clearAnimation()
                }

                // Reveals the row's label together with its value as the fade starts. The
                // progress-title step also shows the progress bar, the cancel button and the
                // progress texts.
                override fun onAnimationStart(p0: Animation?) {
                    when (view) {
                        (findViewById<TextView>(R.id.checkWifi)) -> {
                            findViewById<TextView>(R.id.checkWifiTittle).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.checkWifi).visibility = View.VISIBLE
                        }
                        (findViewById<TextView>(R.id.checkInternetSpeed)) -> {
                            findViewById<TextView>(R.id.checkInternetSpeedTittle).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.checkInternetSpeed).visibility = View.VISIBLE
                        }
                        (findViewById<TextView>(R.id.checkInternetSignal)) -> findViewById<TextView>(R.id.checkInternetSignal).visibility =
                            View.VISIBLE
                        (findViewById<TextView>(R.id.checkStorage)) -> {
                            findViewById<TextView>(R.id.checkStorageTittle).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.checkStorage).visibility = View.VISIBLE
                        }
                        (findViewById<TextView>(R.id.updateProgressTittle)) -> {
                            findViewById<TextView>(R.id.updateProgressTittle).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.updateProgressTittle).text = "正在下载中"
                            findViewById<ProgressBar>(R.id.updateProgressBar).visibility = View.VISIBLE
                            findViewById<Button>(R.id.mCancelUpdateBtnView).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.updateInfo).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.updatePercent).visibility = View.VISIBLE
                        }
                        else -> {
                            warnTipsMsg = "动画显示错误，即将关闭视窗"
                            updateHandler.sendEmptyMessage(UPDATE_CANCEL)
                            return
                        }
                    }
                }
            })
        }
        view.startAnimation(showAnimation)
    }

    /**
     * Always runs checkThread first. Only when the host activity's simple class name equals the
     * splash name does it open the main or login screen, depending on login state. Other hosts
     * stay where they are, and errors are only logged.
     */
    fun goActivity(isDeleteFile: Boolean = true) {
        try {
            checkThread(isDeleteFile)
            when (ctx.javaClass.simpleName) {
                "SplashActivity" -> {
                    ctx.startActivity(
                        if (isLogined()) MainV2Activity::class.java else LoginActivity::class.java,
                        true
                    )
                }
            }
        } catch (e: Exception) {
            "導向頁面報錯$e".logd()
        }
    }

    /**
     * Times one request on the domestic line from the moment it starts. The consumer receives the
     * start time, and the extra block logs the elapsed ms.
     */
    private fun getChinaPing() {
        val startPingTime = System.currentTimeMillis()
        getChinaLinePing().ping()
            .customSubscribe(ctx, "", ChinaPingConsumer(startPingTime)) {
                val usedTime = System.currentTimeMillis() - startPingTime
                "中国大陆百度Ping值$usedTime".logd()
            }
    }

    /**
     * Same timing as getChinaPing, but on the overseas line.
     */
    private fun getOverSeaPing() {
        val startPingTime = System.currentTimeMillis()
        getOverSeaLinePing().ping()
            .customSubscribe(ctx, "", OverSeaPingConsumer(startPingTime)) {
                val usedTime = System.currentTimeMillis() - startPingTime
                "中国大陆外Ping值$usedTime".logd()
            }
    }

    private fun getApkUri(apkFile: File): Uri {
        try {
            val commend: Array<String> = arrayOf("chmod", "777", apkFile.toString())
            val builder = ProcessBuilder(*commend)
            builder.start()
        } catch (e: IOException) {
            // changing the file mode is best effort only
        }
        return Uri.fromFile(apkFile)
    }

    /**
     * Requires the APK to exist. It closes the dialog, stops the threads while keeping the file,
     * launches the installer as a new task and finishes the host activity. Without the file it
     * shows the missing-package popup.
     */
    fun installApk() {
        val sdPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val file = File(sdPath, "BioBridge3.apk")
        if (file.exists() && file.isFile) {
            dismiss()
            checkThread(false)
            val installIntent = Intent(Intent.ACTION_VIEW)
            var apkUri: Uri? = null
            when {
                Build.VERSION.SDK_INT > Build.VERSION_CODES.M -> {
                    apkUri = FileProvider.getUriForFile(context, context.packageName.toString(), file)
                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                else -> {
                    apkUri = getApkUri(file)
                }
            }
            installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive")
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(installIntent)
            ctx.finish()
        } else {

            warnTipsMsg = "找不到安装包，无法进行安装"
            updateHandler.sendEmptyMessage(UPDATE_CANCEL)
        }
    }

    /**
     * Switches the dialog's panels or opens a CustomDialog for the given code. Runs on the update
     * thread, so view changes are posted with runOnUiThread.
     */
    fun showUI(msg: Int) {
        when (msg) {
            UPDATE_INFO_CHECK -> {
                if (findViewById<ImageView>(R.id.mVersionLogoImageBgView).visibility != View.VISIBLE ||
                    findViewById<ImageView>(R.id.mVersionLogoImageView).visibility != View.VISIBLE
                ) {
                    this@VersionUpdateDialog.context.runOnUiThread {
                        findViewById<ImageView>(R.id.mVersionLogoImageBgView).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.mVersionLogoImageView).visibility = View.VISIBLE
                    }
                }
                if (versionData == null) {
                    warnTipsMsg = "更新内容文字异常，无法识别"
                    updateHandler.sendEmptyMessage(UPDATE_CANCEL)
                    return
                }
                // A null content becomes the text "null", which has no semicolon and so ends in
                // the error popup.
                val content = versionData?.content.toString()
                if (!content.contains(";")) {
                    warnTipsMsg = "更新内容错误，无法识别"
                    updateHandler.sendEmptyMessage(UPDATE_CANCEL)
                    return
                }
                // text before ";" is the title, the rest (without its last character) the tips
                val titleWord = content.indexOf(";")
                val contentString = StringBuffer()
                for (i in 0 until titleWord) {
                    contentString.append(content[i])
                }
                val contentString2 = StringBuffer()
                for (i in (titleWord + 1) until content.lastIndex)
                    contentString2.append(content[i])
                this@VersionUpdateDialog.context.runOnUiThread {
                    findViewById<TextView>(R.id.mVersionTitleView).apply { text = contentString.toString() }
                    findViewById<TextView>(R.id.mVersionTipsView).apply { text = contentString2.toString() }
                }
                val laterUpdateView = findViewById<Button>(R.id.mLateUpdateView)
                laterUpdateView.apply {
                    onClick {
                        // Each press of the later button increments the stored refusal count
                        // before closing.
                        DataBase.updateRefuse += 1
                        updateHandler.sendEmptyMessage(UPDATE_REFUSE)
                    }
                }
                // When a verified APK already exists, the main button installs it directly instead
                // of downloading again.
                val isDownload = checkFileMD5()
                findViewById<Button>(R.id.mUpdateView).apply {
                    this@VersionUpdateDialog.context.runOnUiThread {
                        this@apply.text = when (isDownload) {
                            true -> "立即安装"
                            false -> "立即更新"
                        }
                    }
                    onClick {
                        when (isDownload) {
                            true -> installApk()
                            else -> downloadAPK()
                        }
                    }
                }
                this@VersionUpdateDialog.context.runOnUiThread {
                    findViewById<ConstraintLayout>(R.id.mUpdateCheckClass).apply {
                        visibility = View.VISIBLE
                    }
                    findViewById<ConstraintLayout>(R.id.mDownLoadCheckClass).apply {
                        visibility = View.GONE
                    }
                    findViewById<ConstraintLayout>(R.id.mUpdateWarnTipsClass).apply {
                        visibility = View.GONE
                    }
                }
            }
            // The download button sends UPDATE_DOWNLOAD, which reaches the cached-response path of
            // downloadAPK because onResponse has already stored the response. The cancel button
            // refuses the update.
            UPDATE_DOWNLOAD_DOUBLE_CHECK -> {
                this@VersionUpdateDialog.context.runOnUiThread {
                    CustomDialog(ctx) {
                        setTitleText {
                            text = when {
                                size.isNullOrEmpty().not() -> {
                                    "安裝包(${size})"
                                }
                                else -> "安裝包"
                            }
                        }
                        setSimpleText {
                            text = "目前尚無下載伺服器(WiFi-Net)"
                        }
                        setContentText {
                            text = "您目前處於非WiFi連線時，建議您在無線網路時再行下載\n" +
                                    "⚠下載過程中請勿關閉視窗，並保持網路連線，否則下載進度會遺失，須重新下載\n" +
                                    "⚠下載時間視当下網路状况而定\n" +
                                    "⚠中途勿離開當前頁面👇是否要繼續下載？"
                        }
                        setOKText {
                            text = "下載"
                        }
                        setCancelText {
                            text = "取消"
                            onClick {
                                updateHandler.sendEmptyMessage(UPDATE_REFUSE)
                                cancel()
                            }
                        }
                        // The dismiss callback also sends UPDATE_DOWNLOAD.
                        setOnFaceDismiss {
                            updateHandler.sendEmptyMessage(UPDATE_DOWNLOAD)
                        }
                        throttleClick {
                            updateHandler.sendEmptyMessage(UPDATE_DOWNLOAD)
                            cancel()
                        }
                    }.show()
                    "主線程内".logd()
                }
            }
            /** 錯誤訊息統一彈窗顯示  */
            UPDATE_CANCEL -> {
                this@VersionUpdateDialog.context.runOnUiThread {
                    CustomDialog(ctx) {
                        setTitleText {
                            text = "錯誤警示"
                        }
                        setSimpleText {
                            text = warnTipsMsg
                        }
                        setOKText {
                            text = "確定"
                            throttleClick {
                                cancel()
                            }
                        }
                        setOnBackKey {
                            false
                        }
                        setOnFaceDismiss {
                            goActivity()
                        }
                    }.show()
                }
            }
            UPDATE_NO_CONNECT -> {
                this@VersionUpdateDialog.context.runOnUiThread {
                    CustomDialog(ctx) {
                        setTitleText {
                            text = "無網路提醒"
                        }
                        setSimpleText {
                            text = warnTipsMsg
                        }
                        setCancelText {
                            text = "再次判斷"
                            // Inside apply, isShowing and show() refer to the new progress dialog.
                            // Unless the activity is gone, UPDATE_INFO_CHECK is sent after 2 s and
                            // its handler dismisses that progress dialog; the network is not
                            // re-checked.
                            throttleClick {
                                waitingDialog = ProgressDialog.show(ctx, "", "正在重新連接網地...", false, false).apply {
                                    setCancelable(false)
                                    setCanceledOnTouchOutside(false)
                                    val msg = Message().apply {
                                        what = UPDATE_INFO_CHECK
                                    }
                                    if (ctx.isRestricted || this@VersionUpdateDialog.context.isRestricted ||
                                        (ctx.isDestroyed || ctx.isFinishing)
                                    ) {
                                        return@apply
                                    } else {
                                        when {
                                            isShowing -> updateHandler.sendMessageDelayed(msg, 2000)
                                            else -> {
                                                show()
                                                updateHandler.sendMessageDelayed(msg, 2000)
                                            }
                                        }
                                    }
                                }
                                cancel()
                            }
                        }
                        setOKText {
                            text = "離開"
                            onClick {
                                cancel()
                            }
                        }
                        setOnFaceDismiss {
                            dismiss()
                        }
                        setOnBackKey {
                            false
                        }
                    }.show()
                }
            }
            else -> {
                warnTipsMsg = "未知错误原因，请联系客服"
                updateHandler.sendEmptyMessage(UPDATE_CANCEL)
            }
        }
    }

}
