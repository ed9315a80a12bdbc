/*
 * Loads the page named by the launching intent into a MallWebView. The title and the header-token
 * flag are set before the page loads, and the back key walks the page history before it closes the
 * screen.
 */
package com.caltetix.biobridge.fan

import android.widget.TextView
import com.caltetix.biobridge.R

/**
 * Shows a web page (extra "url") under a title (extra "title") in a MallWebView, which adds the
 * user's token to the address and, when extra "withHeaderToken" is true, to the headers.
 */
class WebActivity : BaseActivity() {

    private lateinit var mWebView: MallWebView

    override val layoutId: Int
        get() = R.layout.activity_web

    override fun initView() {
        mWebView = findViewById(R.id.mWebView)
        findViewById<TextView>(R.id.mWebTitleView).text = intent.getStringExtra(WebConstants.EXTRA_TITLE) ?: ""
        // This is set in initView, before initData loads the page, so the first request already
        // carries the header choice.
        mWebView.addHeaderToken = intent.getBooleanExtra(WebConstants.EXTRA_WITH_HEADER_TOKEN, false)
    }

    override fun initData() {
        val url = intent.getStringExtra(WebConstants.EXTRA_URL)
        // A missing or empty address closes the screen at once.
        if (url.isNullOrEmpty()) {
            finish()
            return
        }
        mWebView.loadUrl(url)
    }

    override fun addListener() {
        findViewById<TextView>(R.id.mWebBackView).setOnClickListener { onBackPressed() }
    }

    override fun onBackPressed() {
        if (mWebView.canGoBack()) mWebView.goBack() else super.onBackPressed()
    }
}
