/*
 * Holds app-wide static state: the context and display metrics captured by init, a display range
 * used to scale designed sizes, and a shared HealthData slot. init must run before any metric or
 * dp conversion method, since those read displayMetrics directly. It also converts bitmaps to and
 * from Base64 JPEG text.
 */
package com.caltetix.biobridge.zebra;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.caltetix.biobridge.fan.datas.HealthData;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

public class ZSystem {


    public static DisplayMetrics displayMetrics;

    public static Context context;

    public static HealthData healthData;

    public static int displayRange = 0;
    public static void setDisplayRange(int d)
    {
        displayRange = d;
    }

    public static void init(Context c) {
        context = c;
        // The screen's own metrics, so sizes and density are known to every WPLayout.
        displayMetrics = c.getResources().getDisplayMetrics();
    }


    /**
     * A range of 0 falls back to the screen width, which makes width/range scaling 1:1. With a
     * range of 1080 on a 720 px wide screen, ZTextView.textPaddResize turns 30 into 720*30/1080 =
     * 20.
     */
    public static int getDisplayRange()
    {
        if(displayRange==0)
        {
            return displayMetrics.widthPixels;
        }

        return displayRange;
    }


    /**
     * Reads the status_bar_height field of the platform's internal dimen class by reflection and
     * resolves it through the stored context. Any failure is printed and yields 0.
     */
    public static int getStatusBarHeight() {
        int result = 0;
        AtomicInteger resourceId = new AtomicInteger(0);
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            resourceId.set(height);
            result = context.getResources().getDimensionPixelSize(
                    resourceId.get());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static DisplayMetrics getDisplayMetrics()
    {
        return displayMetrics;
    }


    public static int getDisplayHeight()
    {
        return displayMetrics.heightPixels;
    }


    public static int getDisplayWidth()
    {
        return displayMetrics.widthPixels;
    }

    /**
     * At a density of 3.0, 10 dp becomes 30 px. The result is not rounded.
     */
    public static float convertDpToPixel(float dp){
        return dp * displayMetrics.density;
    }

    public static float convertPixelToDp(float px){
        return px / displayMetrics.density;
    }

    /**
     * Returns null on any exception, and BitmapFactory also returns null when the bytes are not a
     * decodable image.
     */
    public static Bitmap StringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            return bitmap;
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }


    public static String BitMapToString(Bitmap bitmap){

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // JPEG at quality 80 is lossy and drops transparency, and Base64.DEFAULT breaks the text
        // into lines.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);

        byte [] b=baos.toByteArray();

        String temp= Base64.encodeToString(b, Base64.DEFAULT);

        return temp;

    }

}
