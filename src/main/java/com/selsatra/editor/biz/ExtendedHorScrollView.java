/*
 * A horizontal scroll view that takes over a gesture only when it starts where the CheckCallback
 * reports content, or when no callback is set. The decision made on ACTION_DOWN holds for the
 * gesture's move events until ACTION_UP resets it. While disabled, it neither handles nor consumes
 * touch events.
 */
package com.selsatra.editor.biz;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.selsatra.editor.callbacks.CheckCallback;

public class ExtendedHorScrollView extends HorizontalScrollView
{
    private CheckCallback checkCallback;

    public ExtendedHorScrollView(Context context)
    {
        super(context);
    }

    public ExtendedHorScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ExtendedHorScrollView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public ExtendedHorScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Carries the down-event decision across later events of the same gesture.
     */
    boolean isScrolling = false;

    @Override
    public boolean onTouchEvent(MotionEvent me)
    {
        if (isEnabled())
            super.onTouchEvent(me);
        return isEnabled();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (isEnabled())
        {
            super.onInterceptTouchEvent(ev);
            switch (ev.getAction())
            {
                case MotionEvent.ACTION_MOVE:
                    return isScrolling;
                case MotionEvent.ACTION_DOWN:
                    // The touch point is shifted by the scroll offset into content coordinates, so
                    // x=50 while scrolled by 300 checks x=350.
                    isScrolling = checkCallback == null || !checkCallback.checkLocationIsEmpty(ev.getX() + getScrollX(), ev.getY() + getScrollY());
                    return isScrolling;

                case MotionEvent.ACTION_UP:
                    isScrolling = false;
                    return false;
            }
            // Any other action value is intercepted while enabled.
            return true;
        }
        return false;
    }

    public void setCheckCallback(CheckCallback callback)
    {
        this.checkCallback = callback;
    }
}
