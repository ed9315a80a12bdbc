/*
 * Binds a String, the system's name, into an item_cell_system header row. The holder looks up its
 * one text view once, and each bind only sets the text.
 */
package com.caltetix.biobridge.fan.binder

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.caltetix.biobridge.R
import me.drakeet.multitype.ItemViewBinder

/** The header row of a body system in the cell-energy list. */
class CeilSystemBinder : ItemViewBinder<String, CeilSystemBinder.CeilSystemHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): CeilSystemHolder =
        CeilSystemHolder(inflater.inflate(R.layout.item_cell_system, parent, false))

    /**
     * The item is shown as given, with no formatting or fallback for an empty name.
     */
    override fun onBindViewHolder(holder: CeilSystemHolder, item: String) {
        holder.mCeilSystemTextView.text = item
    }

    class CeilSystemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mCeilSystemTextView: TextView = itemView.findViewById(R.id.mCeilSystemTextView)
    }
}
