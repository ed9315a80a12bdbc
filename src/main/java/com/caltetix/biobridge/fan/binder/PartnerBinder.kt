/*
 * Binds PartnerEntity items into item_partner rows and leaves every decision to the screen. It
 * writes the two text fields, hands the three state icon views to onBindIcons for the screen to
 * style, and forwards taps, long presses and face-button taps to the matching lambdas. The
 * activity it holds is only checked for finishing, so no callback runs once the screen is closing.
 */
package com.caltetix.biobridge.fan.binder

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.caltetix.biobridge.R
import com.caltetix.biobridge.fan.datas.PartnerEntity
import me.drakeet.multitype.ItemViewBinder

/**
 * A partner row: name and mobile (tap: [onItemClick], long press: [onItemLongClick]), three state
 * icons that [onBindIcons] fills (heart rate, blood pressure, sport) and the face button ([onFaceClick]).
 */
class PartnerBinder(
    private val activity: Activity,
    private val onItemClick: (PartnerEntity) -> Unit,
    private val onFaceClick: (PartnerEntity) -> Unit,
    private val onBindIcons: (PartnerEntity, View, View, View) -> Unit,
    private val onItemLongClick: (PartnerEntity) -> Unit
) : ItemViewBinder<PartnerEntity, PartnerBinder.PartnerHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): PartnerHolder =
        PartnerHolder(inflater.inflate(R.layout.item_partner, parent, false))

    override fun onBindViewHolder(holder: PartnerHolder, item: PartnerEntity) {
        // A null nickname or mobile shows as empty text, so a recycled row never keeps the
        // previous partner's values.
        holder.mNameView.text = item.nickname ?: ""
        holder.mMobileView.text = item.mobile ?: ""
        // onBindIcons runs on every bind and must set each icon's state itself, since recycled
        // views keep whatever it set before.
        onBindIcons(item, holder.mHeartRateView, holder.mBloodPressureView, holder.mSportView)
        holder.itemView.setOnClickListener { if (!activity.isFinishing) onItemClick(item) }
        // The long-press handler returns true in every case, consuming the press even when the
        // activity is finishing, so no plain click follows it.
        holder.itemView.setOnLongClickListener { if (!activity.isFinishing) onItemLongClick(item); true }
        holder.mFaceView.setOnClickListener { if (!activity.isFinishing) onFaceClick(item) }
    }

    class PartnerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mNameView: TextView = itemView.findViewById(R.id.mPartnerNameView)
        val mMobileView: TextView = itemView.findViewById(R.id.mPartnerMobileView)
        val mHeartRateView: View = itemView.findViewById(R.id.mPartnerHeartRateView)
        val mBloodPressureView: View = itemView.findViewById(R.id.mPartnerBloodPressureView)
        val mSportView: View = itemView.findViewById(R.id.mPartnerSportView)
        val mFaceView: View = itemView.findViewById(R.id.mPartnerFaceView)
    }
}
