/*
 * Binds CellEntity items to item_cell rows in a multitype list. Each holder looks up its three
 * text views once, and each bind writes the name, yesterday's value and the health value into
 * them.
 */
package com.caltetix.biobridge.fan.binder

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.caltetix.biobridge.R
import com.caltetix.biobridge.data.CellEntity
import me.drakeet.multitype.ItemViewBinder

/** A cell's row: its name, yesterday's value ("-" when there is none) and the current one. */
class CeilBinder : ItemViewBinder<CellEntity, CeilBinder.CeilHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): CeilHolder =
        CeilHolder(inflater.inflate(R.layout.item_cell, parent, false))

    override fun onBindViewHolder(holder: CeilHolder, item: CellEntity) {
        holder.mNameView.text = item.cellName
        // A negative yesterday marks a missing value, so -1 shows "-" while 0 shows "0".
        holder.mYesterdayView.text = if (item.yesterday < 0) "-" else item.yesterday.toString()
        // The today column shows the entity's health value, turned into text with no formatting.
        holder.mTodayView.text = item.health.toString()
    }

    class CeilHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mNameView: TextView = itemView.findViewById(R.id.mCeilNameTextView)
        val mYesterdayView: TextView = itemView.findViewById(R.id.mCeilYesterdayTextView)
        val mTodayView: TextView = itemView.findViewById(R.id.mCeilTodayTextView)
    }
}
