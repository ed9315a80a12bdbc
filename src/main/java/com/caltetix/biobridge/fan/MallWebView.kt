/*
 * A WebView subclass that attaches the user's token to every page load. Every load goes through
 * the two-argument loadUrl, which adds the token to the URL as a query parameter and, when
 * addHeaderToken is set, as a request header. The one-argument loadUrl first starts a notification
 * request when the URL contains "token", and shows a dialog if that request succeeds. It then
 * hands the URL to the two-argument overload without waiting for the request. The init block sets
 * zoom, layout and no-cache settings once, at construction.
 */
package com.caltetix.biobridge.fan

import android.content.Context
import android.os.Build
import android.support.v4.app.FragmentActivity
import android.util.AttributeSet
import android.webkit.WebSettings
import android.webkit.WebView
import com.caltetix.biobridge.ApiService
import com.caltetix.biobridge.customSubscribe
import com.caltetix.biobridge.fan.analysis.lunar.LunarDialog
import com.caltetix.biobridge.fan.datas.ResponseData
import com.caltetix.biobridge.fan.rx.BaseConsumer
import com.caltetix.biobridge.fan.shared.getToken
import com.google.gson.JsonElement
import fan.zhang.utils.logd

class MallWebView(context: Context, attributeSet: AttributeSet) : WebView(context, attributeSet) {

    /**
     * Read on every two-argument load, so a change applies from the next load on.
     */
    var addHeaderToken = true


    init {
        if (Build.VERSION.SDK_INT >= 21) {
            //需要设置webview允许其加载http与https混合内容
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        settings.apply {
            pluginState = WebSettings.PluginState.ON
            useWideViewPort = true
            allowFileAccess = true // 设置可以访问文件
            setSupportZoom(true) // 支持缩放
            loadWithOverviewMode = true
            cacheMode = WebSettings.LOAD_NO_CACHE  //不使用缓存
            builtInZoomControls = true  //显示放大缩小 controller
            useWideViewPort = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN //自适应屏幕
            loadWithOverviewMode = true
        }
    }

    override fun loadUrl(url: String?, additionalHttpHeaders: MutableMap<String, String>?) {
        val token = getToken().toString()

        var uu = url.toString()
        // The check is a plain substring test for keyToken, so a URL that already has it gets
        // neither the token nor the timestamp. For example, "h/p?a=1" becomes
        // "h/p?a=1&Authorization=<token>&t=<millis>".
        if (!uu.contains(keyToken)) {
            uu = uu + (if (uu.contains("?")) '&' else '?') + "$keyToken=$token&t=${System.currentTimeMillis()}"
        }
        val ttttttttt = mutableMapOf<String, String>()

        // Caller headers are copied first, so the token header below replaces any Authorization
        // header the caller gave.
        if (additionalHttpHeaders != null) {
            ttttttttt.putAll(additionalHttpHeaders)
        }
        if (addHeaderToken) {
            ttttttttt[keyToken] = "$token"
        }
        // 日志中不输出 token
        "loadUrl:${uu.replace("$keyToken=$token", "$keyToken=***")}".logd()
        super.loadUrl(uu, ttttttttt)
    }

    override fun loadUrl(url: String?) {
        // A null url throws here. The match is on the literal, case-sensitive "token", not on
        // keyToken.
        if (url!!.indexOf("token") >= 0) {

            ApiService.Factory.create().getNotification()
                    .customSubscribe(context, "", object : BaseConsumer<ResponseData<JsonElement>>() {
                        override fun onError(code: Int, msg: String) {
                        }

                        override fun onSuccess(responseData: ResponseData<JsonElement>, flag: Boolean) {
                            // The success callback needs the context to be a FragmentActivity, or
                            // the cast in activity throws.
                            LunarDialog().show(activity.supportFragmentManager, "dailyDialog")
                        }
                    })
        }
        loadUrl(url, null)
    }

    private val activity: FragmentActivity
        get() {
            return context as FragmentActivity
        }


    /**
     * Used both as the query parameter name and as the header name.
     */
    private val keyToken = "Authorization"
}
