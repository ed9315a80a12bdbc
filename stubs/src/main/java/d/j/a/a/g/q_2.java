// Stand-in for MPAndroidChart 3.1.0 com.github.mikephil.charting.data.Entry under its obfuscated name
// d.j.a.a.g.q_2 (the real name is a typealias to this class): one data point, x, y and an optional tag.
package d.j.a.a.g;

public class q_2 {

    private float mX;
    private float mY;
    private Object mData;

    public q_2() {
    }

    public q_2(float x, float y) {
        mX = x;
        mY = y;
    }

    public q_2(float x, float y, Object data) {
        this(x, y);
        mData = data;
    }

    public float getX() {
        return mX;
    }

    public void setX(float x) {
        mX = x;
    }

    /** obfuscated getX */
    public float e() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public void setY(float y) {
        mY = y;
    }

    public Object getData() {
        return mData;
    }

    public void setData(Object data) {
        mData = data;
    }

    @Override
    public String toString() {
        return "Entry, x: " + mX + " y: " + mY;
    }
}
