/*
 * Binds OrganData into item_organ rows with three text columns. It takes no callbacks, so these
 * rows are display only.
 */
package com.caltetix.biobridge.fan.binder

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.caltetix.biobridge.R
import com.caltetix.biobridge.fan.datas.OrganData
import me.drakeet.multitype.ItemViewBinder

/** A row of the organ report: organ, the part measured and its score. */
class OrganItemBinder : ItemViewBinder<OrganData, OrganItemBinder.OrganItemHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): OrganItemHolder =
        OrganItemHolder(inflater.inflate(R.layout.item_organ, parent, false))

    override fun onBindViewHolder(holder: OrganItemHolder, item: OrganData) {
        holder.mNameView.text = item.organName
        holder.mAnatomyView.text = item.anatomyName
        // score is an Int, so it is written as plain digits with no rounding or unit; for example,
        // 87 shows as "87".
        holder.mScoreView.text = item.score.toString()
    }

    /**
     * The holder looks up its three views once, when the row is created, so each bind only sets
     * text.
     */
    class OrganItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mNameView: TextView = itemView.findViewById(R.id.mOrganItemNameView)
        val mAnatomyView: TextView = itemView.findViewById(R.id.mOrganItemAnatomyView)
        val mScoreView: TextView = itemView.findViewById(R.id.mOrganItemScoreView)
    }
}
