/*
 * Binds NewOrganSystemData into item_new_organ_system rows. The index image is loaded through
 * setImageByServiceFile, both names fill one text view, and taps go back to the screen through the
 * onClick lambda.
 */
package com.caltetix.biobridge.fan.binder

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.caltetix.biobridge.R
import com.caltetix.biobridge.fan.datas.NewOrganSystemData
import com.caltetix.biobridge.setImageByServiceFile
import me.drakeet.multitype.ItemViewBinder

/** An organ system's row of the organ report: its picture and names; a tap opens it. */
class NewOrganItemBinder(
    private val onClick: (NewOrganSystemData) -> Unit
) : ItemViewBinder<NewOrganSystemData, NewOrganItemBinder.NewOrganItemHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): NewOrganItemHolder =
        NewOrganItemHolder(inflater.inflate(R.layout.item_new_organ_system, parent, false))

    override fun onBindViewHolder(holder: NewOrganItemHolder, item: NewOrganSystemData) {
        // Only imgIndex is used here; the front, back and detail images and the organs array are
        // left for whatever handles the click.
        holder.mImageView.setImageByServiceFile(item.imgIndex)
        // The two names go on two lines of one view: name on the first line and nameEn below it.
        holder.mNameView.text = item.name + "\n" + item.nameEn
        holder.itemView.setOnClickListener { onClick(item) }
    }

    class NewOrganItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mImageView: ImageView = itemView.findViewById(R.id.mOrganSystemImageView)
        val mNameView: TextView = itemView.findViewById(R.id.mOrganSystemNameView)
    }
}
