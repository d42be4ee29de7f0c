// Stand-in for the Alerter library's Alerter (com.tapadoo.alerter): not the real library; only the
// members this app calls.
package com.tapadoo.alerter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;

/**
 * Builds an Alert for one activity. show() adds it to the activity's decor view; unless infinite
 * duration is on, it removes itself after Alert.DURATION ms.
 */
public final class Alerter {
    private final Activity activity;
    private final Alert alert;

    private Alerter(Activity activity) {
        this.activity = activity;
        this.alert = new Alert(activity);
    }

    public static Alerter create(Activity activity) {
        return new Alerter(activity);
    }

    public Alerter setTitle(CharSequence title) {
        alert.title.setText(title);
        return this;
    }

    public Alerter setText(CharSequence text) {
        alert.text.setText(text);
        return this;
    }

    public Alerter setDismissable(boolean dismissable) {
        alert.setDismissible(dismissable);
        return this;
    }

    public Alerter enableInfiniteDuration(boolean infiniteDuration) {
        alert.infiniteDuration = infiniteDuration;
        return this;
    }

    public Alerter setBackgroundColorRes(int colorResId) {
        alert.banner.setBackgroundColor(ContextCompat.getColor(activity, colorResId));
        return this;
    }

    /**
     * The full-screen Alert then consumes touches outside the banner.
     */
    public Alerter disableOutsideTouch() {
        alert.setClickable(true);
        return this;
    }

    /**
     * Adds a button styled by the given style resource. The listener runs on tap; the banner stays.
     */
    public Alerter addButton(CharSequence text, int style, View.OnClickListener onClick) {
        Button button = new Button(activity, null, 0, style);
        button.setText(text);
        button.setOnClickListener(onClick);
        alert.buttons.addView(button);
        return this;
    }

    public Alerter enableProgress(boolean enableProgress) {
        alert.progress.setVisibility(enableProgress ? View.VISIBLE : View.GONE);
        return this;
    }

    public Alerter setProgressColorRes(int colorResId) {
        alert.progress.setIndeterminateTintList(
                ColorStateList.valueOf(ContextCompat.getColor(activity, colorResId)));
        return this;
    }

    /**
     * Must be called on the main thread, like any view change.
     */
    public Alert show() {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(alert, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (!alert.infiniteDuration) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    alert.hide();
                }
            }, Alert.DURATION);
        }
        return alert;
    }
}
