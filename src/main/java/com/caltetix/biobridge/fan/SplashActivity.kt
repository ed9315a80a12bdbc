/*
 * Shows a splash screen with a Lottie logo and a non-cancelable waiting dialog, then asks for
 * location, Bluetooth and storage permissions before doing anything else. When all are granted it
 * measures two server lines, fetches an event image URL, copies bundled assets into the app's
 * files directory and, for a logged-in user on a connected network, requests wristband info,
 * storing results in DataBase and the shared helpers. Two flags, mAssetsCopyCompleted and
 * mQyInfoCompleted, gate checkFinishCondition, which dismisses the dialog and hands over to
 * checkAppVersion. If any permission is refused it shows a toast and opens the main or login
 * screen. onResume runs checkFileMD5 for a known app version once storage access is granted,
 * unless an update dialog is already up.
 */
package com.caltetix.biobridge.fan

import android.app.ProgressDialog
import android.widget.Toast
import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.PermissionUtils
import com.caltetix.biobridge.ApiService
import com.caltetix.biobridge.PingData
import com.caltetix.biobridge.R
import com.caltetix.biobridge.base.BiobridgeSystem
import com.caltetix.biobridge.checkAppVersion
import com.caltetix.biobridge.checkFileMD5
import com.caltetix.biobridge.customSubscribe
import com.caltetix.biobridge.getChinaLinePing
import com.caltetix.biobridge.getOverSeaLinePing
import com.caltetix.biobridge.newApiService
import com.caltetix.biobridge.showErrorAlert
import com.caltetix.biobridge.startActivity
import com.caltetix.biobridge.fan.analysis.DataBase
import com.caltetix.biobridge.fan.analysis.NetworkUtil
import com.caltetix.biobridge.fan.datas.BleInfoData
import com.caltetix.biobridge.fan.datas.ResponseData
import com.caltetix.biobridge.fan.rx.BaseConsumer
import com.caltetix.biobridge.fan.rx.onAuthFailed
import com.caltetix.biobridge.fan.shared.isLogined
import com.caltetix.biobridge.fan.shared.updateBLEInfoData
import com.caltetix.biobridge.fan.shared.updateExMacAddresses
import com.caltetix.biobridge.newsdk.LineData
import com.caltetix.biobridge.utils.BaseUtil
import com.google.gson.JsonElement
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.DexterError
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.PermissionRequestErrorListener
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import fan.zhang.utils.logd

class SplashActivity : BaseActivity() {

    /**
     * Set when the permission result arrives and cleared again in finish.
     */
    private var isAskPermission = false

    /**
     * Becomes true after copyAssetsToData finishes; one of the two conditions checkFinishCondition
     * waits on.
     */
    private var mAssetsCopyCompleted = false

    /**
     * Becomes true when the wristband request is done or skipped; the other condition
     * checkFinishCondition waits on.
     */
    private var mQyInfoCompleted = false

    private var waitingDialog: ProgressDialog? = null

    override val layoutId: Int
        get() = R.layout.activity_splash

    override fun initView() {
        val openLogo: LottieAnimationView = findViewById(R.id.openLogo)
        // The animation's image references resolve against the openlogo assets folder, and
        // playback may start from frame 0.
        openLogo.imageAssetsFolder = "openlogo"
        openLogo.setAnimation("openlogo.json")
        openLogo.setMinFrame(0)
        waitingDialog = ProgressDialog(this)
        waitingDialog?.let { dialog ->
            dialog.setMessage("欢迎您")
            dialog.setCancelable(false)
            // The dialog is shown only while the activity is alive and no version-update dialog is
            // showing, so the two never stack.
            if (!this.isDestroyed && waitingDialog != null && !DataBase.isUpdateVersionDialogShowing) {
                dialog.show()
            }
        }

        // This request starts before permissions are asked and runs whatever their outcome.
        getLunarDialogBgUrl()
    }

    override fun initData() {
        // The granted block runs its steps in order; checkFinishCondition comes last because it
        // depends on the flags set by copyAssetsToData and requestBleInfo.
        checkPermission({
            //动态权限确认结束
            getPing()
            // 初始化活动网址接口
            getEventUrl()
            // 复制文件
            copyAssetsToData()
            // 请求手环信息
            requestBleInfo()
            //完成以上全部以后开始更新框
            checkFinishCondition()
        }, {
            //拒绝权限
            Toast.makeText(this, "权限不足，功能受到限制!", Toast.LENGTH_LONG).show()
            // isLogined chooses MainV2Activity for a logged-in user, otherwise LoginActivity.
            startActivity(if (isLogined()) MainV2Activity::class.java else LoginActivity::class.java, true)
        })
    }

    override fun addListener() {}

    private fun checkPermission(onGranted: () -> Unit, onDenied: () -> Unit) {
        Dexter.withActivity(this)
                .withPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION,
                        android.Manifest.permission.ACCESS_FINE_LOCATION,
                        android.Manifest.permission.BLUETOOTH,
                        android.Manifest.permission.BLUETOOTH_ADMIN,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                        isAskPermission = true
                        // A single refused permission out of the six sends the flow to onDenied.
                        if (report.areAllPermissionsGranted()) {
                            onGranted.invoke()
                        } else {
                            onDenied.invoke()
                        }
                    }

                    override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>?, token: PermissionToken?) {
                        // Continuing straight away skips any rationale UI and lets the system
                        // request proceed.
                        token?.continuePermissionRequest()
                    }
                })
                .withErrorListener(object : PermissionRequestErrorListener {
                    // Dexter errors are dropped; only onPermissionsChecked drives the flow.
                    override fun onError(error: DexterError?) {
                        // 错误不作处理
                    }
                }).check()
    }

    private fun getPing() {
        // Entry 0 is the China line and entry 1 the overseas line; both are measured again when
        // the list is missing or either speed is -1.
        if (DataBase.lineData.isNullOrEmpty()
                || (DataBase.lineData[0] as LineData).lineSpeed == -1
                || (DataBase.lineData[1] as LineData).lineSpeed == -1) {
            getChinaPing()
            getOverSeaPing()
        }
    }

    private fun getOverSeaPing() {
        // Latency is the wall time from here to the success callback, e.g. start 1000 and callback
        // at 1250 gives lineSpeed 250; errors leave the old value.
        val start = System.currentTimeMillis()
        val d = getOverSeaLinePing().ping()
        d.customSubscribe(this, "", object : BaseConsumer<ResponseData<PingData>>() {
            override fun onSuccess(responseData: ResponseData<PingData>, dataNotNull: Boolean) {
                if (responseData.data != null) {
                    (DataBase.lineData[1] as LineData).lineSpeed = (System.currentTimeMillis() - start).toInt()
                }
            }

            override fun onError(code: Int, msg: String) {
                logd("獲取OverSea線路失敗$msg")
            }

        })
    }

    private fun getChinaPing() {
        val start = System.currentTimeMillis()
        val d = getChinaLinePing().ping()
        d.customSubscribe(this, "", object : BaseConsumer<ResponseData<PingData>>() {
            override fun onSuccess(responseData: ResponseData<PingData>, dataNotNull: Boolean) {
                if (responseData.data != null) {
                    (DataBase.lineData[0] as LineData).lineSpeed = (System.currentTimeMillis() - start).toInt()
                }
            }

            override fun onError(code: Int, msg: String) {
                logd("獲取China線路失敗$msg")
            }

        })
    }

    private fun getEventUrl() {
        // Fetched only while DataBase.eventImgUrl is null; the URL comes from imgUrl of the first
        // array element and stays null if that key is absent.
        if (DataBase.eventImgUrl == null) {
            val d = ApiService.create().getNotification()
            d.customSubscribe(this, "", object : BaseConsumer<ResponseData<JsonElement>>() {
                override fun onSuccess(responseData: ResponseData<JsonElement>, dataNotNull: Boolean) {
                    DataBase.eventImgUrl = responseData.data!!.asJsonArray[0].asJsonObject.get("imgUrl")?.asString
                }

                override fun onError(code: Int, msg: String) {
                    logd("獲取活動信息錯誤$msg")
                }

            })
        }
    }

    private fun copyAssetsToData() {
        // Copying runs on the calling thread, so the flag below is set only after it returns.
        BaseUtil.copyAssets(assets, filesDir.absolutePath)
        mAssetsCopyCompleted = true
    }

    private fun requestBleInfo() {
        // Without a network the alert's action finishes the activity.
        if (NetworkUtil.isConnected(this)) {
            if (isLogined()) {
                val requestTime = System.currentTimeMillis()
                val d = newApiService(baseUrl = BiobridgeSystem.getNowUrl()).getBleInfo()
                d.customSubscribe(this, "", object : BaseConsumer<ResponseData<BleInfoData>>() {
                    override fun onSuccess(responseData: ResponseData<BleInfoData>, dataNotNull: Boolean) {
                        // Elapsed time is logged in seconds, e.g. 1500 ms prints 1.5s.
                        logd("開頭動畫耗時${(System.currentTimeMillis() - requestTime).toFloat() / 1000}s")
                        if (dataNotNull) {
                            updateBLEInfoData(responseData.data)
                            updateExMacAddresses(responseData.data?.exMacAddresses)
                            // 非 Life Code 且有 MAC 地址的手环必须是 BioBridge
                            if (responseData.data?.bleName!!.indexOf("Life Code") < 0) {
                                if (responseData.data?.macAddress != null && responseData.data?.bleName!!.indexOf("BioBridge") < 0) {
                                    this@SplashActivity.showErrorAlert("您目前不是使用MyBioBridge 3.0手环，请重新登入或连系客服") { onAuthFailed() }
                                }
                            }
                        }
                    }

                    override fun onError(code: Int, msg: String) {
                        this@SplashActivity.showErrorAlert(msg)
                    }
                }) {
                    // The trailing block handed to customSubscribe also marks the wristband step
                    // done.
                    mQyInfoCompleted = true
                }
            } else {
                // A user who is not logged in has no wristband to request, so the step counts as
                // done.
                mQyInfoCompleted = true
            }
        } else {
            showErrorAlert("无网络连接，请开启网络并重新操作") { finish() }
        }
        mQyInfoCompleted = true
    }

    private fun getLunarDialogBgUrl() {
        val d = ApiService.create().getNotification2()
        d.customSubscribe(this, "", object : BaseConsumer<ResponseData<JsonElement>>() {
            override fun onSuccess(responseData: ResponseData<JsonElement>, dataNotNull: Boolean) {

                // The first array element's imgUrl is only logged; the null-safe chain prints null
                // when any part is missing.
                logd("活動Data是" + responseData.data?.asJsonArray?.asJsonArray?.get(0)?.asJsonObject?.get("imgUrl")?.asString)
            }

            override fun onError(code: Int, msg: String) {
                logd("獲取活動信息錯誤$msg")
            }

        })
    }

    override fun onResume() {
        super.onResume()
        if (!this.isDestroyed) {
            // While an update dialog is up, nothing here runs, so checkFileMD5 is not started a
            // second time.
            if (DataBase.isUpdateVersionDialogShowing) {
                return
            }
            // Before storage permission is granted, for instance on the first resume while the
            // request is pending, no MD5 check runs.
            val hasStoragePermission = PermissionUtils.isGranted(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (hasStoragePermission) {
                val info = DataBase.appVersionData
                if (!DataBase.isUpdateVersionDialogShowing && info != null) {
                    checkFileMD5(this, info)
                }
            }
        }
    }

    private fun checkFinishCondition() {
        // 等待资源复制和手环信息请求都完成
        while (!mAssetsCopyCompleted || !mQyInfoCompleted) {
        }
        waitingDialog?.dismiss()
        // The version check starts only after the waiting dialog is gone.
        checkAppVersion(this)
    }

    override fun finish() {
        // Dismissing here keeps the waiting dialog from staying attached to a finished activity.
        isAskPermission = false
        waitingDialog?.dismiss()
        super.finish()
    }
}
