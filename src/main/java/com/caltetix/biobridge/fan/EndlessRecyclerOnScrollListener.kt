/*
 * Turns scroll events of a list with a LinearLayoutManager into a load-more callback; subclasses
 * override onLoadNextPage.
 */
package com.caltetix.biobridge.fan

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

/** Calls [onLoadNextPage] when a list scrolled down shows its last item. */
open class EndlessRecyclerOnScrollListener : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Only downward scrolls count; upward scrolls and layout-only calls (dy 0) are ignored.
        if (dy <= 0) return
        val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        // With 20 items this fires once position 19 is visible, and again on every further
        // downward step while it stays visible.
        if (manager.findLastVisibleItemPosition() >= manager.itemCount - 1) {
            onLoadNextPage(recyclerView)
        }
    }

    open fun onLoadNextPage(view: View?) {}
}
