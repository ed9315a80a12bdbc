/*
 * Gives every screen one fixed setup order, and ties its pending requests and its PageManager
 * entry to its lifetime.
 */
package com.caltetix.biobridge.fan

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Base of the app's screens: sets [layoutId] as the content, then runs [initView], [initData] and
 * [addListener] in that order; keeps the screen in [PageManager]'s stack while it lives and disposes
 * the requests handed to [addDisposable] when it is destroyed.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * clear disposes every request added so far but leaves the container usable.
     */
    private val disposables = CompositeDisposable()

    abstract val layoutId: Int

    abstract fun initView()

    abstract fun initData()

    abstract fun addListener()

    /** True: the content is drawn under a translucent status bar. */
    open fun isTransStatusBarTheme(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isTransStatusBarTheme()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        PageManager.appManager.addActivity(this)
        // The layout is set before initView, so subclasses can look up their views there.
        setContentView(layoutId)
        initView()
        initData()
        addListener()
    }

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    override fun onDestroy() {
        // Disposing first keeps pending responses from reaching a screen that is being destroyed.
        disposables.clear()
        // Removed before super.onDestroy, so a later finishAllActivity no longer reaches this
        // screen.
        PageManager.appManager.removeActivity(this)
        super.onDestroy()
    }
}
