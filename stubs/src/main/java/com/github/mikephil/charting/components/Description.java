// Stand-in for MPAndroidChart 3.1.0 com.github.mikephil.charting.components.Description: the chart's
// caption text.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {

    private String mText = "Description Label";
    private boolean mPositionSet = false;
    private float mPosX;
    private float mPosY;

    public Description() {
        // Stays 8 dp here; MPAndroidChart converts it to pixels.
        mTextSize = 8f;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    /** Position in pixels of the text's right end (the text is drawn right-aligned). */
    public void setPosition(float x, float y) {
        mPosX = x;
        mPosY = y;
        mPositionSet = true;
    }

    public boolean isPositionSet() {
        return mPositionSet;
    }

    public float getPosX() {
        return mPosX;
    }

    public float getPosY() {
        return mPosY;
    }
}
