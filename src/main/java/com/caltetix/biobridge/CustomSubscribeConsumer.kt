/*
 * Wrapping consumer that forwards server answers to another BaseConsumer, adds error reporting,
 * and swallows anything the wrapped handlers throw.
 */
package com.caltetix.biobridge

import com.caltetix.biobridge.fan.datas.ResponseData
import com.caltetix.biobridge.fan.rx.BaseConsumer

/**
 * The next step of [customSubscribe] as a class: hands each answer to [baseConsumer]; a server
 * error is also reported and logged, and nothing thrown by the handlers leaves this consumer.
 */
class CustomSubscribeConsumer<T : ResponseData<*>>(private val baseConsumer: BaseConsumer<T>) : BaseConsumer<T>() {

    override fun onError(code: Int, msg: String) {
        try {
            baseConsumer.onError(code, msg)
            // This runs after the wrapped handler, so if that handler throws, the report and the
            // warning log are skipped and only the exception message is logged.
            postException("请求服务器发生逻辑错误")
            zhangw("服务器返回错误码：code=$code,msg=$msg")
        } catch (e: Exception) {
            zhange(e.message)
        }
    }

    override fun onSuccess(responseData: T, dataNotNull: Boolean) {
        try {
            baseConsumer.onSuccess(responseData, dataNotNull)
        } catch (e: Exception) {
            zhange(e.message)
        }
    }
}
