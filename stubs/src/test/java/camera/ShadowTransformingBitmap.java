// Stand-in for the device's bitmap transform (Bitmap.createBitmap with a Matrix), which
// Robolectric's legacy graphics sizes but leaves without pixels: the part of the source is drawn
// through the matrix (rotation, mirror, scale) pixel by pixel, nearest source pixel, as the phone
// turns a camera frame upright. Everything else is Robolectric's legacy bitmap. In Java, as it
// hides a static method of its parent shadow.
package camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

@Implements(Bitmap.class)
public class ShadowTransformingBitmap extends ShadowLegacyBitmap {

    /**
     * filter is ignored (nearest pixel; Android filters bilinearly when set and the matrix scales
     * or rotates), and a new bitmap is always made where Android returns an immutable whole source
     * under identity.
     */
    @Implementation
    protected static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix m, boolean filter) {
        Matrix matrix = m == null ? new Matrix() : m;
        RectF bounds = new RectF();
        matrix.mapRect(bounds, new RectF(0, 0, width, height));
        int w = Math.round(bounds.width());
        int h = Math.round(bounds.height());
        Bitmap result = Bitmap.createBitmap(w, h, source.getConfig() == null ? Bitmap.Config.ARGB_8888 : source.getConfig());
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, x, y, width, height);
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        int[] out = new int[w * h];
        float[] point = new float[2];
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                point[0] = bounds.left + i + 0.5f;
                point[1] = bounds.top + j + 0.5f;
                inverse.mapPoints(point);
                int sx = (int) Math.floor(point[0]);
                int sy = (int) Math.floor(point[1]);
                if (sx >= 0 && sx < width && sy >= 0 && sy < height) {
                    out[j * w + i] = pixels[sy * width + sx];
                }
            }
        }
        result.setPixels(out, 0, w, 0, 0, w, h);
        result.setDensity(source.getDensity());
        return result;
    }
}
