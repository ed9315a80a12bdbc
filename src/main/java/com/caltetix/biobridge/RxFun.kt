/*
 * Runs a request stream on the IO scheduler and delivers its results on the main thread. An
 * optional progress dialog is shown while it runs, and the subscription is handed to the hosting
 * activity. The factory functions build ApiService instances that differ only in base URL, token
 * flag and timeout. uploadErrorLog ties the two parts together: it builds a service, sends the log
 * and subscribes through customSubscribe.
 */
package com.caltetix.biobridge

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import com.caltetix.biobridge.base.BaseApplication
import com.caltetix.biobridge.base.BiobridgeSystem
import com.caltetix.biobridge.fan.BaseActivity
import com.caltetix.biobridge.fan.datas.ResponseData
import com.caltetix.biobridge.fan.rx.BaseConsumer
import com.caltetix.biobridge.views.BadNetworkToast
import fan.zhang.utils.logd
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.net.UnknownHostException

inline fun <T : ResponseData<Data>, Data> Observable<T>.customSubscribe(context: Context, msg: String, baseConsumer: BaseConsumer<T>, crossinline errorFun: (Throwable) -> Unit = {}, crossinline completeFun: () -> Unit = {}): Disposable {
    // Assigned on the UI thread once subscription starts, then read in the error and completion
    // callbacks, which run on the main thread.
    var dialog: ProgressDialog? = null
    val disposable = this.doOnSubscribe(Consumer {
        try {
            if (msg.isNotEmpty() && context is Activity) {
                // doOnSubscribe runs on the subscribing IO thread because of subscribeOn, so the
                // dialog has to be created through runOnUiThread.
                context.runOnUiThread {
                    dialog = context.showProgressDialog(msg)
                }
            }
        } catch (e: Exception) {
            zhange(e.message)
        }
    }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(CustomSubscribeConsumer(baseConsumer), Consumer { t ->
        try {
            postException(t)
            zhange("请求发生异常" + t.javaClass + "：" + t.message)
            // An unknown host only shows the toast, so errorFun is not called in that case.
            if (t is UnknownHostException) {
                BadNetworkToast.show("网络连接不可用")
            } else {
                errorFun(t)
            }
            // Both the error path and the completion path dismiss the dialog and call completeFun,
            // so completeFun runs once for whichever terminal event arrives.
            dialog?.dismiss()
            completeFun()
        } catch (e: Exception) {
            zhange(e.message)
        }
    }, Action {
        try {
            dialog?.dismiss()
            completeFun()
        } catch (e: Exception) {
            zhange(e.message)
        }
    })
    // The disposable is added through addDisposable on either activity type; any other context
    // gets no such registration.
    if (context is BaseActivity) {
        context.addDisposable(disposable)
    }
    if (context is CVFaceRecognizeActivity) {
        context.addDisposable(disposable)
    }
    return disposable
}

fun newApiService(addToken: Boolean = true, baseUrl: String = BiobridgeSystem.getNowUrl(), timeout: Long = 50): ApiService {
    logd("baseUrl是$baseUrl")
    return ApiService.Factory.create(baseUrl, addToken, timeout)
}

/**
 * Same as getChinaLinePing apart from the URL source; both default to a timeout of 6, compared
 * with 50 in newApiService.
 */
fun getOverSeaLinePing(addToken: Boolean = true, url: String = BiobridgeSystem.getOverseasUrl(), timeout: Long = 6): ApiService {
    return ApiService.Factory.create(url, addToken, timeout)
}

fun getChinaLinePing(addToken: Boolean = true, url: String = BiobridgeSystem.getChinaUrl(), timeout: Long = 6): ApiService {
    return ApiService.Factory.create(url, addToken, timeout)
}

fun weatherApi(timeout: Long = 120L): ApiService = ApiService.Factory.createWeather(timeout)

/**
 * 上传错误日志
 */
fun uploadErrorLog(errorInfo: String, param: String, msg: String = "", completeFun: () -> Unit = {}) {
    // A non-empty patch version is appended in brackets, so "crash" with version "3" is sent as
    // "crash[3]".
    val patchVersion = getPatchVersionStr()
    val nowUrl = BiobridgeSystem.getNowUrl()
    newApiService(baseUrl = nowUrl).uploadErrorLog(
            errorInfo = "$errorInfo${if (patchVersion.isEmpty()) "" else {
                "[${patchVersion}]"
            }}",
            param = param).customSubscribe(BaseApplication.context, msg, object : BaseConsumer<ResponseData<Any>>() {
        override fun onError(code: Int, msg: String) {
        }

        override fun onSuccess(responseData: ResponseData<Any>, dataNotNull: Boolean) {
        }
    }, completeFun = completeFun)
}

fun downloadFile(addToken: Boolean, url: String = BiobridgeSystem.getNowUrl(), timeout: Long = 60): ApiService = ApiService.Factory.downloadFile(url, addToken, timeout)
