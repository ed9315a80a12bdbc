/*
 * When user info arrives, starts an ECG data request that shows a progress dialog on subscribe,
 * runs on the io scheduler and delivers on the main thread. Each emitted item passes through
 * CustomSubscribeConsumer into an EcgResponseConsumer built from this consumer and the response
 * data, while the error and completion handlers dismiss the dialog.
 */
package com.caltetix.biobridge.ble

import android.app.ProgressDialog
import com.caltetix.biobridge.CVFaceRecognizeActivity
import com.caltetix.biobridge.CustomSubscribeProgressDialog
import com.caltetix.biobridge.CustomSubscribeConsumer
import com.caltetix.biobridge.fan.BaseActivity
import com.caltetix.biobridge.fan.datas.ResponseData
import com.caltetix.biobridge.fan.datas.UserInfoEntity
import com.caltetix.biobridge.fan.rx.BaseConsumer
import com.caltetix.biobridge.requestEcgData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref

class UserInfoConsumer(val outer: ReplayDetectionActivity) :
    BaseConsumer<ResponseData<UserInfoEntity>>() {
    override fun onSuccess(responseData: ResponseData<UserInfoEntity>, dataNotNull: Boolean) {
        val data = responseData.data
        val activity: Any = outer
        // shared by the loading step, the error handler and the completion handler
        val dialog = Ref.ObjectRef<ProgressDialog?>().apply {
            element = null
        }
        val disposable = requestEcgData()
            .doOnSubscribe(CustomSubscribeProgressDialog("请稍候", outer, dialog))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                CustomSubscribeConsumer(EcgResponseConsumer(this, data)),
                OnSuccessErrorConsumer(dialog),
                OnSuccessCompleteAction(dialog)
            )
        // The disposable is registered with whichever of the two activity types the activity
        // matches; if it matches neither, the disposable is not kept anywhere.
        if (activity is BaseActivity) activity.addDisposable(disposable)
        if (activity is CVFaceRecognizeActivity) activity.addDisposable(disposable)
    }

    /**
     * A failed user-info request is ignored here.
     */
    override fun onError(code: Int, msg: String) {
    }
}
