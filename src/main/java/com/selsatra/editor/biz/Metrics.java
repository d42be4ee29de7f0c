/*
 * Measures the physical display when an instance is built. It reads the real pixel size and dpi,
 * derives the screen size in centimeters and pixels per millimeter on each axis, and converts
 * pixel distances to real units. Each new instance replaces lastInstance. The static helpers
 * convert between dp and pixels using densityDpi.
 */
package com.selsatra.editor.biz;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class Metrics
{
    private float centimeterVertical;
    private float centimeterHorizontal;
    private float width;
    private float height;
    private float pixInMilX;
    private float pixInMilY;
    private float density;
    public static Metrics lastInstance;
    public final float INCHE_CM = 2.54f;

    public Metrics(Activity activity)
    {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);

        width = dm.widthPixels;
        height = dm.heightPixels;
        // Inches times 2.54: 2400 px at 400 dpi is 6 in, or 15.24 cm.
        centimeterVertical = ((height * INCHE_CM)) / dm.ydpi;
        centimeterHorizontal = ((width * INCHE_CM)) / dm.xdpi;
        // Pixels over millimeters: 2400 / 152.4 ≈ 15.75 px/mm, which is dpi / 25.4.
        pixInMilX = ((width / (centimeterHorizontal * 10)));
        pixInMilY = ((height / (centimeterVertical * 10)));


        density = dm.density;


        lastInstance = this;

    }

    /**
     * densityDpi / 160 is the scale factor, so at 480 dpi 10 dp becomes 30 px.
     */
    public static float convertDpToPixel(float dp, Context context)
    {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * This method converts device specific pixels to density independent pixels.
     *
     * @param px      A value in px (pixels) unit. Which we need to convert into dp
     * @param context Context to get resources and device specific display metrics
     * @return A float value to represent dp equivalent to px value
     */
    public static float convertPixelsToDp(float px, Context context)
    {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / (metrics.densityDpi / 160f);
    }

    public float getCentimeterVertical()
    {
        return centimeterVertical;
    }

    /**
     * Overwrites the stored size only; pixInMilX and pixInMilY are not recomputed.
     */
    public void setCentimeterVertical(int centimeterVertical)
    {
        this.centimeterVertical = centimeterVertical;
    }

    public float getCentimeterHorizontal()
    {
        return centimeterHorizontal;
    }

    public void setCentimeterHorizontal(int centimeterHorizontal)
    {
        this.centimeterHorizontal = centimeterHorizontal;
    }


    public float getDensity()
    {
        return density;
    }

    public float getPixInMilX()
    {
        return pixInMilX;
    }

    public void setPixInMilX(float pixInMilX)
    {
        this.pixInMilX = pixInMilX;
    }

    public float getPixInMilY()
    {
        return pixInMilY;
    }

    public void setPixInMilY(float pixInMilY)
    {
        this.pixInMilY = pixInMilY;
    }

    public void dispose()
    {

    }

    public float getWidth()
    {
        return width;
    }

    public float getHeight()
    {
        return height;
    }

    /**
     * Pixels become millimeters, then are multiplied by 5 and rounded, giving units of 0.2 mm. For
     * example, 31.5 px at 15.75 px/mm is 2 mm, which returns 10.
     */
    public int toRealX(float pixels)
    {
        return Math.round(((pixels / getPixInMilX()) * 5));
    }

    public int toRealY(float pixels)
    {
        return Math.round(((pixels / getPixInMilY()) * 5));
    }
}
