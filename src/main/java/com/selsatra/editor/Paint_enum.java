/*
 * Maps each named drawing style to an Android Paint that is built on first request and cached, so
 * later calls for the same constant return the same Paint object. Callers share that instance, so
 * changing its color or stroke width affects every later user of that constant. Fill styles set
 * only color and style. Stroke styles also set a width, and the two dashed ones add a 10-on,
 * 10-off dash pattern.
 */
package com.selsatra.editor;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import java.util.HashMap;
import java.util.Map;

public enum Paint_enum {

    Test,
    Black,
    Blue,
    White,
    Ruller1,
    GuideLine,
    DottedGreen,
    White_Bborder,
    Transparent,
    MidGuide,
    RullerBg;

    /**
     * Each enum constant has its own map instance, so the key is always this constant's own name
     * and the map never holds more than one entry.
     */
    Map<String, Paint> cachedPaints = new HashMap<>();

    public Paint value() {
        // A fresh Paint is allocated on every call, but on a cache hit it is discarded and the
        // stored one is returned instead.
        Paint paint = new Paint();
        Paint p = cachedPaints.get(this.name());
        if (p != null) {
            return p;
        }

        switch (this) {

            case Test:
                paint.setColor(Color.YELLOW);
                paint.setStyle(Paint.Style.FILL);
                break;
            case White:
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.FILL);
                break;
            case White_Bborder:
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(7.0f);
                break;
            case Black:
                paint.setColor(Color.BLACK);
                paint.setStrokeWidth(6.2f);
                paint.setStyle(Paint.Style.STROKE);
                break;
            case Blue:
                paint.setColor(Color.BLUE);
                paint.setStrokeWidth(6.2f);
                paint.setStyle(Paint.Style.STROKE);
                break;
            // Ruller1 and GuideLine set no style, so they keep Paint's default FILL style.
            case Ruller1:
                paint.setColor(Color.parseColor("#4fc3f7"));
                paint.setStrokeWidth(3f);
                break;
            case GuideLine:
                paint.setColor(Color.BLUE);
                paint.setStrokeWidth(3f);

                break;
            case DottedGreen:
                paint.setColor(Color.parseColor("#006600"));
                // Intervals {10, 10} draw 10 units, then skip 10, starting at phase 0.
                paint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
                paint.setStrokeWidth(5f);
                paint.setStyle(Paint.Style.STROKE);
                break;
            case Transparent:
                paint.setColor(Color.TRANSPARENT);
                paint.setStyle(Paint.Style.FILL);
                break;
            case MidGuide:
                paint.setColor(Color.GRAY);
                paint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
                paint.setStrokeWidth(2f);
                paint.setStyle(Paint.Style.STROKE);
                break;
            case RullerBg:
                paint.setColor(Color.parseColor("#E8E2E2"));
                paint.setStyle(Paint.Style.FILL);
                break;
            // Every constant has its own case, so this branch is reached only by a constant added
            // without one, which then caches an unconfigured Paint.
            default:
                break;
        }
        cachedPaints.put(this.name(), paint);
        return paint;
    }

}
