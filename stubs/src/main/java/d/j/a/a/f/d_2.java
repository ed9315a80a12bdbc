// Stand-in for MPAndroidChart 3.1.0 com.github.mikephil.charting.components.IMarker under its
// obfuscated name d.j.a.a.f.d_2: the view a chart draws over the selected entry.
package d.j.a.a.f;

import android.graphics.Canvas;

import d.j.a.a.g.q_2;
import d.j.a.a.q.g_2;

public interface d_2 {

    g_2 getOffset();

    g_2 getOffsetForDrawingAtPoint(float posX, float posY);

    void refreshContent(q_2 e, d.j.a.a.j.d_2 highlight);

    void draw(Canvas canvas, float posX, float posY);
}
