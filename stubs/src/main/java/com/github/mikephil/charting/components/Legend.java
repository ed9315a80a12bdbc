// Stand-in for MPAndroidChart 3.1.0 com.github.mikephil.charting.components.Legend: lays out and draws
// the colour key of the data sets.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class Legend extends ComponentBase {

    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }

    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    protected LegendVerticalAlignment mVerticalAlignment = LegendVerticalAlignment.BOTTOM;
    protected LegendHorizontalAlignment mHorizontalAlignment = LegendHorizontalAlignment.LEFT;
    protected LegendOrientation mOrientation = LegendOrientation.HORIZONTAL;
    protected boolean mDrawInside = false;
    protected boolean mWordWrapEnabled = false;
    /** size of the colour square, dp */
    protected float mFormSize = 8f;
    /** extra space between rows, dp */
    protected float mYEntrySpace = 0f;

    private final List<String> mLabels = new ArrayList<>();
    private final List<Integer> mColors = new ArrayList<>();
    private final List<List<Integer>> mRows = new ArrayList<>();
    private float mRowHeight;

    public LegendVerticalAlignment getVerticalAlignment() {
        return mVerticalAlignment;
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
        mVerticalAlignment = alignment;
    }

    public LegendHorizontalAlignment getHorizontalAlignment() {
        return mHorizontalAlignment;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
        mHorizontalAlignment = alignment;
    }

    public void setOrientation(LegendOrientation orientation) {
        mOrientation = orientation;
    }

    public void setDrawInside(boolean drawInside) {
        mDrawInside = drawInside;
    }

    public boolean isDrawInsideEnabled() {
        return mDrawInside;
    }

    public boolean isWordWrapEnabled() {
        return mWordWrapEnabled;
    }

    public void setWordWrapEnabled(boolean enabled) {
        mWordWrapEnabled = enabled;
    }

    /** Size of the colour square, in dp. */
    public void setFormSize(float size) {
        mFormSize = size;
    }

    /** Extra space between rows, in dp. */
    public void setYEntrySpace(float space) {
        mYEntrySpace = space;
    }

    /** The chart hands over one label and colour per key entry. */
    public void setEntries(List<String> labels, List<Integer> colors) {
        // MPAndroidChart's Legend takes LegendEntry objects; this stub takes labels and colours as
        // two lists that are paired by index.
        mLabels.clear();
        mColors.clear();
        mLabels.addAll(labels);
        mColors.addAll(colors);
    }

    private float itemWidth(Paint paint, int k, float density) {
        String label = mLabels.get(k);
        float text = label == null || label.isEmpty() ? 0f : 5f * density + paint.measureText(label);
        return mFormSize * density + text;
    }

    /** Splits the entries into rows no wider than maxWidth and returns the height they need. */
    public float calculateHeight(Paint paint, float maxWidth, float density) {
        paint.setTextSize(mTextSize * density);
        mRows.clear();
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Each row here gets mYEntrySpace added, the last row too, and is at least as tall as the
        // colour square; MPAndroidChart adds the space only between rows and uses the text line
        // height.
        mRowHeight = Math.max(mFormSize * density, fm.descent - fm.ascent) + mYEntrySpace * density;
        float gap = 6f * density;
        List<Integer> row = new ArrayList<>();
        float rowWidth = 0f;
        for (int k = 0; k < mLabels.size(); k++) {
            float w = itemWidth(paint, k, density);
            boolean newRow = mOrientation == LegendOrientation.VERTICAL
                    || (mWordWrapEnabled && !row.isEmpty() && rowWidth + gap + w > maxWidth);
            if (newRow && !row.isEmpty()) {
                mRows.add(row);
                row = new ArrayList<>();
                rowWidth = 0f;
            }
            rowWidth += (row.isEmpty() ? 0f : gap) + w;
            row.add(k);
        }
        if (!row.isEmpty()) {
            mRows.add(row);
        }
        return mRows.size() * mRowHeight;
    }

    /** Draws the rows laid out by calculateHeight inside the given area. */
    public void render(Canvas canvas, Paint paint, RectF area, float density) {
        // MPAndroidChart's Legend draws nothing itself (LegendRenderer does that); in this stub
        // the legend draws its own rows, and its forms are always filled squares.
        if (!mEnabled || mRows.isEmpty()) {
            return;
        }
        paint.setTextSize(mTextSize * density);
        float gap = 6f * density;
        float total = mRows.size() * mRowHeight;
        float top;
        if (mVerticalAlignment == LegendVerticalAlignment.TOP) {
            top = area.top;
        } else if (mVerticalAlignment == LegendVerticalAlignment.CENTER) {
            top = area.centerY() - total / 2f;
        } else {
            top = area.bottom - total;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (List<Integer> row : mRows) {
            float width = 0f;
            for (int k : row) {
                width += (width == 0f ? 0f : gap) + itemWidth(paint, k, density);
            }
            float x;
            if (mHorizontalAlignment == LegendHorizontalAlignment.CENTER) {
                x = area.centerX() - width / 2f;
            } else if (mHorizontalAlignment == LegendHorizontalAlignment.RIGHT) {
                x = area.right - width;
            } else {
                x = area.left;
            }
            float centerY = top + mRowHeight / 2f;
            for (int k : row) {
                float form = mFormSize * density;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(mColors.get(k));
                canvas.drawRect(x, centerY - form / 2f, x + form, centerY + form / 2f, paint);
                String label = mLabels.get(k);
                if (label != null && !label.isEmpty()) {
                    paint.setColor(mTextColor);
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(label, x + form + 5f * density, centerY - (fm.ascent + fm.descent) / 2f, paint);
                }
                x += itemWidth(paint, k, density) + gap;
            }
            top += mRowHeight;
        }
    }
}
