/*
 * Renders single characters into bitmaps and centres text on a canvas. The two bitmap builders
 * measure each character in a sizing list with the given Paint. They take the largest width and
 * height, widen the width for tilt, and draw one character through drawCenter. As a result,
 * bitmaps built from the same Paint, list and tilt come out the same size. drawCenter and
 * drawCenterAngle centre within the canvas clip rectangle and set the Paint's text align to LEFT,
 * which stays set on the caller's Paint.
 */
package com.selsatra.editor.biz;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.List;

public class PaperDrawerUtil {
    /**
     * Sizes the bitmap to the widest and tallest glyph in sizingChars, widened for tilt, but draws
     * only character, centred. Returns null when sizingChars is empty or every measured glyph has
     * zero width or height.
     */
    public static Bitmap getNumbersAndSignsBitmap(Paint p, int tilt, Character character, List<Character> sizingChars)
    {
        int maxWidth = 0, maxHeight = 0;
        for (Character chr :
                sizingChars) {
            String c = String.valueOf(chr);

            Rect bounds = new Rect();
            // Bounds are tight ink bounds of the single character, so the maxima follow the
            // visible glyph, not its advance.
            p.getTextBounds(c, 0, 1, bounds);
            maxWidth = Math.max(maxWidth, bounds.width());
            maxHeight = Math.max(maxHeight, bounds.height());
        }
        String center = String.valueOf(character);
        Bitmap result = null;
        // Tilt widens by tilt/50 of the width: widest glyph 40 and tilt 25 give round(40 * 1.5) =
        // 60, tilt 0 keeps 40, and tilt -50 gives 0, so no bitmap is made.
        maxWidth = Math.round( maxWidth * ((tilt / 50f) + 1));
        if (maxWidth != 0 && maxHeight != 0)
             result = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);

        if (result != null)
            drawCenter(new Canvas(result), p, maxHeight,center);
        return result;
    }

    /**
     * Takes the same steps and gives the same result as getNumbersAndSignsBitmap: size from the
     * whole list, one centred character, null on zero size.
     */
    public static Bitmap getNumbersAndSignsFullBitmap(Paint p, int tilt, Character character, List<Character> sizingChars)
    {
        int maxWidth = 0, maxHeight = 0;
        for (Character chr :
                sizingChars) {
            String c = String.valueOf(chr);

            Rect bounds = new Rect();
            p.getTextBounds(c, 0, 1, bounds);
            maxWidth = Math.max(maxWidth, bounds.width());
            maxHeight = Math.max(maxHeight, bounds.height());
        }
        String center = String.valueOf(character);
        Bitmap result = null;
        maxWidth = Math.round( maxWidth * ((tilt / 50f) + 1));
        if (maxWidth != 0 && maxHeight != 0)
            result = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);

        if (result != null)
            drawCenter(new Canvas(result), p, maxHeight,center);
        return result;
    }

    public static void drawCenter( Canvas canvas, Paint p, int maxHeight, String c)
    {

        Rect bounds = new Rect();
        // The clip size is read into locals first because the same Rect is then reused for the
        // text bounds.
        canvas.getClipBounds(bounds);
        int cHeight= bounds.height();
        int cWidth= bounds.width();
        p.setTextAlign(Paint.Align.LEFT);
        p.getTextBounds(c, 0, c.length(), bounds);
        // For a 60-wide clip and glyph bounds with left 2 and width 30, x = 30 - 15 - 2 = 13, so
        // the ink spans 15 to 45.
        float x = cWidth / 2f - bounds.width() / 2f - bounds.left;
        // y is the baseline, and bounds are relative to it with top negative: a 40-tall clip with
        // bounds top -30 and bottom 0 gives y = 20 + 15 - 0 = 35, ink from 5 to 35.
        float y = cHeight / 2f + bounds.height() / 2f - bounds.bottom;
        canvas.drawText(c, x, y, p);

    }

    /**
     * Draws as drawCenter does, then rotates the canvas about the text origin, which affects only
     * what is drawn on this canvas afterwards.
     */
    public static void drawCenterAngle( Canvas canvas, Paint p, int maxHeight, String c,  int angle)
    {

        Rect bounds = new Rect();
        canvas.getClipBounds(bounds);
        int cHeight= bounds.height();
        int cWidth= bounds.width();
        p.setTextAlign(Paint.Align.LEFT);
        p.getTextBounds(c, 0, c.length(), bounds);
        float x = cWidth / 2f - bounds.width() / 2f - bounds.left;
        float y = cHeight / 2f + bounds.height() / 2f - bounds.bottom;
        canvas.drawText(c, x, y, p);
        canvas.rotate(angle, x, y);

    }


}
