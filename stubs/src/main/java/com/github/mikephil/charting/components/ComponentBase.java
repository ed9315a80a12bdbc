// Stand-in for MPAndroidChart 3.1.0 com.github.mikephil.charting.components.ComponentBase: the on/off
// switch and text size every chart part shares.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {

    protected boolean mEnabled = true;
    /** text size in dp */
    protected float mTextSize = 10f;
    protected int mTextColor = Color.BLACK;

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public float getTextSize() {
        return mTextSize;
    }

    /** Text size in dp. */
    public void setTextSize(float size) {
        // Kept as given, in dp; MPAndroidChart clamps it to 6–24 and stores pixels.
        mTextSize = size;
    }

    public int getTextColor() {
        return mTextColor;
    }
}
