package com.caltetix.biobridge.fan.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.lang.ref.WeakReference;

public class MPChartBaseMarkerViewCustom extends RelativeLayout implements IMarker {

    public WeakReference<Chart> mWeakChart;

    /**
     * the offset on the x- and y-axis at which the marker should be drawn
     */
    public MPPointF mOffset = new MPPointF();

    /**
     * reused result of getOffsetForDrawingAtPoint
     */
    public MPPointF mOffset2 = new MPPointF();

    /**
     * Constructor. Sets the layout that should be inflated.
     *
     * @param layoutResource The layoutresource to be inflated.
     */
    public MPChartBaseMarkerViewCustom(Context context, int layoutResource) {
        super(context);
        setupLayoutResource(layoutResource);
    }

    /**
     * Inflates the layout of the MarkerView from the specified resource.
     */
    private void setupLayoutResource(int layoutResource) {

        // The inflated layout is attached to this view, which it then returns.
        View inflated = LayoutInflater.from(getContext()).inflate(layoutResource, this);

        inflated.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Measuring and laying out at once gives the marker a size before its first draw.
        inflated.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        inflated.layout(0, 0, inflated.getMeasuredWidth(), inflated.getMeasuredHeight());
    }

    /**
     * Sets the offset the MarkerView should be drawn with; null resets it to a new zero offset.
     */
    public void setOffset(MPPointF offset) {
        mOffset = offset;
        if (mOffset == null) {
            mOffset = new MPPointF();
        }
    }

    /**
     * Sets the offset the MarkerView should be drawn with.
     */
    public void setOffset(float offsetX, float offsetY) {
        mOffset.x = offsetX;
        mOffset.y = offsetY;
    }

    @Override
    public MPPointF getOffset() {
        return mOffset;
    }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {

        // The result goes into mOffset2 so the stored offset is not changed by clamping.
        MPPointF offset = getOffset();
        mOffset2.x = offset.x;
        mOffset2.y = offset.y;

        Object chart = getChartView();

        float width = getWidth();
        float height = getHeight();

        // keep the marker inside the chart bounds
        if (chart != null && posX + mOffset2.x + width > ((View) chart).getWidth()) {
            mOffset2.x = getOffsetRight().x;
        }

        // Applied after the right-edge check, so the left edge wins when the marker is wider than
        // the chart.
        if (posX + mOffset2.x < 0) {
            mOffset2.x = -posX;
        }

        // Example: posY 5 with offset -20 gives offset -5, so the marker's top is at 0.
        if (posY + mOffset2.y < 0) {
            mOffset2.y = -posY;
        } else if (chart != null && posY + height + mOffset2.y > ((View) chart).getHeight()) {
            mOffset2.y = ((View) chart).getHeight() - posY - height;
        }

        return mOffset2;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The marker's size is measured again for each entry, as its content may have changed.
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {

        MPPointF offset = getOffsetForDrawingAtPoint(posX, posY);

        // Saving and restoring the canvas keeps the translate from affecting later chart drawing.
        int saveId = canvas.save();

        canvas.translate(posX + offset.x, posY + offset.y);
        draw(canvas);
        canvas.restoreToCount(saveId);
    }

    /**
     * Returns the chart this marker belongs to, or null if none is set or it was collected.
     */
    public Chart getChartView() {
        return mWeakChart == null ? null : mWeakChart.get();
    }

    /**
     * Sets the chart this marker belongs to; it is held weakly.
     */
    public void setChartView(Chart chart) {
        // Held weakly so the marker does not keep a chart alive after it is gone.
        mWeakChart = new WeakReference<Chart>(chart);
    }

    public MPPointF getOffsetRight() {
        return mOffset;
    }
}
