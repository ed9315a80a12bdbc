/*
 * Provides app-wide helpers as top-level and extension functions: network timing, version checks,
 * APK installation, file and image handling, navigation, dialogs and logging. ping and
 * checkAppVersion send requests through newApiService and pass the replies to BaseConsumer
 * objects. Each returned disposable is registered with the calling activity. checkAppVersion,
 * checkFileMD5 and goVersionUpdateDialog share state in DataBase (haveNewVersion, appVersionData,
 * isUpdateVersionDialogShowing, userCheck). checkFileMD5 and installApk work on one fixed APK name
 * in the public Downloads folder. Image downloads and network image fallbacks build their
 * addresses from FileConstants.PACKAGE_FOLDER_URL, which checkAppVersion fills when it is still
 * empty.
 */
package com.caltetix.biobridge

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.util.Base64
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView

import com.baidu.idl.face.platform.ui.FaceLivenessActivity
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils
import com.caltetix.biobridge.base.BaseApplication
import com.caltetix.biobridge.base.BiobridgeSystem
import com.caltetix.biobridge.ble.TextReportActivity
import com.caltetix.biobridge.fan.BaseActivity
import com.caltetix.biobridge.fan.BleConnectionDescActivity
import com.caltetix.biobridge.fan.HealthDataTermAnalysisActivity
import com.caltetix.biobridge.fan.HealthDataV2Activity
import com.caltetix.biobridge.fan.HealthDataV2ItemData
import com.caltetix.biobridge.fan.LoginActivity
import com.caltetix.biobridge.fan.MainV2Activity
import com.caltetix.biobridge.fan.WebActivity
import com.caltetix.biobridge.fan.analysis.DataBase
import com.caltetix.biobridge.fan.analysis.MD5Util
import com.caltetix.biobridge.fan.analysis.UserSystemCenter
import com.caltetix.biobridge.fan.customview.CustomProgressDialog
import com.caltetix.biobridge.fan.datas.AppVersionData
import com.caltetix.biobridge.fan.datas.ResponseData
import com.caltetix.biobridge.fan.dialog.VersionUpdateDialog
import com.caltetix.biobridge.fan.rx.BaseConsumer
import com.caltetix.biobridge.fan.shared.getBLEInfoData
import com.caltetix.biobridge.fan.shared.isLogined
import com.caltetix.biobridge.fan.shared.getUserinfo
import com.caltetix.biobridge.newsdk.LineData
import com.caltetix.biobridge.utils.FileUtil
import com.caltetix.biobridge.views.BadNetworkToast

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import com.github.promeg.pinyinhelper.Pinyin
import com.github.promeg.tinypinyin.lexicons.android.cncity.CnCityDict

import fan.zhang.system.func.setRoundBitmapByGlide
import fan.zhang.system.func.startActivity
import fan.zhang.utils.logW
import fan.zhang.utils.logd

import org.jetbrains.anko.coroutines.experimental.bg

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.util.concurrent.atomic.AtomicInteger

import org.json.JSONException
import org.json.JSONObject

/** 将回调转为挂起函数 */
suspend fun <T> awaitCallback(block: (Callback<T>) -> Unit): T = suspendCancellableCoroutine {
    // The callback object resumes the suspended caller with onComplete's result, or throws the
    // exception passed to onException at the suspension point. block must eventually call one of
    // them for the caller to continue.
    block(object : Callback<T> {
        override fun onComplete(result: T) = it.resume(result)
        override fun onException(throwable: Exception?) {
            if (throwable != null) {
                it.resumeWithException(throwable)
            }
        }
    })
}

/**
 * Times a ping request and stores the time on the domestic or overseas entry of DataBase.lineData.
 * A bad-network toast is shown when the time exceeds the server's threshold in data.millisecond.
 * The subscription is added to the activity's disposables only for BaseActivity or
 * CVFaceRecognizeActivity; other activity types leave it unregistered.
 */
@Synchronized
fun Activity.ping() {

    // Taken before the request is built, so the measured time covers request setup, sending and
    // waiting for the reply.
    val startTimeMills = System.currentTimeMillis()

    var tipsShowed = false
    // Seeds the two entries the success handler indexes: position 0 is the domestic line and
    // position 1 the overseas line, both with speed -1 until measured.
    if (DataBase.lineData.isEmpty()) {
        val lineData1 = LineData("国内线", -1)
        val lineData2 = LineData("海外线", -1)
        DataBase.lineData.add(lineData1)
        DataBase.lineData.add(lineData2)
    }
    val newApiService = newApiService()
    val observable = newApiService.ping()

    val baseConsumer = object : BaseConsumer<ResponseData<PingData>>() {
        override fun onError(code: Int, msg: String) {
        }

        override fun onSuccess(
            responseData: ResponseData<PingData>,
            success: Boolean
        ) {

            val data = responseData.data
            if (data != null) {

                // Example: a request sent at 1000 ms and answered at 1350 ms gives needTime 350.
                val endTimeMills = System.currentTimeMillis()
                val needTime = endTimeMills - startTimeMills

                val checkUserSoftWareInfoData =
                    UserSystemCenter().checkUserSystemInfoData()
                val userSystemInfoData =
                    UserSystemCenter().getUserSystemData()

                // The speed is written only when user system data exists and passes its check;
                // overSeaLineOpenCondition picks index 1, otherwise index 0.
                if (userSystemInfoData != null && checkUserSoftWareInfoData) {
                    val lineData: LineData = if (userSystemInfoData.overSeaLineOpenCondition) {
                        DataBase.lineData[1]
                    } else {
                        DataBase.lineData[0]
                    }
                    lineData.lineSpeed = needTime.toInt()
                }

                val millisecond = data.millisecond

                // With needTime 350 and a threshold of 300 the tips text is shown; tipsShowed
                // limits the toast to once per ping call.
                if (needTime > millisecond) {
                    if (!tipsShowed) {
                        tipsShowed = true
                        BadNetworkToast.show(data.tips)
                    }
                }
            }
        }
    }

    // A failure is only logged and the user sees nothing, unlike the alerts in checkAppVersion.
    val disposable = observable.customSubscribe(this, "", baseConsumer, {
        "獲得ping方法失敗".logd()
    })

    when (this) {
        is BaseActivity -> {
            this.addDisposable(disposable)
        }
        is CVFaceRecognizeActivity -> {
            addDisposable(disposable)
        }
    }
}


/**
 * Fetches version data from BiobridgeSystem.getNowUrl(). The result either opens the update
 * dialog, moves on from the splash screen, or shows an up-to-date notice. Every error path shows a
 * one-button alert whose button finishes the activity.
 */
fun checkAppVersion(activity: Activity) {
    val newApiService = newApiService(baseUrl = BiobridgeSystem.getNowUrl())
    val baseConsumer = object : BaseConsumer<ResponseData<AppVersionData>>() {
        override fun onError(code: Int, msg: String) {
            activity.showErrorAlert(msg) {
                activity.finish()
            }
        }

        override fun onSuccess(
            responseData: ResponseData<AppVersionData>,
            success: Boolean
        ) {
            if (success) {
                val data = responseData.data
                if (data == null || data.versionName == null) {
                    activity.showErrorAlert("版本号数值无法辨识，请联系客服") {
                        activity.finish()
                    }
                    return
                }

                // These URLs are written only while they are still empty strings, so the first
                // successful response keeps them for later downloads.
                if (FileConstants.PACKAGE_URL == "") {
                    FileConstants.PACKAGE_URL = data.packageUrl.toString()
                }
                if (FileConstants.PACKAGE_FOLDER_URL == "") {
                    FileConstants.PACKAGE_FOLDER_URL = data.packageFolderUrl.toString()
                }

                // nowVersionCode holds the server's versionName and serviceVersionCode the app's
                // own "0.73". A parse failure leaves hasValue false and leads to the
                // abnormal-value alert below.
                var hasValue = false
                var nowVersionCode = -1.0f
                var serviceVersionCode = -1.0f
                try {
                    nowVersionCode = data.versionName!!.toFloat()
                    serviceVersionCode = "0.73".toFloat()
                    hasValue = true
                } catch (e: java.lang.NumberFormatException) {
                    e.logd()
                }

                if (hasValue && nowVersionCode != -1f && serviceVersionCode != -1f) {

                    // 如果当前版本小于服务器版本，表示有新版本
                    if (serviceVersionCode < nowVersionCode) {
                        DataBase.haveNewVersion = true
                        DataBase.appVersionData = data
                        goVersionUpdateDialog(activity)
                    } else if (serviceVersionCode >= nowVersionCode) {
                        DataBase.appVersionData = data
                        DataBase.haveNewVersion = false
                        // The splash screen is matched by simple class name. It forwards to
                        // MainV2Activity when logged in, otherwise to LoginActivity, and finishes
                        // the splash.
                        if (activity.javaClass.simpleName == "SplashActivity") {
                            val toPage =
                                if (isLogined()) MainV2Activity::class.java else LoginActivity::class.java
                            activity.startActivity(toPage, true)
                        } else {

                            // userCheck marks a check the user asked for and is cleared after one
                            // "latest version" alert, so other checks finish silently.
                            if (!DataBase.userCheck) {
                                return
                            }
                            DataBase.userCheck = false
                            activity.showErrorAlert("目前为最新版本！")
                        }
                    }

                } else {
                    activity.showErrorAlert("版本号数值异常，请联系客服") {
                        activity.finish()
                    }
                }
            } else {
                activity.showErrorAlert("版本信息异常，请联系客服") {
                    activity.finish()
                }
            }
        }

    }

    // Registered for disposal only when the activity is one of the two types handled below.
    val disposable = newApiService.getAppVersion()
        .customSubscribe(activity, "", baseConsumer)
    when (activity) {
        is BaseActivity -> {
            activity.addDisposable(disposable)
        }
        is CVFaceRecognizeActivity -> {
            activity.addDisposable(disposable)
        }
    }
}

/** 判断对应安装包是否存在 */
fun checkFileMD5(activity: Activity, appVersionData: AppVersionData) {

    // Without storage permission the check is wrapped in forceCheckAction and runs only after the
    // user grants it; with permission the same check runs at once. A file whose MD5 equals
    // appVersionData.title is installed directly. A missing file or a mismatch opens the update
    // dialog, unless DataBase.isUpdateVersionDialogShowing says one is already open.
    if (!PermissionUtils.isGranted(PermissionConstants.STORAGE)) {

        val forceCheckAction = forceCheckAction@{

            val targetFile = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "BioBridge3.apk"
            )
            // Same steps as the already-granted branch below; a change to one branch has to be
            // mirrored in the other.
            if (targetFile.isFile && targetFile.exists()) {
                // 判断MD5
                val md5 = appVersionData.title
                val fileMd5 = MD5Util.getFileMD5(targetFile)
                if (md5 == fileMd5) {
                    // 文件存在，且md5能对上，直接安装安装包
                    installApk(activity)
                } else {
                    if (DataBase.isUpdateVersionDialogShowing) {
                        return@forceCheckAction
                    }
                    goVersionUpdateDialog(activity)
                }
            } else {
                if (DataBase.isUpdateVersionDialogShowing) {
                    return@forceCheckAction
                }
                goVersionUpdateDialog(activity)
            }
        }

        PermissionUtils.permission(PermissionConstants.STORAGE).callback(object : PermissionUtils.SimpleCallback {
            override fun onGranted() {
                forceCheckAction()
            }

            override fun onDenied() {
                // Denial ends the flow with an alert; no dialog or install follows.
                activity.showErrorAlert("权限不足，请开启权限")
            }
        }).request()
    } else {
        val targetFile = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            "BioBridge3.apk"
        )
        if (targetFile.isFile && targetFile.exists()) {
            // 判断MD5
            val md5 = appVersionData.title
            val fileMd5 = MD5Util.getFileMD5(targetFile)
            if (md5 == fileMd5) {
                // 文件存在，且md5能对上，直接安装安装包
                installApk(activity)
            } else {
                if (DataBase.isUpdateVersionDialogShowing) {
                    return
                }
                goVersionUpdateDialog(activity)
            }
        } else {

            if (DataBase.isUpdateVersionDialogShowing) {
                return
            }
            goVersionUpdateDialog(activity)
        }
    }
}

private fun goVersionUpdateDialog(activity: Activity) {
    // Set before the dialog is built so checkFileMD5 won't open a second one; nothing in this
    // function clears it.
    DataBase.isUpdateVersionDialogShowing = true
    val dialog = VersionUpdateDialog(activity)
    if (!activity.isDestroyed) {
        dialog.show()
    }
}

/**
 * 创建Bitmap
 */
fun String.createBitmap(): Bitmap {
    // The text must hold only Base64 data of an encoded image format that BitmapFactory can read,
    // such as PNG or JPEG.
    val decode = Base64.decode(this, Base64.DEFAULT)
    return BitmapFactory.decodeByteArray(decode, 0, decode.size)
}

/** bitmap转base64字符串 */
fun Bitmap.toBase64Str(): String {

    // Compresses to PNG in memory, so the quality value 100 has no effect and the result is
    // lossless. The receiver is recycled afterwards, so callers must not draw or reuse that
    // Bitmap. Base64.DEFAULT inserts line breaks in the output. The logged size uses integer
    // division, so 2047 bytes logs as 1 kb.
    val compressFile =
        ByteArrayOutputStream(this.byteCount)
    this.compress(Bitmap.CompressFormat.PNG, 100, compressFile)
    val toByteArray: ByteArray = compressFile.toByteArray()
    compressFile.close()
    this.recycle()
    zhangi("图像大小：${toByteArray.size / 1024} kb")
    return String(Base64.encode(toByteArray, Base64.DEFAULT))
}

/** 根据文件路径获取Bitmap */
fun getBitmapByFile(filePath: String): Bitmap? {
    zhangd("获取$filePath")
    // Returns null when the file is missing or not a decodable image; setImageByServiceFile uses
    // that null to fall back to the network.
    return BitmapFactory.decodeFile(filePath)
}


fun getBodyData(): String? {
    // Reads the same fixed file name that saveBodyData writes, through the application context.
    return FileUtil.INSTANCE.readFile(BaseApplication.context, "bodyData.bbao")
}

/** 存储数据 */
fun saveBodyData(bodyData: String?) {
    // A null argument leaves the previously saved data untouched.
    if (bodyData == null) {
        return
    }
    FileUtil.INSTANCE.saveFile(
        BaseApplication.context,
        "bodyData.bbao",
        bodyData
    )
}


/** 获取设备信息 */
fun getDeviceInfo(): String {
    // Builds a flat JSON object of build properties plus the app version "0.73", the same value
    // checkAppVersion compares against.
    val json = JSONObject()
    try {
        json.put("brand", Build.BRAND)
        json.put("ABI", Build.CPU_ABI)
        json.put("CPU", Build.HARDWARE)
        json.put("display", Build.DISPLAY)
        json.put("manufacturer", Build.MANUFACTURER)
        json.put("model", Build.MODEL)
        json.put("appVersion", "0.73")
        json.put("androidVersion", Build.VERSION.SDK_INT)
    } catch (e: JSONException) {
        e.printStackTrace()
    }

    val deviceInfo = json.toString()
    return deviceInfo
}

/** 打印异常 */
fun postException(throwable: Throwable) {
    throwable.logd()
}

/**
 * Logs the message twice: through zhange, which shortens long text, and in full through logd.
 */
fun postException(msg: String) {
    zhange(msg)
    msg.logd()
}

/** 获取补丁版本号 */
fun getPatchVersionStr(): String {
    return ""
}

fun Activity.downLoadFiles(fileList: List<String>, onComplete: () -> Unit) {
    // Runs on a background thread through anko's bg. onComplete is posted to the UI thread once,
    // after every file has reported back, whether it succeeded, failed or was already on disk. An
    // empty list completes straight away.
    bg {
        if (fileList.isEmpty()) {
            runOnUiThread { onComplete() }
        } else {
            // An atomic counter lets completions decrement without lost updates. Example: three
            // files count 3, 2, 1, 0, and only the call that reaches 0 posts onComplete.
            val remaining = AtomicInteger(fileList.size)
            fileList.forEach { fileName ->
                downLoadPicture(fileName) {
                    if (remaining.decrementAndGet() == 0) {
                        runOnUiThread { onComplete() }
                    }
                }
            }
        }
    }
}

fun Context.downLoadPicture(
    fileName: String,
    onSuccess: () -> Unit = {},
    onFailed: (e: Exception?) -> Unit = {},
    onComplete: (success: Boolean) -> Unit
) {
    // Files are kept by name under FileConstants.ORGAN_FILE_DIRECTOR. A file already there counts
    // as success, with no download and no content check.
    val saveFileDirPath = File(FileConstants.ORGAN_FILE_DIRECTOR)
    if (!saveFileDirPath.exists()) {
        saveFileDirPath.mkdirs()
    }
    val saveFile = File(saveFileDirPath, fileName)

    zhangd("处理$fileName")

    if (saveFile.exists()) {
        onSuccess.invoke()
        onComplete.invoke(true)
    } else {

        // downloadOnly fetches the URL into Glide's disk cache as a File; the listener has to be
        // attached before preload() starts the request.
        val with = Glide.with(this)
        val downloadOnly = with.downloadOnly()

        "下载：${FileConstants.PACKAGE_FOLDER_URL}$fileName".logd()
        zhangi("下载：${FileConstants.PACKAGE_FOLDER_URL}$fileName")
        downloadOnly.load("${FileConstants.PACKAGE_FOLDER_URL}$fileName")
        downloadOnly.listener(object : RequestListener<File> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<File>?,
                isFirstResource: Boolean
            ): Boolean {

                zhangi("下载失败：${e?.message}")

                onFailed.invoke(e)
                onComplete.invoke(false)
                // Returning false leaves Glide's own failure handling in place after the callbacks
                // run.
                return false
            }

            override fun onResourceReady(
                resource: File?,
                model: Any?,
                target: Target<File>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {

                zhangi("下载完毕：${resource?.path}")

                if (resource != null) {
                    // copyFile returns null on success and then deletes Glide's downloaded file,
                    // so the result is moved into saveFile. Each outcome calls onSuccess or
                    // onFailed first, then onComplete with the matching flag.
                    val copyResult = copyFile(resource, saveFile)
                    if (copyResult == null) {
                        // 成功!
                        onSuccess.invoke()
                        onComplete.invoke(true)
                    } else {
                        // 失败
                        onFailed.invoke(copyResult)
                        onComplete.invoke(false)
                    }
                } else {
                    onFailed.invoke(FileNotFoundException("未找到下载文件"))
                    onComplete.invoke(false)
                }
                return false
            }
        })
        downloadOnly.preload()
    }
}

/** 是否已经录入头像 */
fun faceInfoRegistered(): Boolean {
    // A missing BLE info record counts as not registered.
    return getBLEInfoData()?.fi ?: false
}


/** 生成一个包信息，包含：nfc tag、名字、生日、性别 */
fun genBundleId(nfcTag: String): String {
    // Returns an empty string when either stored record is missing. Otherwise the fields are
    // joined with "#&", and sex 1 becomes "male" while any other value becomes "female". Example:
    // tag "T1", user name "U", birthday value "B" and sex 2 give "T1#&U#&B#&female".
    val bleInfoData = getBLEInfoData()
    val userInfoData = getUserinfo()
    if (bleInfoData == null || userInfoData == null) {
        return ""
    }
    return "$nfcTag#&${bleInfoData.userName}#&${userInfoData.birthday}#&${if (userInfoData.sex == 1) "male" else "female"}"
}

/** 高位触发，取正 */
fun Byte.toUInt(): Int {
    // Maps a signed byte onto 0..255: -1 becomes 255 and -128 becomes 128, while 0..127 stay
    // unchanged.
    val b = this.toInt()
    if (b < 0) {
        return b + 256
    }
    return b
}

/** bool 转 int */
val Boolean.int: Int
    get() = if (this) 1 else 0

/**
 * Backs the operators below; for example true + 2 gives 3 and false - 1 gives -1.
 */
fun Boolean.toInt() = if (this) 1 else 0

operator fun Boolean.plus(other: Int): Int {
    return this.toInt() + other
}

operator fun Boolean.minus(other: Int): Int {
    return this.toInt() - other
}

fun String?.isNullOrEmpty(): Boolean {
    // A null receiver becomes the text "null" through toString. So null, the literal string "null"
    // and "" all count as empty.
    return this.toString() == "null" || TextUtils.isEmpty(this.toString())
}

/** 编辑框是否为空*/
fun EditText.isEmpty(): Boolean {
    val text = this.text.toString()
    // Whitespace-only input such as "   " counts as empty.
    return text.trim().isEmpty()
}

fun String?.isEmpty(): Boolean {
    // The receiver is turned into text first, so a null receiver is checked as the four-letter
    // string "null".
    return this.toString().isNullOrEmpty()
}

fun String?.isNotEmpty(): Boolean {
    return !isEmpty()
}

fun ImageView.setImageGif(resId: Int) {
    // Glide plays animated GIF resources, which setImageResource would show as a still frame.
    Glide.with(this.context).load(resId).into(this)
}

fun Context.getBitmapByName(name: String): Bitmap? {
    // getIdentifier returns 0 when the app package has no drawable of that name; that case becomes
    // null here.
    val identify =
        this.resources.getIdentifier(name, "drawable", this.applicationInfo.packageName)
    if (identify == 0) {
        return null
    }
    val decodeResource =
        BitmapFactory.decodeResource(this.resources, identify)
    return decodeResource
}

fun ImageView.setImageByServiceFile(
    fileName: String,
    roundByDp: Float = 0.0f
): Bitmap? {
    // The local copy is tried first; Glide loads from PACKAGE_FOLDER_URL into the view only when
    // that copy can't be decoded. A null return therefore means the network fallback ran and the
    // image may still be loading. roundByDp 0 shows the bitmap as is; any other value rounds it
    // through setRoundBitmapByGlide.
    val targetFilePath = "${FileConstants.ORGAN_FILE_DIRECTOR}${File.separator}$fileName"

    val bitmap = getBitmapByFile(targetFilePath)

    if (bitmap != null) {
        if (roundByDp == 0.0f) {
            setImageBitmap(bitmap)
        } else {
            setRoundBitmapByGlide(bitmap, roundByDp)
        }
    }

    if (bitmap == null) {
        "从网络加载:${FileConstants.PACKAGE_FOLDER_URL}$fileName".logW()
        Glide.with(this).load("${FileConstants.PACKAGE_FOLDER_URL}$fileName").into(this)
    }

    return bitmap
}

fun Activity.startActivityForResult(clz: Class<out Activity>, requestCode: Int) {
    this.startActivityForResult(Intent(this, clz), requestCode)
}

/** 跳转至webview界面 */
fun BaseActivity.startWebActivity(
    url: String,
    defaultTitle: String?,
    withHeaderToken: Boolean
) {
    // WebActivity reads these three extras by key; the title may be null.
    val intent = Intent(this, WebActivity::class.java)
    intent.putExtra("url", url)
    intent.putExtra("title", defaultTitle)
    intent.putExtra("withHeaderToken", withHeaderToken)
    startActivity(intent)
}

/** 前往主界面 */
fun BaseActivity.startMainActivity(finishSelf: Boolean = false) {
    this.startActivity(MainV2Activity::class.java, finishSelf)
}

fun BaseActivity.startLivenessActivity(finishCurrent: Boolean = false) {
    // Stored before the permission request, so it is set even if permission is then denied.
    LivenessStatus.fromPage = this.javaClass
    PermissionUtils.permission(PermissionConstants.CAMERA, PermissionConstants.STORAGE)
        .callback(object : PermissionUtils.SimpleCallback {
            override fun onDenied() {
                this@startLivenessActivity.showErrorAlert("权限不足，无法录入信息")
            }

            override fun onGranted() {
                startActivity(
                    Intent(
                        this@startLivenessActivity,
                        FaceLivenessActivity::class.java
                    )
                )

                // The current screen finishes only after permission is granted and the liveness
                // screen has started.
                if (finishCurrent) {
                    this@startLivenessActivity.finish()
                }
            }
        }).request()
}

/** 比对 */
fun BaseActivity.startFaceComparisonActivity(finishCurrent: Boolean = false) {

    // Needs both camera and storage permission; on denial only an alert is shown.
    PermissionUtils.permission(PermissionConstants.CAMERA, PermissionConstants.STORAGE)
        .callback(object : PermissionUtils.SimpleCallback {
            override fun onDenied() {
                this@startFaceComparisonActivity.showErrorAlert("权限不足，无法录入信息")
            }

            override fun onGranted() {
                this@startFaceComparisonActivity.startActivity(
                    Intent(
                        this@startFaceComparisonActivity,
                        CVFaceRecognizeActivity::class.java
                    )
                )
            }
        }).request()
}

/** 跳转至蓝牙连接页面 */
fun BaseActivity.startBleDescActivity() {

    startActivity(BleConnectionDescActivity::class.java)
}

/** 前往我的数据页面 */
fun BaseActivity.startHealthDataV2Activity() {
    this.startActivity(HealthDataV2Activity::class.java)
}

/** 前往数据分析页面 */
fun BaseActivity.startHealthDataTermAnalysisActivity(data: HealthDataV2ItemData) {
    val intent = Intent(this, HealthDataTermAnalysisActivity::class.java)
    // putExtra accepts HealthDataV2ItemData only as a Parcelable or Serializable.
    intent.putExtra("data", data)
    this.startActivity(intent)
}

fun Context.loadAnim(id: Int): Animation {
    return AnimationUtils.loadAnimation(this, id)
}


/**
 * The dialog can't be dismissed by touch or the back key, so the caller must keep the returned
 * instance and dismiss it. If the activity is already destroyed, it is returned without being
 * shown.
 */
fun Activity.showProgressDialog(msg: String = "加载中"): CustomProgressDialog {
    val progressDialog = CustomProgressDialog(this, msg)
    progressDialog.setCanceledOnTouchOutside(false)
    progressDialog.setCancelable(false)
    if (!this.isDestroyed) {
        progressDialog.show()
    }
    return progressDialog
}

fun Activity.showCustomAlert(
    msg: String, positiveText: String = "确定", negativeText: String = "取消", positiveClick: () -> Unit = {},
    negtiveClick: () -> Unit
): AlertDialog {
    // The positive button always exists. The negative button is added only when negativeText is
    // non-empty, which is how showErrorAlert gets a single button. Both buttons run their callback
    // before dismissing.
    val builder = AlertDialog.Builder(this)
        .setMessage(msg)
        .setPositiveButton(positiveText) { dialog, which ->
            positiveClick.invoke()
            dialog.dismiss()
        }
    if (negativeText.isNotEmpty()) {
        builder.setNegativeButton(negativeText) { dialog, which ->
            negtiveClick.invoke()
            dialog.dismiss()
        }
    }
    val create = builder.create()
    // Not cancelable, so the dialog closes only through its buttons.
    create.setCancelable(false)
    create.setCanceledOnTouchOutside(false)
    if (!this.isDestroyed) {
        create.show()
    }
    // After showing, the window width is set to the full display width. The dialog is returned
    // even when a destroyed activity skipped show().
    val localWindowManager = this.windowManager
    val mDisplay = localWindowManager.defaultDisplay
    val lp = create.window?.attributes
    if (lp != null) {
        lp.width = mDisplay.width
        create.window?.attributes = lp
    }
    return create
}

fun Activity.showErrorAlert(
    msg: String, positiveText: String = "确定", positiveClick: () -> Unit = {}
): AlertDialog {
    // Passes an empty negative text so no cancel button appears; the empty lambda fills the
    // negative callback that won't be used.
    return showCustomAlert(msg, positiveText, "", positiveClick) {}
}


/** 跳转文本报告界面 */
fun Activity.startTextReportActivity(report: String) {
    val intent = Intent(this, TextReportActivity::class.java)
    intent.putExtra("data", report)
    this.startActivity(intent)
}

/**
 * FLAG_ACTIVITY_NEW_TASK lets this run from a non-Activity Context such as the application.
 * finishSelf takes effect only when the receiver is an Activity.
 */
fun Context.startActivity(clz: Class<out Activity>, finishSelf: Boolean = false) {
    val intent = Intent(this, clz)
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    startActivity(intent)
    if (finishSelf && this is Activity) this.finish()
}

private fun installApk(activity: Activity) {
    // Reads the same fixed APK name in public Downloads that checkFileMD5 checks.
    val downloadsDir =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
    val file1 =
        File(
            downloadsDir,
            "BioBridge3.apk"
        )
    if (!file1.exists() || !file1.isFile) {
        activity.showErrorAlert(
            msg = "找不到安装包，无法进行安装",
            positiveClick = {}
        )
        return
    }
    val i = Intent(Intent.ACTION_VIEW)
    var uri: Uri? = null
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
        uri = FileProvider.getUriForFile(
            activity,
            "${activity.packageName}",
            file1
        )
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    } else {
        uri = getApkUri(file1)
    }
    i.setDataAndType(uri, "application/vnd.android.package-archive")
    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // The current activity finishes once the installer intent has been sent.
    activity.startActivity(i)
    activity.finish()
}

private fun getApkUri(apkFile: File): Uri {
    // Starts chmod 644 so the installer can read the file. The process isn't waited for and an
    // IOException is ignored, so the file Uri is returned either way.
    try {
        //修改apk权限为所有用户可读
        val command = arrayOf("chmod", "644", apkFile.toString())
        val processBuilder = ProcessBuilder(*command)
        processBuilder.start()
    } catch (e: IOException) {
        // 修改权限失败时仍返回文件Uri
    }
    val uriForFile = Uri.fromFile(apkFile)
    return uriForFile
}


/** copy文件 */
fun copyFile(source: File, target: File): Exception? {
    // Returns null on success, otherwise the exception that stopped the copy. The source is
    // deleted only after every byte has been written.
    var inputStream: FileInputStream? = null
    var outputStream: FileOutputStream? = null
    try {
        inputStream = FileInputStream(source)
        outputStream = FileOutputStream(target)
        val buffer = ByteArray(1024)
        var nRead = inputStream.read(buffer)
        // read returns -1 at end of stream, which ends the loop; a 2500-byte file takes reads of
        // 1024, 1024 and 452 bytes.
        while (nRead > 0) {
            outputStream.write(buffer, 0, nRead)
            nRead = inputStream.read(buffer)
        }
        source.delete()
    } catch (e: Exception) {
        e.printStackTrace()
        return e
    } finally {
        // A failure while closing is also returned, so a copy that wrote all its data but failed
        // to close still reports failure.
        try {
            inputStream?.close()
            outputStream?.close()
        } catch (e1: IOException) {
            e1.printStackTrace()
            return e1
        }
    }
    return null
}

/** 从asset获取字符 */
@Throws(IOException::class)
fun Context.getAssetsString(fileName: String): String {
    // readLine drops line endings, so lines are joined with no separator: an asset with "a" and
    // "b" on two lines yields "ab". A missing asset throws IOException.
    val inputReader =
        InputStreamReader(resources.assets.open(fileName), "UTF-8")
    val bufReader = BufferedReader(inputReader)
    var line: String? = ""
    var result = ""
    while (bufReader.readLine().also { line = it } != null) {
        result += line
    }
    return result
}

/** 生成拼音 */
fun toPinyin(hanzi: String, toLowerCase: Boolean = true): String {
    // Pinyin is set up again with the city dictionary on every call. Characters are joined with no
    // separator, so "北京" becomes "BEIJING", then "beijing" when toLowerCase is true.
    Pinyin.init(Pinyin.newConfig().with(CnCityDict.getInstance(BaseApplication.context)))
    val convert = Pinyin.toPinyin(hanzi, "")

    if (toLowerCase) {
        return convert.toLowerCase()
    }

    return convert
}

/** 解压zip */
fun unZip(zipFile: File, folderPath: String, completeFun: (success: Boolean) -> Unit) {
    // After upZipFile returns, the callback gets true; any exception is logged by message and
    // reported as false, on the calling thread.
    try {
        ZipFun.upZipFile(zipFile, folderPath)
        completeFun.invoke(true)
    } catch (e: Exception) {
        postException("${e.message}")
        completeFun.invoke(false)
    }
}

/**
 * These log helpers all drop null, prefix "dev" and write through logd. zhangd, zhange and zhangw
 * cut text longer than 500 characters to its first 100, so a 600-character value logs 100
 * characters.
 */
fun zhangd(value: Any?) {
    if (value == null) {
        return
    }
    val str = value.toString()
    if (str.length > 500) {
        ("dev" + "日志过长，截取前100个字符：" + str.substring(0, 100)).logd()
    } else {
        ("dev" + str).logd()
    }
}

/**
 * Same limits and output as zhangd; postException(String) routes through it.
 */
fun zhange(value: Any?) {
    if (value == null) {
        return
    }
    val str = value.toString()
    if (str.length > 500) {
        ("dev" + "日志过长，截取前100个字符：" + str.substring(0, 100)).logd()
    } else {
        ("dev" + str).logd()
    }
}

/**
 * Cuts only above 1000 characters and keeps the first 1000, so a 1500-character value logs 1000
 * characters.
 */
fun zhangi(value: Any?) {
    if (value == null) {
        return
    }
    val str = value.toString()
    if (str.length > 1000) {
        ("dev" + "日志过长，截取前1000个字符：" + str.substring(0, 1000)).logd()
    } else {
        ("dev" + str).logd()
    }
}

/**
 * Same 500-character limit and 100-character cut as zhangd.
 */
fun zhangw(value: Any?) {
    if (value == null) {
        return
    }
    val str = value.toString()
    if (str.length > 500) {
        ("dev" + "日志过长，截取前100个字符：" + str.substring(0, 100)).logd()
    } else {
        ("dev" + str).logd()
    }
}
