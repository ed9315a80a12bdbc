/*
 * Binds each HealthDataV2ItemData of a MultiType adapter to a single TextView: the text comes from
 * getSpannableContent and the icon sits above it as a compound drawable.
 */
package com.caltetix.biobridge.fan

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.caltetix.biobridge.R
import me.drakeet.multitype.ItemViewBinder

/**
 * A tile of the metric grid: the metric's icon over its title and score. A tap hands the tile to
 * [onClick]; EMPTY tiles only fill the grid and take no taps.
 */
class HealthDataV2Binder(private val onClick: (HealthDataV2ItemData) -> Unit) :
        ItemViewBinder<HealthDataV2ItemData, HealthDataV2Binder.ViewHolder>() {

    /**
     * attachToRoot is false because the RecyclerView adds the view itself.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder =
            ViewHolder(inflater.inflate(R.layout.item_health_data_v2, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, item: HealthDataV2ItemData) {
        holder.mContentView.text = item.getSpannableContent(holder.itemView.context)
        // Icon id 0 means no top drawable, which is what EMPTY gives.
        holder.mContentView.setCompoundDrawablesWithIntrinsicBounds(0, item.project.iconResourceId, 0, 0)
        if (item.project == HealthDataProject.EMPTY) {
            // Holders are recycled, so a holder that showed a metric keeps its listener unless it
            // is removed here when reused for EMPTY.
            holder.itemView.setOnClickListener(null)
            holder.itemView.isClickable = false
        } else {
            // Setting a listener also makes the view clickable again after an EMPTY binding turned
            // that off.
            holder.itemView.setOnClickListener { onClick(item) }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mContentView: TextView = itemView.findViewById(R.id.mHealthDataV2ItemTextView)
    }
}
