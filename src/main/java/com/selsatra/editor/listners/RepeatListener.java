/*
 * Turns a held touch into a chain of clicks. ACTION_DOWN clicks at once and posts handlerRunnable
 * on the main-thread handler, and each run clicks and reposts itself. ACTION_UP or ACTION_CANCEL
 * removes the pending run. With initialInterval 400 and normalInterval 100, clicks fall at 0, 400,
 * 500, 600 ms and so on. The runnable reads touchedView, which onTouch sets before any run can
 * fire.
 */
package com.selsatra.editor.listners;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Auto-repeat for a held button: clicks once on press, again after initialInterval ms, then every
 * normalInterval ms until release. Repeating stops when the view is disabled.
 */
public class RepeatListener implements View.OnTouchListener {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int initialInterval;
    private final int normalInterval;
    private final View.OnClickListener clickListener;
    private View touchedView;

    private final Runnable handlerRunnable = new Runnable() {
        @Override
        public void run() {
            // A disabled view ends the chain because nothing is reposted, and only its pressed
            // state is cleared.
            if (touchedView.isEnabled()) {
                handler.postDelayed(this, normalInterval);
                clickListener.onClick(touchedView);
            } else {
                touchedView.setPressed(false);
            }
        }
    };

    public RepeatListener(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
        this.initialInterval = initialInterval;
        this.normalInterval = normalInterval;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Removing any pending run first means a second ACTION_DOWN never leaves two
                // chains running.
                handler.removeCallbacks(handlerRunnable);
                handler.postDelayed(handlerRunnable, initialInterval);
                touchedView = view;
                view.setPressed(true);
                clickListener.onClick(view);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(handlerRunnable);
                view.setPressed(false);
                return true;
        }
        // Moves are not consumed, but the chain goes on while the finger slides, even off the
        // view, until UP or CANCEL arrives.
        return false;
    }
}
