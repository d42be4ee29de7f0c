/*
 * A RelativeLayout the user drags with one finger. A press records the offset between the view's
 * position and the finger, and each move places the view at the finger plus that offset.
 */
package com.selsatra.editor.biz;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.core.view.MotionEventCompat;

public class ScrollingLayout extends RelativeLayout {
    private float mPosX = 0, mPosY = 0;

    public ScrollingLayout(Context context) {
        super(context);
    }

    public ScrollingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are used because coordinates relative to the view shift
                // as it moves; view at x 100 pressed at raw 150 gives offset -50, and moving to
                // 180 puts it at 130.
                final float x = ev.getRawX() + mPosX;
                final float y = ev.getRawY() + mPosY;
                setX(x);
                setY(y);
                invalidate();
                break;

            case MotionEvent.ACTION_DOWN:
                mPosX = this.getX() - ev.getRawX();
                mPosY = this.getY() - ev.getRawY();
                break;
        }
        // Returning true for the press makes this view receive the rest of the gesture.
        return true;
    }
}
