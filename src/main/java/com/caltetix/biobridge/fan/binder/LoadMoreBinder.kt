/*
 * Binds a footer row whose item is a status string rather than data. Each bind maps that string
 * either to the text shown or to a hidden footer.
 */
package com.caltetix.biobridge.fan.binder

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.caltetix.biobridge.R
import me.drakeet.multitype.ItemViewBinder

/**
 * The list's footer; its item is the load state (LoadMoreBinderKt.STATUS_*): "load_more" shows
 * that more is loading, "no_more" that the list is complete, "gone" hides it.
 */
class LoadMoreBinder : ItemViewBinder<String, LoadMoreBinder.LoadMoreHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): LoadMoreHolder =
        LoadMoreHolder(inflater.inflate(R.layout.item_load_more, parent, false))

    override fun onBindViewHolder(holder: LoadMoreHolder, item: String) {
        // Compares the item by value with the STATUS constants, so any string that is not one of
        // them falls through to the hidden branch.
        when (item) {
            LoadMoreBinderKt.STATUS_LOAD_MORE -> {
                // Visibility is set again in each branch because a recycled holder may still be
                // GONE from an earlier bind.
                holder.mTextView.visibility = View.VISIBLE
                holder.mTextView.text = "正在加载更多…"
            }
            LoadMoreBinderKt.STATUS_NO_MORE -> {
                holder.mTextView.visibility = View.VISIBLE
                holder.mTextView.text = "没有更多了"
            }
            else -> holder.mTextView.visibility = View.GONE
        }
    }

    class LoadMoreHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mTextView: TextView = itemView.findViewById(R.id.mLoadMoreTextView)
    }
}
