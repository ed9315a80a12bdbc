/*
 * Drives the detection and face flow of the main screen: checkDetectable's answer goes to
 * DetectableCheckConsumer, a FaceInitEvent from the liveness check arrives on the EventBus, and
 * matchFace posts its image, with EventBusSuccessHandler, MatchFaceErrorConsumer and
 * MatchFaceDismissAction taking the result. isSend keeps this flow to one image at a time and is
 * cleared again by those handlers. Band binding is handled on the same bus: an UpdateBLEInfoEvent
 * fetches the account's band info and connects to it.
 */
package com.caltetix.biobridge.fan

import android.app.ProgressDialog
import android.os.Bundle
import com.baidu.idl.face.platform.ui.FaceInitEvent
import com.caltetix.biobridge.LivenessStatus
import com.caltetix.biobridge.base.BiobridgeSystem
import com.caltetix.biobridge.customSubscribe
import com.caltetix.biobridge.fan.datas.BleInfoData
import com.caltetix.biobridge.fan.datas.ResponseData
import com.caltetix.biobridge.fan.events.UpdateBLEInfoEvent
import com.caltetix.biobridge.fan.rx.BaseConsumer
import com.caltetix.biobridge.fan.shared.updateBLEInfoData
import com.caltetix.biobridge.newsdk.HplusSDK
import com.caltetix.biobridge.showErrorAlert
import com.caltetix.biobridge.fan.datas.HealthData
import com.caltetix.biobridge.newApiService
import com.caltetix.biobridge.requestRecentHealthData
import com.caltetix.biobridge.showProgressDialog
import fan.zhang.system.event.BaseEvent
import fan.zhang.system.lifecycle.EventBusLifeCycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.jvm.internal.Ref

/**
 * The main screen's part that starts a detection: [checkDetectable] asks the server whether a new
 * detection may start (DetectableCheckConsumer), which leads to the face liveness check; the face
 * image it posts is matched against the server's record ([matchFace]).
 */
abstract class BaseMainActivity : BaseActivity() {

    /** The user's recent detection results, oldest first. */
    var healthDatas: List<HealthData> = emptyList()

    /** How many detectability checks passed since the screen opened. */
    var isDetectableCheckNumber: Int = 0

    /** Failed face-match requests in a row. */
    var n: Int = 0

    /** True while a face image is being matched, so a second liveness result is ignored. */
    var isSend: Boolean = false

    /** Shows the newest detection result the check found. */
    abstract fun onGetHealthData(healthData: HealthData)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(EventBusLifeCycle())
    }

    /** The detection button: checks with the server whether a new detection may start now. */
    fun checkDetectable() {
        // Read before subscribing, so it marks when the check was sent rather than when its answer
        // came.
        val requestTime = System.currentTimeMillis()
        requestRecentHealthData().customSubscribe(this, "正在检查检测条件", DetectableCheckConsumer(this, requestTime))
    }

    fun matchFace(img: String) {
        // A mutable holder, because the dialog exists only once the request is subscribed, while
        // the error and dismiss handlers are built before that and read it later.
        val dialog = Ref.ObjectRef<ProgressDialog?>()
        // The match request runs on the io scheduler and its result is handled on the main thread,
        // where dialogs and screens can be touched; the three handlers take the success, the error
        // and the completion.
        val disposable = newApiService().matchFace(img)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { dialog.element = showProgressDialog("正在比对面部数据") }
            .subscribe(EventBusSuccessHandler(this, img), MatchFaceErrorConsumer<Any>(dialog, this, img), MatchFaceDismissAction(dialog))
        // Kept so the request is disposed when this screen is destroyed.
        addDisposable(disposable)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetEventBus(event: BaseEvent) {
        // A band was bound: take the account's band info and connect to its MAC.
        if (event is UpdateBLEInfoEvent) {
            newApiService(baseUrl = BiobridgeSystem.getNowUrl()).getBleInfo().customSubscribe(this, "", object : BaseConsumer<ResponseData<BleInfoData>>() {
                override fun onSuccess(responseData: ResponseData<BleInfoData>, dataNotNull: Boolean) {
                    // An answer without data changes nothing: no save and no connection.
                    if (!dataNotNull) return
                    // The band info is saved before connecting, and a connection is tried only
                    // when the answer carries a MAC address.
                    updateBLEInfoData(responseData.data)
                    responseData.data?.macAddress?.let { HplusSDK.connect(it) }
                }

                override fun onError(code: Int, msg: String) {
                    showErrorAlert(msg)
                }
            })
        }
        // Only the liveness check this screen started is taken; the partner list takes its own.
        if (event is FaceInitEvent && LivenessStatus.fromPage == javaClass) {
            // The liveness event is sticky; removing it keeps it from being delivered again to a
            // subscriber registered later.
            EventBus.getDefault().removeStickyEvent(event)
            // isSend is cleared only by the match handlers (EventBusSuccessHandler on success and
            // on error), so further liveness images are dropped until then.
            if (!isSend) {
                isSend = true
                // A new image starts with a fresh count of failed matches.
                n = 0
                matchFace(event.faceImgData)
            }
        }
    }
}
