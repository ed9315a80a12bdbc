/*
 * Shows the system settings screen: app version, paired watch name, screen-saver seconds, three
 * watch feature switches and a China/overseas line chooser, all read from
 * UserSystemCenter().userSystemData. onCreateView binds the views and fills them through setValue,
 * then onViewCreated attaches the switch listeners and starts getLineData, which every second
 * pings both lines, writes the round-trip times into DataBase.lineData and rebuilds the spinner.
 * Switch and dialog changes go to the watch through BleManager's controller only while HplusSDK
 * reports a connection, and are then saved back through UserSystemCenter. waitTime is shared by
 * setValue and all three switches as a one-second throttle. onDetach stops the ping loop, drops
 * the context references and sends the stored settings through HplusSDK on a background task.
 */
package com.caltetix.biobridge.fan.analysis.system.fragments

import android.app.Activity
import android.app.AlertDialog
import android.app.Fragment
import android.app.ProgressDialog
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import com.caltetix.biobridge.CVFaceRecognizeActivity
import com.caltetix.biobridge.CustomSubscribeProgressDialog
import com.caltetix.biobridge.CustomSubscribeConsumer
import com.caltetix.biobridge.PingData
import com.caltetix.biobridge.R
import com.caltetix.biobridge.checkAppVersion
import com.caltetix.biobridge.getChinaLinePing
import com.caltetix.biobridge.getOverSeaLinePing
import com.caltetix.biobridge.postException
import com.caltetix.biobridge.showCustomAlert
import com.caltetix.biobridge.showErrorAlert
import com.caltetix.biobridge.zhange
import com.caltetix.biobridge.fan.BaseActivity
import com.caltetix.biobridge.fan.analysis.DataBase
import com.caltetix.biobridge.fan.analysis.LineSpinner
import com.caltetix.biobridge.fan.analysis.LineSpinnerAdapter
import com.caltetix.biobridge.fan.analysis.UserSystemCenter
import com.caltetix.biobridge.fan.datas.ResponseData
import com.caltetix.biobridge.fan.rx.BaseConsumer
import com.caltetix.biobridge.fan.rx.onAuthFailed
import com.caltetix.biobridge.fan.shared.getBLEInfoData
import com.caltetix.biobridge.newsdk.HplusSDK
import com.caltetix.biobridge.newsdk.UserSystemDataModel
import com.caltetix.biobridge.views.BadNetworkToast
import bluetooth.profile.BleManager
import fan.zhang.utils.logd
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.sdk27.coroutines.onClick
import kotlin.jvm.internal.Ref
import java.net.UnknownHostException

/**
 * Uses the platform android.app.Fragment, so activity and getActivity() give the same host
 * Activity.
 */
class SystemFragment : Fragment() {

    /**
     * Holds the repeating line-refresh runnable posted by getLineData; onDetach removes every
     * callback on it.
     */
    private val handler = Handler()

    // 文本元素
    private lateinit var mSpinnerLineView: LineSpinner
    private lateinit var mAppVersionValueView: TextView
    private lateinit var mBleNameValueView: TextView
    private lateinit var mSmartWatchVersionValueView: TextView
    private lateinit var mScreenSaverValueView: TextView
    private lateinit var mScreenSaverTittleView: TextView
    private lateinit var mScreenSaverSetView: TextView
    private lateinit var mAppVersionValueImg: ImageView
    private lateinit var mAppVersionValue: LinearLayout
    private lateinit var mBleNameTittleView: TextView
    private lateinit var mAllDayHrvTittleView: TextView
    private lateinit var mHandShowTittleView: TextView
    private lateinit var mRealHrvTittleView: TextView
    private lateinit var mOverSeaLineTittleView: TextView
    private lateinit var mSmartWatchVersionTittleView: TextView

    /* 視圖類 */
    private lateinit var root: View
    /**
     * Both contexts are set to the host activity in onCreateView and cleared to null in onDetach;
     * the dialogs cast mDialogContext to Activity, so they only work between those two calls.
     */
    private var mContext: Context? = null
    /**
     * Replaced with a fresh adapter on each tick of getLineData so the spinner rows show the
     * latest DataBase.lineData speeds.
     */
    private lateinit var lineSpinnerAdapter: LineSpinnerAdapter
    // Dialog Activity
    private var mDialogContext: Context? = null

    // Switch View
    private lateinit var switchAllDayHrv: Switch
    private lateinit var switchHandShow: Switch
    private lateinit var switchRealHrvView: Switch

    // Wait time
    private var waitTime = 0L

    /**
     * Opens the screen-saver seconds dialog. The value is sent and saved only when the watch is
     * connected; otherwise the set button opens showErrorMsg and nothing is stored.
     */
    private fun editDialog() {
        var userSystemData = UserSystemCenter().userSystemData
        var editDialog = LayoutInflater.from(mDialogContext as Activity).inflate(R.layout.dialog_set_screen_savor, null)
        var defalutSec = userSystemData?.screenSaverTime?.toString() ?: "8"
        val editSec = editDialog.findViewById<EditText>(R.id.editSec)
        editSec.setText(defalutSec)
        editSec.setCursorVisible(false)
        val builder = AlertDialog.Builder(mDialogContext)
        builder.setView(editDialog)
        // Not cancelable, so back presses and outside taps do not close it; only the two buttons
        // do.
        builder.setCancelable(false)
        builder.setNegativeButton("取消") { dialog, _ ->
            dialog.dismiss()
        }
        builder.setPositiveButton("设定") { di, _ ->
            val msg = editSec.text.toString().trim()
            logd("msg是$msg")

            // Connection is checked before the input, so with no connection an empty field gives
            // the Bluetooth error, not the empty-field toast.
            if(HplusSDK.isConnected()){
                if (msg == "") {
                    Toast.makeText(mContext, "秒数不能不填", Toast.LENGTH_SHORT).show()
                } else {
                    // toInt throws on anything that is not a whole number in the Int range; the
                    // field starts as "8" when there is no saved value.
                    var msgei = msg.toInt()
                    var bz = BleManager.getInstance()
                    var bzAo = bz.controller
                    // The watch is told first, then the same value is stored locally and shown;
                    // e.g. entering 15 sends 15, saves 15 and the label reads 15秒.
                    bzAo.setScreenSaverTime(msgei)
                    var userCenter = UserSystemCenter()
                    userCenter.setScreenSaverTime(msgei)
                    mScreenSaverValueView.setText("${msgei}秒")
                }
            }else{
                showErrorMsg()
            }

            // Runs on every path, including the empty-field toast, so the user must reopen the
            // dialog to try again.
            di.dismiss()
        }
        val dialog: AlertDialog = builder.create()
        dialog.show()
        // 對話框寬度設為螢幕寬度
        val dialogWindow = (mDialogContext as Activity).windowManager
        val display = dialogWindow.defaultDisplay
        val window = dialog?.window
        val lp = window?.attributes
        // Sets the dialog width to the full display width in pixels; this is done after show(), on
        // the window of the shown dialog.
        lp?.width = (display.width)
        if (lp != null) window?.attributes = lp
    }

    /**
     * Fills the labels from the saved user system data. With a usable bleName the watch rows are
     * filled; otherwise every watch-related row, the three switches and the line chooser are
     * hidden with GONE, leaving the app version. With no saved data at all it only shows an error
     * alert.
     */
    private fun setValue() {
        var userSystemData = UserSystemCenter().userSystemData
        if (userSystemData != null) {
            mAppVersionValueView.text = userSystemData.appVersion
            // The new-version marker uses INVISIBLE rather than GONE, so it keeps its space in the
            // row.
            val displayStatus = if (DataBase.haveNewVersion) View.VISIBLE else View.INVISIBLE
            mAppVersionValueImg.visibility = displayStatus

            // Accepts bleName only when it is non-null and not the literal text "null", which is
            // what a null field becomes after toString, as in onDetach.
            if (userSystemData.bleName?.toString() != null && userSystemData.bleName != "null") {
                // Underscores become spaces for display, e.g. "A_B" shows as "A B".
                mBleNameValueView.text = userSystemData.bleName?.replace("_", " ")
                mScreenSaverValueView.text = "${userSystemData.screenSaverTime}秒"
                mSmartWatchVersionValueView.text = userSystemData.smartWatchVersion
            } else {
                mBleNameTittleView.visibility = View.GONE
                mBleNameValueView.visibility = View.GONE
                mScreenSaverTittleView.visibility = View.GONE
                mScreenSaverValueView.visibility = View.GONE
                mScreenSaverSetView.visibility = View.GONE
                mAllDayHrvTittleView.visibility = View.GONE
                switchAllDayHrv.visibility = View.GONE
                mHandShowTittleView.visibility = View.GONE
                switchHandShow.visibility = View.GONE
                mRealHrvTittleView.visibility = View.GONE
                switchRealHrvView.visibility = View.GONE
                mOverSeaLineTittleView.visibility = View.GONE
                mSpinnerLineView.visibility = View.GONE
                mSmartWatchVersionTittleView.visibility = View.GONE
                mSmartWatchVersionValueView.visibility = View.GONE
            }

        } else {
            activity.showErrorAlert("无用户信息，请联系客服")
        }
        // Starts the one-second throttle window used by the switch listeners, so a toggle within
        // one second of the screen filling in is refused.
        waitTime = System.currentTimeMillis()
    }

    // App 錯誤提示
    private fun showErrorMsg(){
        // Reports that Bluetooth is not connected. Pressing the button retries HplusSDK.connect
        // with the saved MAC address from getBLEInfoData, if one exists, before closing.
        val builder = AlertDialog.Builder(mDialogContext)
        builder.setCancelable(false)
        builder.setMessage("蓝芽尚未连结成功，请将预测仪重新开启并确认手机蓝芽有成功开启，在打开APP进行连结")
        builder.setPositiveButton("知道了"){dialog, which ->
            val bleName = getBLEInfoData().macAddress
            if (bleName != null) {
                HplusSDK.connect(bleName)
            }
            dialog.dismiss()
        }
        val dialog: AlertDialog? = builder.create()
        dialog?.show()
        // 對話框寬度設為螢幕寬度
        val dialogWindow = (mDialogContext as Activity).windowManager
        val display = dialogWindow.defaultDisplay
        val window = dialog?.window
        val lp = window?.attributes
        lp?.width = (display.width)
        if (lp != null) window?.attributes = lp
    }

    /**
     * Inflates the layout, captures the host activity as both contexts, sets the switches to their
     * saved states, binds the views, wires the version and screen-saver clicks and fills the
     * values via setValue. Switch listeners are not attached here, so the setChecked calls below
     * send nothing to the watch.
     */
    override fun onCreateView(inflater: LayoutInflater, containerMain: ViewGroup?, savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.fragment_system, containerMain, false)
        mContext = activity
        mDialogContext = activity

        // 設定 switch 選項
        var userSystemData = UserSystemCenter().userSystemData

        switchAllDayHrv = root.findViewById<View>(R.id.mAllDayHrvValueView) as Switch
        val allDayHrvStatus: Boolean
        // With saved data present, a null allDayHrvCondition throws on !!; with no saved data the
        // switch starts off. The two switches below follow the same rule.
        allDayHrvStatus = if (userSystemData != null) userSystemData.allDayHrvCondition!! else false
        switchAllDayHrv.setChecked(allDayHrvStatus)

        switchRealHrvView = root.findViewById<View>(R.id.mRealHrvValueView) as Switch
        val realHrvViewStatus: Boolean
        realHrvViewStatus = if (userSystemData != null) userSystemData.realHrvCondition!! else false
        switchRealHrvView.setChecked(realHrvViewStatus)

        switchHandShow = root.findViewById<View>(R.id.mHandShowValueView) as Switch
        val handShowStatus: Boolean
        handShowStatus = if (userSystemData != null) userSystemData.handShowCondition!! else false
        switchHandShow.setChecked(handShowStatus)

        // 設置選取欄位
        mSpinnerLineView = LineSpinner(getActivity())
        // 文字類型
        mSpinnerLineView = root.findViewById(R.id.mSpinnerLine)
        mAppVersionValue = root.findViewById(R.id.mAppVersionValue)
        mAppVersionValueView = root.findViewById(R.id.mAppVersionValueView)
        mAppVersionValueImg = root.findViewById(R.id.mAppVersionValueImg)
        mBleNameValueView = root.findViewById(R.id.mBleNameValueView)
        mScreenSaverValueView = root.findViewById(R.id.mScreenSaverValueView)
        mScreenSaverSetView = root.findViewById(R.id.mScreenSaverSetView)
        mBleNameTittleView = root.findViewById(R.id.mBleNameTittleView)
        mScreenSaverTittleView = root.findViewById(R.id.mScreenSaverTittleView)
        mAllDayHrvTittleView = root.findViewById(R.id.mAllDayHrvTittleView)
        mHandShowTittleView = root.findViewById(R.id.mHandShowTittleView)
        mRealHrvTittleView = root.findViewById(R.id.mRealHrvTittleView)
        mOverSeaLineTittleView = root.findViewById(R.id.mOverSeaLineTittleView)
        mSmartWatchVersionTittleView = root.findViewById(R.id.mSmartWatchVersionTittleView)
        mSmartWatchVersionValueView = root.findViewById(R.id.mSmartWatchVersionValueView)

        // APP 版本
        mAppVersionValue.onClick {
            // Both DataBase flags are reset before checkAppVersion runs, so the check sees the
            // values set by this tap.
            DataBase.updateRefuse = 0
            DataBase.userCheck = true
            checkAppVersion(activity)
        }

        // 開啓屏保編輯對話框
        mScreenSaverSetView.onClick {
            editDialog()
        }

        // 設定值
        setValue()
        return root
    }

    /**
     * Stops the ping loop first, so no queued runnable runs after mContext is cleared. Then, if
     * saved data exists and checkUserSystemInfoData() is true, copies it into a
     * UserSystemDataModel and sends it from a background task.
     */
    override fun onDetach() {
        handler.removeCallbacksAndMessages(null)
        // 釋放資源
        mContext = null
        mDialogContext = null

        // 想要在退出前做最后一次更新的數據
        var userSystemData = UserSystemCenter().userSystemData

        val checkUserSystemInfo = UserSystemCenter().checkUserSystemInfoData()

        if (userSystemData != null && checkUserSystemInfo) {
            var userSystemDataModel = UserSystemDataModel()
            // Most fields are turned into text with toString, so booleans become "true" or "false"
            // and a null field becomes the text "null".
            userSystemDataModel.allDayHrvCondition = userSystemData.allDayHrvCondition.toString()
            userSystemDataModel.appVersion = userSystemData.appVersion.toString()
            userSystemDataModel.bleName = userSystemData.bleName.toString()
            userSystemDataModel.handShowCondition = userSystemData.handShowCondition.toString()
            userSystemDataModel.realHrvCondition = userSystemData.realHrvCondition.toString()
            userSystemDataModel.mobile = userSystemData.mobile.toString()
            // screenSaverTime is copied as a value and throws on !! when it is null.
            userSystemDataModel.screenSaverTime = userSystemData.screenSaverTime!!
            userSystemDataModel.smartWatchVersion = userSystemData.smartWatchVersion.toString()
            userSystemDataModel.overSeaLineOpenCondition = userSystemData.overSeaLineOpenCondition.toString()
            // lastBmiUpdateTime is kept as a real null, not text, when it is null, empty or the
            // literal "null".
            userSystemDataModel.lastBmiUpdateTime = if (userSystemData.lastBmiUpdateTime != null && userSystemData.lastBmiUpdateTime != "" && userSystemData.lastBmiUpdateTime != "null"){
                userSystemData.lastBmiUpdateTime.toString()
            }else{
                null
            }
            // HplusSDK.sendUserSystemData runs off the main thread; the model is fully built on
            // the calling thread before the task starts.
            AsyncTask.execute {
                HplusSDK.sendUserSystemData(userSystemDataModel)
            }
        }
        super.onDetach()
    }

    /**
     * Runs after onCreateView has bound the switches, so the listeners attached here only react to
     * changes made after the saved states were set.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 登出
        val logoutView: TextView = this.view.findViewById(R.id.mLogoutView)
        // The logout confirmation calls onAuthFailed only on the positive button; the negative
        // button only closes it.
        logoutView.onClick {
            (mContext as Activity).showCustomAlert(
                "确定要退出登录吗",
                positiveClick = {
                    onAuthFailed()
                }, negtiveClick = {

                }
            )
        }

        // 不要頻繁點擊-判斷
        switchAllDayHrv.setOnCheckedChangeListener { _, isChecked ->
            val userSystemData = UserSystemCenter().userSystemData
            var nowTime = System.currentTimeMillis()
            // Throttle and null check: e.g. with waitTime at 10 000 ms, a toggle at 10 600 ms
            // gives 600, not over 1000, so it is refused, the switch reverts to the saved state
            // and waitTime moves to 10 600, restarting the window. A toggle at 11 200 ms gives
            // 1200 and goes on.
            if(nowTime - waitTime > 1000 && userSystemData != null){
                if (HplusSDK.isConnected()) {
                    // The command comes from the saved condition, not from isChecked: a saved
                    // false sends true and stores true, a saved true sends false and stores false.
                    var allDayHrvCondition = userSystemData.allDayHrvCondition!!
                    if (!allDayHrvCondition) {
                        var bze = BleManager.getInstance()
                        var bzeAo = bze.controller
                        bzeAo.setAllDayHrv(true)
                        UserSystemCenter().setAllDayHrvCondition(true)
                    } else {
                        var bze = BleManager.getInstance()
                        var bzeAo = bze.controller
                        bzeAo.setAllDayHrv(false)
                        UserSystemCenter().setAllDayHrvCondition(false)
                    }
                }else{
                    // Without a connection the switch is put back to the saved state before the
                    // Bluetooth error is shown.
                    switchAllDayHrv.setChecked(userSystemData.allDayHrvCondition!!)
                    showErrorMsg()
                }
            }else{
                Toast.makeText(mContext, "请勿频繁点击", Toast.LENGTH_SHORT).show()
                switchAllDayHrv.setChecked(if (userSystemData != null) userSystemData.allDayHrvCondition!! else false)
                waitTime = nowTime
            }
        }

        switchRealHrvView.setOnCheckedChangeListener { _, isChecked ->
            val userSystemData = UserSystemCenter().userSystemData
            var nowTime = System.currentTimeMillis()
            // Same throttle, connection check and flip-the-saved-value rule as the all-day switch,
            // using realHrvCondition and setRealTimeHrv.
            if(nowTime - waitTime > 1000 && userSystemData != null){
                if (HplusSDK.isConnected()) {
                    var realHrvCondition = userSystemData.realHrvCondition!!
                    if (!realHrvCondition) {
                        var bze = BleManager.getInstance()
                        var bzeAo = bze.controller
                        bzeAo.setRealTimeHrv(true)
                        UserSystemCenter().setRealHrvCondition(true)
                    } else {
                        var bze = BleManager.getInstance()
                        var bzeAo = bze.controller
                        bzeAo.setRealTimeHrv(false)
                        UserSystemCenter().setRealHrvCondition(false)
                    }
                }else{
                    switchRealHrvView.setChecked(userSystemData.realHrvCondition!!)
                    showErrorMsg()
                }
            }else{
                Toast.makeText(mContext, "请勿频繁点击", Toast.LENGTH_SHORT).show()
                switchRealHrvView.setChecked(if (userSystemData != null) userSystemData.realHrvCondition!! else false)
                waitTime = nowTime
            }
        }

        switchHandShow.setOnCheckedChangeListener { _, isChecked ->
            val userSystemData = UserSystemCenter().userSystemData
            var nowTime = System.currentTimeMillis()
            if(nowTime - waitTime > 1000 && userSystemData != null){
                if (HplusSDK.isConnected()) {
                    // Flips the saved handShowCondition; only the branch that turns it on also
                    // restarts the throttle window, so turning it off leaves waitTime unchanged.
                    val handShowCondition = userSystemData.handShowCondition!!
                    if (handShowCondition) {
                        var bze = BleManager.getInstance()
                        var bzeAo = bze.controller
                        bzeAo.setHandShow(false)
                        UserSystemCenter().setHandShowCondition(false)
                    } else {
                        var bze = BleManager.getInstance()
                        var bzeAo = bze.controller
                        bzeAo.setHandShow(true)
                        UserSystemCenter().setHandShowCondition(true)
                        waitTime = nowTime
                    }
                }else{
                    switchHandShow.setChecked(userSystemData.handShowCondition!!)
                    showErrorMsg()
                }
            }else{
                Toast.makeText(mContext, "请勿频繁点击", Toast.LENGTH_SHORT).show()
                switchHandShow.setChecked(if (userSystemData != null) userSystemData.handShowCondition!! else false)
                waitTime = nowTime
            }
        }

        // 设置线路选择选项
        var userSystemData = UserSystemCenter().userSystemData
        // openState is null when there is no saved data, which selects index 0 below.
        val openState = userSystemData?.overSeaLineOpenCondition
        // mContext!! is the host activity here, set in onCreateView.
        lineSpinnerAdapter = LineSpinnerAdapter(mContext!!, DataBase.lineData, mSpinnerLineView)
        mSpinnerLineView.adapter = lineSpinnerAdapter
        // Index 1 means the overseas line is open and index 0 means the China line, which matches
        // the indexes the ping results are written to. It is set after the adapter, which selects
        // index 0 when it is assigned.
        mSpinnerLineView.setSelection(if (openState == true) 1 else 0, true)

        // Starts the repeating refresh; its first tick runs one second from now.
        getLineData()
    }

    // 獲得線路選單資訊
    private fun getLineData() {
        // Posts a runnable that, after one second and then every second, starts both pings,
        // rebuilds the adapter from DataBase.lineData and restores the selection from the saved
        // overSeaLineOpenCondition. The pings finish later on the main thread, so each rebuild
        // shows speeds recorded by earlier ticks; e.g. a China ping started on the tick at 1 s is
        // first shown on the tick at 2 s or later. Nothing shown stops the loop except onDetach
        // clearing the handler.
        handler.postDelayed(object: Runnable {
            override fun run() {
                getChinaPing()
                getOverSeaPing()

                lineSpinnerAdapter = LineSpinnerAdapter(mContext!!, DataBase.lineData, mSpinnerLineView)
                mSpinnerLineView.adapter = lineSpinnerAdapter
                mSpinnerLineView.setSelection(if (UserSystemCenter().userSystemData?.overSeaLineOpenCondition == true) 1 else 0, true)
                // Reposts itself, so each getLineData call keeps one chain of runs going.
                handler.postDelayed(this, 1 * 1000L)
            }
        }, 1 * 1000L)
    }

    /**
     * Times a China line ping from just before the request is built to the successful response and
     * stores the milliseconds in DataBase.lineData[0]; failures only log or report and leave the
     * old speed in place.
     */
    private fun getChinaPing() {
        var startTime = System.currentTimeMillis()
        // Observable
        val chinaLinePing = getChinaLinePing().ping()
        var context = activity
        // 回傳處理
        val consumer                = object : BaseConsumer<ResponseData<PingData>>() {
            override fun onError(code: Int, msg: String) {
                logd("獲取China線路失敗$msg")
            }

            override fun onSuccess(res: ResponseData<PingData>, isNeedUnzip: Boolean) {
                if (res.data != null) {
                    var endTime = System.currentTimeMillis()
                    // E.g. a start at 5 000 ms and success at 5 180 ms gives 180. Time spent
                    // waiting for the io scheduler and for main-thread delivery is included.
                    var costTime = (endTime - startTime).toInt()
                    DataBase.lineData[0].lineSpeed = costTime
                }
            }
        }
        // 正式接收資料
        val dialog: Ref.ObjectRef<ProgressDialog?>  = Ref.ObjectRef()
        // The progress dialog is held in a mutable holder so that the error and completion
        // callbacks can dismiss whatever dialog CustomSubscribeProgressDialog puts there.
        dialog.element                              = null
        // The request subscribes on io and results arrive on the main thread, where lineData is
        // written and the dialog is dismissed.
        val disposable              = chinaLinePing.doOnSubscribe(CustomSubscribeProgressDialog("", context, dialog))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(CustomSubscribeConsumer(consumer), Consumer<Throwable> {
                // Reports the throwable, shows a network toast only for UnknownHostException and
                // dismisses the dialog; any exception raised while doing so is caught and passed
                // to zhange so it does not leave the subscriber.
                try {
                    postException(it)
                    zhange("请求发生异常${it.javaClass}：${it.message}")
                    if (it is UnknownHostException) {
                        BadNetworkToast.show("网络连接不可用")
                    }
                    dialog.element?.dismiss()
                }catch (e : Exception){
                    zhange(e.message)
                }

            }, Action {
                // Completion only dismisses the dialog, guarded the same way.
                try {
                    dialog.element?.dismiss()
                }catch (e : Exception){
                    zhange(e.message)
                }

            }
            )

        // The subscription goes to the host's addDisposable only when the host is a BaseActivity
        // or a CVFaceRecognizeActivity; with another host nothing here keeps it.
        if (context is BaseActivity) {
            context.addDisposable(disposable)
        }
        if (context is CVFaceRecognizeActivity) {
            context.addDisposable(disposable)
        }
    }

    /**
     * Same flow as getChinaPing for the overseas line, with the result stored in
     * DataBase.lineData[1], the index the spinner selection treats as the overseas line.
     */
    private fun getOverSeaPing() {
        var startTime = System.currentTimeMillis()
        // Observable
        val overSeaLinePing = getOverSeaLinePing().ping()
        var context = activity
        // 回傳處理
        val consumer                = object : BaseConsumer<ResponseData<PingData>>() {
            override fun onError(code: Int, msg: String) {
                logd("獲取OverSea線路失敗$msg")
            }

            override fun onSuccess(res: ResponseData<PingData>, isNeedUnzip: Boolean) {
                if (res.data != null) {
                    var endTime = System.currentTimeMillis()
                    // E.g. 5 000 to 5 240 ms stores 240 in lineData[1].
                    var costTime = (endTime - startTime).toInt()
                    DataBase.lineData[1].lineSpeed = costTime
                }
            }
        }
        // 正式接收資料
        val dialog: Ref.ObjectRef<ProgressDialog?>  = Ref.ObjectRef()
        // Holder for the dialog, as in getChinaPing, so the callbacks below can dismiss it.
        dialog.element                              = null
        val disposable              = overSeaLinePing.doOnSubscribe(CustomSubscribeProgressDialog("", context, dialog))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(CustomSubscribeConsumer(consumer), Consumer<Throwable> {
                try {
                    postException(it)
                    zhange("请求发生异常${it.javaClass}：${it.message}")
                    if (it is UnknownHostException) {
                        BadNetworkToast.show("网络连接不可用")
                    }
                    dialog.element?.dismiss()
                }catch (e : Exception){
                    zhange(e.message)
                }

            }, Action {
                try {
                    dialog.element?.dismiss()
                }catch (e : Exception){
                    zhange(e.message)
                }

            }
            )

        // Registered with the host the same way as the China ping.
        if (context is BaseActivity) {
            context.addDisposable(disposable)
        }
        if (context is CVFaceRecognizeActivity) {
            context.addDisposable(disposable)
        }
    }
}
