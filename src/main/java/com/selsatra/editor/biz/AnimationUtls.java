package com.selsatra.editor.biz;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides a menu in from, or out to, the bottom of its own height.
 */
public class AnimationUtls {

    private static final long DURATION = 300;

    /**
     * Makes the view visible and slides it up into place.
     */
    public static void inFromBottomAnimation(View view) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(DURATION);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    /**
     * Slides the view down and sets it GONE. A null view (no menu shown) is ignored.
     */
    public static void outToBottomAnimation(View view) {
        if (view == null) {
            return;
        }
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        animation.setDuration(DURATION);
        view.startAnimation(animation);
        // A view with a running animation is still drawn until the animation ends.
        view.setVisibility(View.GONE);
    }
}
