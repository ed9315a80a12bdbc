/*
 * Computes per-cell offsets from a cell's adapter position alone, so the gaps need no knowledge of
 * cell sizes.
 */
package com.caltetix.biobridge.fan

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Even gaps of [space] px between the cells of a grid of [spanCount] columns: between columns
 * (split so every cell keeps the same width) and above every row but the first.
 */
class GridDecoration(private val space: Int, private val spanCount: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val column = position % spanCount
        // With space 12 and 3 columns: column 0 gets left 0 and right 8, column 1 left 4 and right
        // 4, column 2 left 8 and right 0, so every cell gives up 8 px.
        outRect.left = column * space / spanCount
        outRect.right = space - (column + 1) * space / spanCount
        // Positions below spanCount form the first row and get no top gap.
        outRect.top = if (position >= spanCount) space else 0
    }
}
