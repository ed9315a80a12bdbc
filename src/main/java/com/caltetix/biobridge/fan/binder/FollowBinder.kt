/*
 * Turns FollowEntity items into item_follow rows and hands user actions back to the screen through
 * the two lambdas given at construction, so the binder keeps no state of its own.
 */
package com.caltetix.biobridge.fan.binder

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.caltetix.biobridge.R
import com.caltetix.biobridge.fan.datas.FollowEntity
import me.drakeet.multitype.ItemViewBinder

/** A followed user's row: tap opens their data, the button stops following. */
class FollowBinder(
    private val onFollowClickListener: (FollowEntity) -> Unit,
    private val onDeleteFollowListener: (FollowEntity) -> Unit
) : ItemViewBinder<FollowEntity, FollowBinder.FollowHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): FollowHolder =
        FollowHolder(inflater.inflate(R.layout.item_follow, parent, false))

    override fun onBindViewHolder(holder: FollowHolder, item: FollowEntity) {
        holder.mNameView.text = item.nickname
        // Listeners are set again on every bind because a recycled holder would otherwise keep the
        // closure of the entity it showed last.
        holder.itemView.setOnClickListener { onFollowClickListener(item) }
        // Only the delete view reports a removal; a tap anywhere else on the row goes to the
        // follow-click lambda.
        holder.mDeleteView.setOnClickListener { onDeleteFollowListener(item) }
    }

    class FollowHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mNameView: TextView = itemView.findViewById(R.id.mFollowNameView)
        val mDeleteView: View = itemView.findViewById(R.id.mFollowDeleteView)
    }
}
