package com.selsatra.editor.biz;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.selsatra.editor.R;

/**
 * Slides a menu in from, or out to, the bottom of its own height.
 */
public class AnimationUtls {

    /**
     * Makes the view visible and slides it up into place.
     */
    public static void inFromBottomAnimation(View view) {
        view.setVisibility(View.VISIBLE);
        view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_up));
    }

    /**
     * Slides the view down and sets it GONE. A null view (no menu shown) is ignored.
     */
    public static void outToBottomAnimation(View view) {
        if (view == null) {
            return;
        }
        view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_down));
        view.setVisibility(View.GONE);
    }
}
