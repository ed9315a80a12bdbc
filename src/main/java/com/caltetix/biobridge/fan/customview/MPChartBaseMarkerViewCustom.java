package com.caltetix.biobridge.fan.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import d.j.a.a.f.d_2;
import d.j.a.a.g.q_2;
import d.j.a.a.q.g_2;

import java.lang.ref.WeakReference;

public class MPChartBaseMarkerViewCustom extends RelativeLayout implements d_2 {

    public WeakReference<d.j.a.a.e.d_2> mWeakChart;

    /**
     * the offset on the x- and y-axis at which the marker should be drawn
     */
    public g_2 mOffset = new g_2();

    /**
     * reused result of getOffsetForDrawingAtPoint
     */
    public g_2 mOffset2 = new g_2();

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
    public void setOffset(g_2 offset) {
        mOffset = offset;
        if (mOffset == null) {
            mOffset = new g_2();
        }
    }

    /**
     * Sets the offset the MarkerView should be drawn with.
     */
    public void setOffset(float offsetX, float offsetY) {
        mOffset.c = offsetX;
        mOffset.d_4 = offsetY;
    }

    @Override
    public g_2 getOffset() {
        return mOffset;
    }

    @Override
    public g_2 getOffsetForDrawingAtPoint(float posX, float posY) {

        // The result goes into mOffset2 so the stored offset is not changed by clamping.
        g_2 offset = getOffset();
        mOffset2.c = offset.c;
        mOffset2.d_4 = offset.d_4;

        Object chart = getChartView();

        float width = getWidth();
        float height = getHeight();

        // keep the marker inside the chart bounds
        if (chart != null && posX + mOffset2.c + width > ((View) chart).getWidth()) {
            mOffset2.c = getOffsetRight().c;
        }

        // Applied after the right-edge check, so the left edge wins when the marker is wider than
        // the chart.
        if (posX + mOffset2.c < 0) {
            mOffset2.c = -posX;
        }

        // Example: posY 5 with offset -20 gives offset -5, so the marker's top is at 0.
        if (posY + mOffset2.d_4 < 0) {
            mOffset2.d_4 = -posY;
        } else if (chart != null && posY + height + mOffset2.d_4 > ((View) chart).getHeight()) {
            mOffset2.d_4 = ((View) chart).getHeight() - posY - height;
        }

        return mOffset2;
    }

    @Override
    public void refreshContent(q_2 e, d.j.a.a.j.d_2 highlight) {
        // The marker's size is measured again for each entry, as its content may have changed.
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {

        g_2 offset = getOffsetForDrawingAtPoint(posX, posY);

        // Saving and restoring the canvas keeps the translate from affecting later chart drawing.
        int saveId = canvas.save();

        canvas.translate(posX + offset.c, posY + offset.d_4);
        draw(canvas);
        canvas.restoreToCount(saveId);
    }

    /**
     * Returns the chart this marker belongs to, or null if none is set or it was collected.
     */
    public d.j.a.a.e.d_2 getChartView() {
        return mWeakChart == null ? null : mWeakChart.get();
    }

    /**
     * Sets the chart this marker belongs to; it is held weakly.
     */
    public void setChartView(d.j.a.a.e.d_2 chart) {
        // Held weakly so the marker does not keep a chart alive after it is gone.
        mWeakChart = new WeakReference<d.j.a.a.e.d_2>(chart);
    }

    public g_2 getOffsetRight() {
        return mOffset;
    }
}
