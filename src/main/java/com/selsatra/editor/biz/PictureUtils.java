/*
 * Bitmap helpers for fitting an image inside a box, scaling it to a set size and rotating it.
 */
package com.selsatra.editor.biz;

import android.graphics.Bitmap;

public class PictureUtils {

    /**
     * Scales to exactly maxWidth by maxHeight with filtering, ignoring aspect ratio;
     * getPreferredDimension supplies a size that keeps it.
     */
    public static Bitmap getResizedBitmap(Bitmap image, int maxWidth, int maxHeight) {
        return Bitmap.createScaledBitmap(image, maxWidth, maxHeight, true);
    }

    public static android.graphics.Point getPreferredDimension(Bitmap bitmap, int maxWidth, int maxHeight) {
        float width = bitmap.getWidth(), height = bitmap.getHeight();
        // Images that already fit keep their size and are never enlarged.
        if((maxWidth<bitmap.getWidth())||(maxHeight<bitmap.getHeight())) {
            float aspectRatioW = (float)maxWidth/bitmap.getWidth();
            float aspectRatioH = (float)maxHeight/bitmap.getHeight();

            // The smaller ratio wins so both sides fit: 2000x1000 into 1000x1000 gives ratios 0.5
            // and 1, so 1000x500; results are truncated to int.
            if(aspectRatioW<=aspectRatioH){
                width = aspectRatioW * bitmap.getWidth();
                height = aspectRatioW * bitmap.getHeight();
            }
            else{
                width = aspectRatioH * bitmap.getWidth();
                height = aspectRatioH * bitmap.getHeight();
            }
        }

        return new android.graphics.Point((int)width,(int)height);
    }

    public static  Bitmap RotateBitmap(Bitmap source, float angle)
    {
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
