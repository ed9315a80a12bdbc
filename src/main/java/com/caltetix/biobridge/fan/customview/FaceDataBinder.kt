/*
 * Binds ImgData into item_face_data cells. The image reference goes to setImageByServiceFile and
 * the caption is written as it is, with both views found once per holder.
 */
package com.caltetix.biobridge.fan.customview

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.caltetix.biobridge.R
import com.caltetix.biobridge.data.ImgData
import com.caltetix.biobridge.setImageByServiceFile
import me.drakeet.multitype.ItemViewBinder

/**
 * A cell of a face match result card (FaceMatchResultItemView): the image, fetched from the file
 * server unless it is stored already, over its caption.
 */
class FaceDataBinder : ItemViewBinder<ImgData, FaceDataBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder =
            ViewHolder(inflater.inflate(R.layout.item_face_data, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, item: ImgData) {
        // Called on every bind, so a recycled cell is always handed the new item's image
        // reference.
        holder.mImageView.setImageByServiceFile(item.img)
        holder.mTextView.text = item.text
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mImageView: ImageView = itemView.findViewById(R.id.mFaceDataImageView)
        val mTextView: TextView = itemView.findViewById(R.id.mFaceDataTextView)
    }
}
