// Stand-in for MPAndroidChart 3.1.0 com.github.mikephil.charting.components.LimitLine under its
// obfuscated name d.j.a.a.f.g_2 (a_2 = LimitLabelPosition): a labelled guide line at one axis value.
package d.j.a.a.f;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.components.ComponentBase;

public class g_2 extends ComponentBase {

    public enum a_2 { LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM }

    private final float mLimit;
    private final String mLabel;
    /** dp */
    private float mLineWidth = 2f;
    private int mLineColor = Color.rgb(237, 91, 91);
    private DashPathEffect mDashPathEffect = null;
    protected a_2 mLabelPosition = a_2.RIGHT_TOP;

    public g_2(float limit, String label) {
        mLimit = limit;
        mLabel = label;
    }

    public float getLimit() {
        return mLimit;
    }

    public String getLabel() {
        return mLabel;
    }

    /** dp, kept between 0.2 and 12 */
    public void setLineWidth(float width) {
        mLineWidth = Math.max(0.2f, Math.min(12f, width));
    }

    /** obfuscated setLineWidth */
    public void d(float width) {
        setLineWidth(width);
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public int getLineColor() {
        return mLineColor;
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        mDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    /** obfuscated enableDashedLine */
    public void a(float lineLength, float spaceLength, float phase) {
        enableDashedLine(lineLength, spaceLength, phase);
    }

    public DashPathEffect getDashPathEffect() {
        return mDashPathEffect;
    }

    /** obfuscated setLabelPosition */
    public void a(a_2 position) {
        mLabelPosition = position;
    }

    public a_2 getLabelPositionKey() {
        return mLabelPosition;
    }
}
