// Stand-in for the Alerter library's Alert (com.tapadoo.alerter): not the real library; only the
// members this app calls.
package com.tapadoo.alerter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The banner that Alerter.show() lays over the activity. It fills the decor view so that, with
 * outside touch disabled, it can swallow touches; the visible part is the banner at the top.
 * A tap on the banner (or a call to onClick) removes it when it is dismissible.
 */
public class Alert extends FrameLayout implements View.OnClickListener {
    /**
     * How long a banner without infinite duration stays up, in ms.
     */
    static final long DURATION = 3000;

    final LinearLayout banner;
    final TextView title;
    final TextView text;
    final ProgressBar progress;
    final LinearLayout buttons;
    boolean infiniteDuration = false;
    private boolean dismissible = true;

    Alert(Context context) {
        super(context);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        banner = new LinearLayout(context);
        banner.setOrientation(LinearLayout.VERTICAL);
        banner.setPadding(padding, padding, padding, padding);
        banner.setBackgroundColor(Color.DKGRAY);
        banner.setOnClickListener(this);

        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        text = new TextView(context);
        text.setTextColor(Color.WHITE);
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        progress.setVisibility(View.GONE);
        buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);

        banner.addView(title);
        banner.addView(text);
        banner.addView(progress);
        banner.addView(buttons);
        addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setDismissible(boolean dismissible) {
        this.dismissible = dismissible;
    }

    /**
     * Hides the banner if it is dismissible. The view passed in is not used.
     */
    @Override
    public void onClick(View v) {
        if (dismissible) {
            hide();
        }
    }

    /**
     * Takes the banner off the screen. A banner already gone is left as it is.
     */
    void hide() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }
}
