/*
 * Extends PrinterSelectActivity to assign its view fields and the wifi_btn click handler as soon
 * as content is set, to keep a per-class bean map, and to offer IntentBuilder_ for starting it
 * from a context or either kind of fragment. onCreate installs this activity's notifier before the
 * parent's onCreate calls setContentView. As a result, onViewChanged runs inside that call, and
 * the fields are set before onResume uses them.
 */
package com.selsatra.editor.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.selsatra.editor.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PrinterSelectActivity_ extends PrinterSelectActivity implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in before init_ registers this activity, so the listener
        // lands on this activity's own notifier; the previous one is restored after super.onCreate
        // so later creations don't add to it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView variant notifies after the content is in place, so the lookups in
        // onViewChanged find the new views.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // Returns null for a class never stored; putBean replaces an earlier bean of the same
        // class.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout comes back null from findViewById and leaves its field
        // null.
        percentage = (TextView) hasViews.internalFindViewById(R.id.percentage);
        loading = (ImageView) hasViews.internalFindViewById(R.id.loading);
        loading_holder = (FrameLayout) hasViews.internalFindViewById(R.id.loading_holder);
        retry = (ImageView) hasViews.internalFindViewById(R.id.retry);
        retry_holder = (CardView) hasViews.internalFindViewById(R.id.retry_holder);
        wifi_warning = (LinearLayout) hasViews.internalFindViewById(R.id.wifi_warning);
        wifi_select = (LinearLayout) hasViews.internalFindViewById(R.id.wifi_select);
        printer_grid = (GridView) hasViews.internalFindViewById(R.id.printer_grid);
        warning_text = (TextView) hasViews.internalFindViewById(R.id.warning_text);
        wifi_select_printer = (TextView) hasViews.internalFindViewById(R.id.wifi_select_printer);
        no_printer_found = (TextView) hasViews.internalFindViewById(R.id.no_printer_found);
        View wifiBtn = hasViews.internalFindViewById(R.id.wifi_btn);
        // The click handler is only attached when the layout contains wifi_btn.
        if (wifiBtn != null) {
            wifiBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PrinterSelectActivity_.this.wifi_btn_click();
                }
            });
        }
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PrinterSelectActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PrinterSelectActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), PrinterSelectActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Starts through the support fragment first, then the platform fragment, then an Activity
         * context. A plain context cannot return a result, so there the intent is only started
         * with the options; the support-fragment path passes no options.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }
}
