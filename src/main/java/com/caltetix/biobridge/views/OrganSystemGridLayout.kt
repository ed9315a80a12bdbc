/*
 * Builds a square-tiled grid of organ entries, three per row, inside this ConstraintLayout.
 * setData stores the list and calls invalidateViews, which makes one FrameLayout per entry: an
 * image with a name label laid over it, and a tap handler. createItemLayoutParams links each tile
 * to its neighbours through ids from getIdByIndex, so every tile's position depends on the ids of
 * the tiles around it.
 */
package com.caltetix.biobridge.views

import android.content.Context
import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.caltetix.biobridge.R
import com.caltetix.biobridge.fan.NewOrganDetailActivity
import com.caltetix.biobridge.fan.datas.NewOrganData
import com.caltetix.biobridge.setImageByServiceFile
import fan.zhang.system.func.dp2px
import fan.zhang.system.func.getDimensPx
import fan.zhang.system.func.getResourceColor
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sdk27.coroutines.onClick

class OrganSystemGridLayout(context: Context, attributeSet: AttributeSet) : ConstraintLayout(context, attributeSet) {
    /**
     * Only setData rebuilds the tiles; assigning this property directly leaves the shown views
     * unchanged.
     */
    var mOrganDataList: List<NewOrganData>? = null

    /**
     * Tiles per row; also sets each tile's width share in createItemLayoutParams.
     */
    private val columnCount = 3

    private fun invalidateViews() {
        mOrganDataList?.apply {
            forEachIndexed { index, data ->
                val item = FrameLayout(context).apply {
                    // Other tiles' constraints refer to this tile through the same index-derived
                    // id, so each index must map to a distinct id.
                    id = getIdByIndex(index)
                    setBackgroundResource(R.drawable.shape_organ_system_item)
                    // The full list size is passed so the tile can tell whether it is the last
                    // item or in the last row.
                    layoutParams = createItemLayoutParams(index, size)

                    val padding = context.dp2px(3f)
                    setPadding(padding, padding, padding, padding)

                    addView(ImageView(context).apply {
                        setBackgroundResource(R.drawable.shape_organ_system_item_image)
                        layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
                        setImageByServiceFile(data.img, 5f)
                    })

                    addView(TextView(context).apply {
                        setTextColor(context.getResourceColor(R.color.white))
                        setBackgroundResource(R.drawable.shape_organ_system_item_text)
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getDimensPx(R.dimen.text_very_small))
                        layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
                        gravity = Gravity.CENTER
                        // Shows the name, then nameEn on a second line.
                        text = data.name + "\n" + data.nameEn
                    })

                    // Opens the detail page of the clicked organ
                    onClick {
                        val intent = Intent(context, NewOrganDetailActivity::class.java)
                        intent.putExtra("organData", data)
                        context.startActivity(intent)
                    }
                }
                addView(item)
            }
        }
    }

    private fun createItemLayoutParams(index: Int, itemCount: Int): ConstraintLayout.LayoutParams {
        // A 0 by 0 size means match-constraint: width comes from the percent below, and height
        // from the ratio.
        return LayoutParams(0, 0).apply {
            dimensionRatio = "H,1:1"
            // 1 / (3 + 1) = 0.25 of the parent width, which leaves room for the spread chain's
            // gaps.
            matchConstraintPercentWidth = 1f / (columnCount + 1)

            val column = index % columnCount
            val row = index / columnCount
            val isFirstRow = row == 0
            val isLastItem = index == itemCount - 1
            // With 5 items, (5 - 1) / 3 = 1, so row 1 (indexes 3 and 4) is the last row.
            val isLastRow = row == (itemCount - 1) / columnCount

            val nextIdFunc = { getIdByIndex(index + 1) }
            val preIdFunc = { getIdByIndex(index - 1) }
            val aboveIdFunc = { getIdByIndex(index - columnCount) }
            val belowIdFunc = { getIdByIndex(index + columnCount) }

            // Column 0 holds the vertical position and starts the horizontal chain; columns 1 and
            // 2 align to their left neighbour.
            when (column) {
                0 -> {
                    leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                    // The first row sits below mNewOrganDetailDownView; later rows sit below the
                    // tile three indexes earlier.
                    topToBottom = if (isFirstRow) R.id.mNewOrganDetailDownView else aboveIdFunc()
                    // If a row ends early, its last tile links to the parent's right edge instead
                    // of a missing next tile; for example, with 4 items, index 3 is alone in its
                    // row.
                    if (isLastItem) rightToRight = ConstraintLayout.LayoutParams.PARENT_ID else rightToLeft = nextIdFunc()
                    if (!isLastRow) bottomToTop = belowIdFunc()
                    if (!isFirstRow) topMargin = context.dp2px(10f)
                    horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD
                }
                1 -> {
                    leftToRight = preIdFunc()
                    if (isLastItem) rightToRight = ConstraintLayout.LayoutParams.PARENT_ID else rightToLeft = nextIdFunc()
                    // Top and bottom both match the previous tile, so the tiles in a row share its
                    // vertical position.
                    topToTop = preIdFunc()
                    bottomToBottom = preIdFunc()
                }
                2 -> {
                    leftToRight = preIdFunc()
                    // Column 2 always ends its row's chain at the parent's right edge.
                    rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                    topToTop = preIdFunc()
                    bottomToBottom = preIdFunc()
                }
            }
        }
    }

    private fun getIdByIndex(index: Int): Int {
        // Resolves the id by looking up the name string built from the index.
        return OrganSystemGridLayoutKt.getIdByString(context, "organ_slogan_$index")
    }

    fun setData(organDataList: List<NewOrganData>) {
        mOrganDataList = organDataList
        invalidateViews()
    }
}
