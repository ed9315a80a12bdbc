/*
 * Runs one wristband measurement screen: it starts HplusSDK detection, listens on EventBus for
 * DetectStatusValue events and moves the UI through its phases in response. A pulse (SPO2) result
 * stops the roll scroll, fades the detection views out and requests ECG data for the measured
 * heart rate; the hand and ECG views then fade in and a progress handler resumes. FINISH fills the
 * bar and sends the results, while NotConnect and SEC70 halt everything and show an alert. Phases
 * are chained through two shared AlphaAnimation objects, whose single listener is replaced at each
 * step, and through mHandler.stopFlag, which is set true to pause and set false just before a
 * WHAT_PROGRESS message restarts progress.
 */
package com.caltetix.biobridge.ble

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.app.AlertDialog
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.caltetix.biobridge.CVFaceRecognizeActivity
import com.caltetix.biobridge.CustomSubscribeProgressDialog
import com.caltetix.biobridge.CustomSubscribeConsumer
import com.caltetix.biobridge.R
import com.caltetix.biobridge.fan.BaseActivity
import com.caltetix.biobridge.fan.PartnerField
import com.caltetix.biobridge.fan.customview.CustomProgressDialog
import com.caltetix.biobridge.fan.datas.PartnerEntityKt
import com.caltetix.biobridge.fan.datas.UserInfoDataKt
import com.caltetix.biobridge.fan.dialog.BleDetectionPrepareDialog
import com.caltetix.biobridge.fan.PartnerFieldKt.isPartner
import com.caltetix.biobridge.fan.shared.getUserinfo
import com.caltetix.biobridge.newApiService
import com.caltetix.biobridge.newsdk.DetectStatusValue
import com.caltetix.biobridge.newsdk.HplusSDK
import com.caltetix.biobridge.showErrorAlert
import com.yx.ecglineview.customview.EcgView
import fan.zhang.system.func.dp2px
import fan.zhang.utils.logd
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.android.synthetic.main.activity_ble_detection.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BleDetectionActivity : BaseActivity() {

    /**
     * Values shared by every instance; finishTime lives in the companion, so it outlives any
     * single activity.
     */
    companion object {

        /**
         * Message code sent to mHandler each time progress resumes after an animation ends.
         */
        const val WHAT_PROGRESS = 0x65
        const val WHAT_LONG_TIME_NOT_TOUCH = 0x66

        const val TOUCH_WAIT_TIME = 10000L

        /**
         * Duration in milliseconds (55 s) of the scroll animation in startRoll.
         */
        const val MEASURE_TIME = 55000
        /**
         * Wall-clock millis written in onDestroy; it stays 0 until the first instance is
         * destroyed.
         */
        var finishTime: Long = 0L
    }

    private lateinit var M16: String

    private var mAnimatorSet: AnimatorSet? = null
    private lateinit var mBlePrepareDialog: BleDetectionPrepareDialog


    /**
     * Height in dp; inItEcgHeight converts it to pixels.
     */
    val ecgHeight: Int = 250

    var getEcgDataNumber: Int = 0

    var n: Int = 0

    /**
     * Chooses the male or female face mask image in initView.
     */
    private var mIsMale: Boolean = false


    override val layoutId: Int
        get() = R.layout.activity_ble_detection


    /**
     * Detection starts before the sex lookup and before startEcgDialog. The dialogs created here
     * must exist before any status event reaches getDetectStatus.
     */
    override fun initView() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)//屏幕尽量不要锁屏

        mDetectionProgressBar.max = 100
        showTheEndDialog = CustomProgressDialog(this, "")
        mBlePrepareDialog = BleDetectionPrepareDialog(this)

        HplusSDK.detectStart()


        val mUserInfo = getUserinfo()
        // In partner mode the current partner's sex is used, otherwise the logged-in user's.
        // Because of the !!, a missing record throws a NullPointerException here.
        mIsMale = (if (isPartner()) PartnerField.currentPartnerInfo?.let { PartnerEntityKt.isMale(it) } else mUserInfo?.let { UserInfoDataKt.isMale(it) })!!

        mBleDetectionFaceRecognizeMaskView.setImageResource(if (mIsMale) R.drawable.male_front else R.drawable.female_front)


        startEcgDialog()

    }

    /**
     *  检测时进度条 动画效果
     */
    private fun startEcgDialog() {
        // Each call builds a fresh dialog, so a retry from the SEC70 alert does not reuse the
        // previous one.
        val progress = CustomProgressDialog(this@BleDetectionActivity, "")
        val stop = findViewById<TextView>(R.id.stop)

        // The lambda only configures and shows the dialog, pausing mHandler first;
        // StartEcgDialogRunnable decides when it runs.
        val startEcgDialogFunc = {
            with(progress) {
                setCanceledOnTouchOutside(false)

                setCancelable(false)

                setMessage("正在启动检测程序，检测即将开始")

                mHandler.stopFlag = true

                show()
            }

        }
        // Passing null clears every pending message and callback, so a tick left over from an
        // earlier run cannot fire after a restart.
        mHandler.removeCallbacksAndMessages(null)

        runOnUiThread(StartEcgDialogRunnable(this@BleDetectionActivity, stop, startEcgDialogFunc, progress))

    }

    /**
     * Progress is 0..100 because initView sets max to 100; for example, 42 shows "42%".
     */
    fun setMyProgress(progress: Int) {
        mDetectionProgressBar.progress = progress
        mDetectionProgressTextView.text = progress.toString() + "%"
    }

    /**
     * Both animations are shared by many views. Duration, fillAfter and the listener set on one
     * apply to every view animated with it, and each setAnimationListener call replaces the
     * previous listener.
     */
    private var showAnimation = AlphaAnimation(0.0f, 1.0f)
    private var dismissAnimation = AlphaAnimation(1.0f, 0.0f)

    @SuppressLint("HandlerLeak")
    var mHandler: BleDetectionHandler = BleDetectionHandler(this)


    /**
     * Data handed to the roll text view in startRoll.
     */
    private val mAcupointList: MutableList<AcupointData> = mutableListOf()

    override fun addListener() {
        findViewById<TextView>(R.id.stop).setOnClickListener {
            // The status is set before finish so the SDK sees STOP; onDestroy then calls
            // detectStop.
            HplusSDK.detectStatus = DetectStatusValue.STOP
            finish()
        }
    }


    override fun initData() {
        // Paired with unregister in onDestroy; the @Subscribe mode delivers events on the main
        // thread.
        EventBus.getDefault().register(this)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getDetectStatus(detectStatus: DetectStatusValue) {
        // start and each endTime are read within this same call, so the logged times cover only
        // this handler's own work.
        val start = System.currentTimeMillis()  //计时器

        when (detectStatus) {
            // Pulse done: the heart rate from baseInfoData, which must be non-null here, seeds the
            // ECG request.
            DetectStatusValue.SPO2 ->    // 脉搏检测成功
            {
                val endTime = System.currentTimeMillis()
                val time = endTime - start
                val spendTime = time.toFloat()
                val baseInfoData = HplusSDK.baseInfoData
                val heart = baseInfoData!!.heart

                logd("脉波检测成功耗時" + spendTime / 1000 + "s")

                // Scroll and progress are halted before getEcgData starts the fade-out.
                stopRoll()
                mHandler.stopFlag = true

                getEcgData(heart)
            }


            DetectStatusValue.FINISH ->  //整体检测成功
            {
                // Guards against repeated FINISH events: the first one sets progress to 100, so a
                // later FINISH skips the upload.
                if (mDetectionProgressBar.progress < 100) {
                    val endTime = System.currentTimeMillis()
                    val time = endTime - start
                    var spendTime = time.toFloat()
                    spendTime = spendTime / 1000
                    logd("整體檢測成功耗時" + spendTime + "s")
                    setMyProgress(100)

                    if (showTheEndDialog.isShowing) {
                        showTheEndDialog.dismiss()
                    }
                    sendApi()
                }

            }

            // Connection lost: everything is halted, and the alert's callback closes the screen.
            DetectStatusValue.NotConnect ->//蓝芽未获取连接
            {
                if (showTheEndDialog.isShowing) {
                    showTheEndDialog.dismiss()
                }
                stopRoll()
                mHandler.stopFlag = true
                showErrorAlert(
                    "与手环蓝芽连接断开，请确认是否为以下状况:\n1.手环是否成功配戴正确\n2.手环是否距离APP远处\n3.手环是否维持开机状态\n4.手环是否有充足电量\n5.手机蓝芽是否维持开启状态\n并重新进行检测"
                ) {
                    finish()

                }
            }

            // No wristband data arrived: the ECG views are hidden, and the user can retry or
            // leave.
            DetectStatusValue.SEC70 -> {
                //未收到手环检测信息
                runOnUiThread(Runnable {
                    handblood.visibility = View.INVISIBLE
                    ecg_text.visibility = View.INVISIBLE
                    ecg_view.visibility = View.INVISIBLE
                })
                if (showTheEndDialog.isShowing) {
                    showTheEndDialog.dismiss()
                }
                stopRoll()
                mHandler.stopFlag = true
                val builder = AlertDialog.Builder(this)
                builder.setMessage("尚未收到手环检测信息")
                builder.setCancelable(false)
                // Retry resets the bar to 0 and repeats the start sequence from initView
                // (detectStart, then startEcgDialog).
                builder.setNegativeButton("重新檢測") { dialog, which ->
                    setMyProgress(0)
                    dialog.dismiss()
                    HplusSDK.detectStart()
                    startEcgDialog()
                }

                builder.setPositiveButton("退出檢測") { dialog, which ->
                    finish()
                    dialog.dismiss()
                }

                builder.create().show()
            }
            else -> {
            }
        }
    }

    /**
     * Created in initView; the FINISH, NotConnect and SEC70 branches dismiss it if it is showing.
     */
    private lateinit var showTheEndDialog: CustomProgressDialog

    private var heartage:Int = 0

    /**
     * Uploads whatever base info and ECG samples the SDK holds at the moment FINISH is handled.
     */
    private fun sendApi(){
        val baseInfoData = HplusSDK.baseInfoData
        val ecgData = HplusSDK.ecgData
        BleDetectionSendRequest(this, baseInfoData,0,0,ecgData).invoke()
    }

    /**
     * Converts ecgHeight from dp to px with rounding: at density 3.0, 250 * 3.0 + 0.5 = 750.5,
     * which truncates to 750.
     */
    fun inItEcgHeight() {
        val ecgView = findViewById<EcgView>(R.id.ecg_view)
        val density = resources.displayMetrics.density
        val height = (ecgHeight * density + 0.5f).toInt()
        ecgView.c()
        ecgView.layoutParams.height = height
        logd("ecg_view高度" + ecgView.layoutParams.height)
    }

    /**
     * Phase after the fade-out: prepares the hand animation and fades the hand, ECG label and ECG
     * view in over 3000 ms. Always returns true.
     */
    private fun showViewUI(): Boolean {
        val lottieView = findViewById<LottieAnimationView>(R.id.handblood)

        val spo2Dialog = CustomProgressDialog(this@BleDetectionActivity, "")
        // StartSpo2DialogFunc wraps the dialog and is invoked when the fade-in starts; the dialog
        // is dismissed when the fade ends.
        val spo2DialogFunc = StartSpo2DialogFunc(spo2Dialog)

        lottieView.imageAssetsFolder = "handblood"
        lottieView.setAnimation("handblood.json")
        lottieView.setMinFrame(0)
        lottieView.startAnimation(showAnimation)

        handblood.startAnimation(showAnimation)
        ecg_text.startAnimation(showAnimation)
        ecg_view.startAnimation(showAnimation)

        // Set after the startAnimation calls; the shared object carries these values to every view
        // above.
        showAnimation.duration = 3000

        showAnimation.fillAfter = true

        // Replaces any listener the shared showAnimation had, including those set by showEcgViewUI
        // or DismissAllViewRunnable.
        showAnimation.setAnimationListener(object : Animation.AnimationListener {

            override fun onAnimationStart(animation: Animation?) {
                // The views become visible only when the fade starts, after dismissViewUI or the
                // SEC70 branch hid them.
                handblood.visibility = View.VISIBLE

                ecg_text.visibility = View.VISIBLE

                ecg_view.visibility = View.VISIBLE
                spo2DialogFunc()

            }

            override fun onAnimationEnd(animation: Animation?) {
                lottieView.playAnimation()
                if (spo2Dialog.isShowing) {
                    spo2Dialog.dismiss()
                }
                // Progress resumes only once the fade-in has finished.
                mHandler.stopFlag = false
                mHandler.sendEmptyMessage(WHAT_PROGRESS)
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }
        })
        return true
    }

    /**
     * Posts the header fade-in and listener setup to the UI thread.
     */
    private fun dismissAllView() {
        runOnUiThread(DismissAllViewRunnable(this))
    }

    /**
     * Fades out the list, scroll, roll text, body and mask views over 2500 ms and always returns
     * true, which getEcgData uses to proceed.
     */
    private fun dismissViewUI(): Boolean {

        mBleDetectionLineView.startAnimation(dismissAnimation)

        mBleDetectionListTitleView.startAnimation(dismissAnimation)

        mBleDetectionScrollView.startAnimation(dismissAnimation)

        mBleDetectionRollTextView.startAnimation(dismissAnimation)

        mBleDetectionHumanImageView.startAnimation(dismissAnimation)

        mBleDetectionFaceRecognizeMaskView.startAnimation(dismissAnimation)


        dismissAnimation.duration = 2500

        dismissAnimation.fillAfter = true

        dismissAnimation.setAnimationListener(object : Animation.AnimationListener {

            override fun onAnimationStart(animation: Animation?) {

            }

            // Once faded, the views leave the layout (GONE) and the hand/ECG phase starts, so
            // showViewUI runs 2.5 s after this call.
            override fun onAnimationEnd(animation: Animation?) {
                mBleDetectionLineView.visibility = View.GONE
                mBleDetectionFrameLayout.visibility = View.GONE
                mBleDetectionListTitleView.visibility = View.GONE
                mBleDetectionFaceRecognizeMaskView.visibility = View.GONE
                mBleDetectionScrollView.visibility = View.GONE
                mBleDetectionRollTextView.visibility = View.GONE
                mBleDetectionHumanImageView.visibility = View.GONE
                showViewUI()

            }

            override fun onAnimationRepeat(animation: Animation?) {

            }
        })
        return true
    }


    /**
     * Brings every detection view, plus the progress bar, text and stop button, in with a 4000 ms
     * fade; progress restarts only after the fade ends.
     */
    fun showEcgViewUI() {
        val stop = findViewById<TextView>(R.id.stop)

        mBleDetectionLineView.visibility = View.VISIBLE
        mBleDetectionLineView.startAnimation(showAnimation)

        mBleDetectionListTitleView.visibility = View.VISIBLE
        mBleDetectionListTitleView.startAnimation(showAnimation)

        mBleDetectionScrollView.visibility = View.VISIBLE
        mBleDetectionScrollView.startAnimation(showAnimation)

        mBleDetectionRollTextView.visibility = View.VISIBLE
        mBleDetectionRollTextView.startAnimation(showAnimation)

        mBleDetectionHumanImageView.visibility = View.VISIBLE
        mBleDetectionHumanImageView.startAnimation(showAnimation)

        mBleDetectionFaceRecognizeMaskView.visibility = View.VISIBLE
        mBleDetectionFaceRecognizeMaskView.startAnimation(showAnimation)

        mBleDetectionFrameLayout.visibility = View.VISIBLE
        mBleDetectionFrameLayout.startAnimation(showAnimation)


        mDetectionProgressTextView.visibility = View.VISIBLE
        mDetectionProgressTextView.startAnimation(showAnimation)

        mDetectionProgressBar.visibility = View.VISIBLE
        mDetectionProgressBar.startAnimation(showAnimation)

        stop.visibility = View.VISIBLE
        stop.startAnimation(showAnimation)


        showAnimation.duration = 4000

        showAnimation.fillAfter = true

        showAnimation.setAnimationListener(object : Animation.AnimationListener {

            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                mHandler.stopFlag = false
                mHandler.sendEmptyMessage(WHAT_PROGRESS)
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }
        })
    }


    /**
     * Does nothing unless the SDK currently reports the ECG status.
     */
    fun startRoll() {
        if (HplusSDK.detectStatus === DetectStatusValue.ECG) {
            mBleDetectionRollTextView.setData(mAcupointList)
            // Posted so that getHeight reads the roll view's height after it has been laid out
            // with the new data.
            mBleDetectionRollTextView.post {

                mAnimatorSet = AnimatorSet().apply {
                    val rollView = mBleDetectionRollTextView.getHeight()
                    // Scrolls linearly from 10 dp to the full roll height over MEASURE_TIME. For
                    // example, from 30 px (10 dp at density 3.0) to 2000 px over 55 000 ms is
                    // about 36 px per second.
                    playTogether(ObjectAnimator.ofInt(mBleDetectionScrollView, "scrollY", dp2px(this@BleDetectionActivity, 10f), rollView).apply {
                        interpolator = LinearInterpolator()
                    })
                    duration = MEASURE_TIME.toLong()

                    // Here this is the AnimatorSet inside apply, not the activity.
                    addListener(StartRollListener(this))

                    start()
                }

            }
        }
    }

    /**
     * Listeners are removed before cancel because Animator.cancel notifies onAnimationCancel and
     * onAnimationEnd, which would otherwise reach StartRollListener on a deliberate stop. If no
     * roll was started, mAnimatorSet is null and both calls are skipped.
     */
    private fun stopRoll() {
        mAnimatorSet?.removeAllListeners()
        mAnimatorSet?.cancel()
        mBleDetectionScrollView.stopNestedScroll()


        // Puts the scroll back at the animation's 10 dp start value.
        mBleDetectionScrollView.scrollY = dp2px(this@BleDetectionActivity, 10f)
    }


    /**
     * Called from the SPO2 branch with the measured heart rate.
     */
    fun getEcgData(hr: Int) {

        // dismissViewUI returns true right after starting its 2.5 s fade, so the request goes out
        // while the views are still fading.
        if (dismissViewUI()) {
            val startTime = System.currentTimeMillis()
            // The request is subscribed on an io thread and results arrive on the main thread;
            // subscribeOn affects the upstream subscription wherever it sits in the chain.
            val ecgData = newApiService().getEcgData(hr)

            // startTime is taken just before subscribing and handed to the success callback.
            val ecgDataCallback = EcgDataCallback(this@BleDetectionActivity, startTime)

            // One shared reference lets the subscribe hook and both callbacks see the same
            // loading dialog once it is assigned. It starts as null.
            val disposableRef = Ref.ObjectRef<ProgressDialog?>()
            disposableRef.element = null

            ecgData.doOnSubscribe(CustomSubscribeProgressDialog("", this@BleDetectionActivity, disposableRef))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(
                    Schedulers.io()
                )
                .subscribe(
                    CustomSubscribeConsumer(ecgDataCallback),
                    EcgDataErrorConsumer(disposableRef, this@BleDetectionActivity, hr),
                    OnSuccessCompleteAction(disposableRef)
                ).apply {
                    // Handed to addDisposable; the as? cast below adds it again only when this
                    // activity is also a CVFaceRecognizeActivity.
                    addDisposable(this)

                    (this@BleDetectionActivity as? CVFaceRecognizeActivity)?.addDisposable(this)
                }


        } else {
            getEcgData(hr)
        }
    }

    /**
     * finishTime is stamped after super.onDestroy, and SDK detection is stopped last.
     */
    override fun onDestroy() {
        super.onDestroy()
        finishTime = System.currentTimeMillis()
        EventBus.getDefault().unregister(this)
        HplusSDK.detectStop()

    }

    /**
     * Builds a new SimpleDateFormat on each call using the device's default locale and time zone;
     * the result is never actually null.
     */
    fun stampToDate(timeMillis: Long): String? {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return simpleDateFormat.format(Date(timeMillis))
    }

    /**
     * Keeps the activity as outer so this nested class can reach its views and shared animations.
     */
    private class DismissAllViewRunnable(var outer:BleDetectionActivity)  :    Runnable {

        /**
         * Only sets up state: it fades the header views in and installs listeners, but starts no
         * view on dismissAnimation itself.
         */
        override fun run() {
            //view进入动画
            outer.mBleDetectionLineView.visibility = View.VISIBLE
            outer.mBleDetectionLineView.startAnimation(outer.showAnimation)

            outer.mBleDetectionListTitleView.visibility = View.VISIBLE
            outer.mBleDetectionListTitleView.startAnimation(outer.showAnimation)

            outer.mBleDetectionFaceRecognizeMaskView.visibility = View.VISIBLE
            outer.mBleDetectionFaceRecognizeMaskView.startAnimation(outer.showAnimation)

            outer.mDetectionProgressTextView.visibility = View.VISIBLE
            outer.mDetectionProgressTextView.startAnimation(outer.showAnimation)

            outer.mDetectionProgressBar.visibility = View.VISIBLE
            outer.mDetectionProgressBar.startAnimation(outer.showAnimation)
            outer.findViewById<View>(R.id.stop).run { visibility = View.VISIBLE }
            outer.findViewById<View>(R.id.stop).startAnimation(outer.showAnimation)

            outer.showAnimation.duration = 4000

            outer.showAnimation.fillAfter = true


            outer.dismissAnimation.duration = 2500

            outer.dismissAnimation.fillAfter = true

            // Fires when dismissAnimation next ends on a view, unless a later setAnimationListener
            // call, such as the one in dismissViewUI, replaces it first.
            outer.dismissAnimation.setAnimationListener(object : Animation.AnimationListener {

                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    outer.mBleDetectionLineView.visibility = View.GONE
                    outer.mBleDetectionFrameLayout.visibility = View.GONE
                    outer.mBleDetectionListTitleView.visibility = View.GONE
                    outer.mBleDetectionFaceRecognizeMaskView.visibility = View.GONE
                    outer.mBleDetectionScrollView.visibility = View.GONE
                    outer.mBleDetectionRollTextView.visibility = View.GONE
                    outer.mBleDetectionHumanImageView.visibility = View.GONE
                    outer.handblood.playAnimation()
                    // Chains the next phase onto the shared showAnimation: when it next ends, c()
                    // is called on the ECG view, stopFlag is cleared and showViewUI runs.
                    outer.showAnimation.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationRepeat(animation: Animation?) {

                        }

                        override fun onAnimationEnd(animation: Animation?) {
                            outer.ecg_view.c()

                            // stopFlag is cleared here, but no WHAT_PROGRESS is sent until
                            // showViewUI's own fade-in ends.
                            outer.mHandler.stopFlag = false
                            outer.findViewById<View>(R.id.stop).run {
                                visibility = View.VISIBLE
                            }
                            outer.showViewUI()

                        }

                        override fun onAnimationStart(animation: Animation?) {
                        }
                    })

                }

                override fun onAnimationRepeat(animation: Animation?) {

                }
            })

        }
    }


}
