package com.selsatra.editor.biz;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

class Scaler extends ScaleGestureDetector
{
    private OnScaleGestureListener listener;

    public Scaler(Context context, OnScaleGestureListener listener)
    {
        super(context, listener);
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Here you can choose to ignore event or pass it further into
        // standard processing pipeline
        return super.onTouchEvent(event);
    }

    public float getScaleFactor() { return super.getScaleFactor(); }

}
