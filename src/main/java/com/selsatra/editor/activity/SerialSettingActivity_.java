/*
 * Extends SerialSettingActivity to look up its views and connect its buttons. Once onCreate has
 * registered this object with a notifier, each setContentView call notifies it, and onViewChanged
 * stores the three EditText fields and sends cancel and select clicks to the parent's methods. The
 * static intent factories return an IntentBuilder_ that starts this class from a Context, a
 * platform Fragment or a support Fragment.
 */
package com.selsatra.editor.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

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

public final class SerialSettingActivity_ extends SerialSettingActivity
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Notifier owned by this instance; only the setContentView overrides fire it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean store keyed by class: a second putBean for the same class replaces the first, and
     * getBean returns null for a class that was never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes this notifier current while init_ registers the listener and the parent's
        // onCreate sets the layout. Because of that, start, step and end are bound before the
        // parent's loadCurrentSettings reads them. Restoring the previous notifier afterwards
        // keeps later registrations off this instance.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout is set first and the notifier fires second, so the lookups find the new
        // views; each of the three overloads binds the fields again.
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

    public static SerialSettingActivity_.IntentBuilder_ intent(Context context) {
        return new SerialSettingActivity_.IntentBuilder_(context);
    }

    public static SerialSettingActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new SerialSettingActivity_.IntentBuilder_(fragment);
    }

    public static SerialSettingActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new SerialSettingActivity_.IntentBuilder_(fragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The layout must contain start, step and end. An id absent from it leaves the field null,
        // and the parent reads these fields without checking.
        start = hasViews.internalFindViewById(R.id.start);
        step = hasViews.internalFindViewById(R.id.step);
        end = hasViews.internalFindViewById(R.id.end);
        View view_cancel = hasViews.internalFindViewById(R.id.cancel);
        View view_select = hasViews.internalFindViewById(R.id.select);
        // A button absent from the layout simply gets no listener.
        if (view_cancel != null) {
            view_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SerialSettingActivity_.this.cancel();
                }
            });
        }
        if (view_select != null) {
            view_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SerialSettingActivity_.this.select();
                }
            });
        }
    }

    /**
     * Holds the launch target; at most one of the two fragment fields is set, depending on the
     * constructor used.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<SerialSettingActivity_.IntentBuilder_> {

        private androidx.fragment.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, SerialSettingActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The Intent is built on the fragment's host activity, but the start goes through the
            // fragment so that the fragment receives the result.
            super(fragment.getActivity(), SerialSettingActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SerialSettingActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tried in order: support fragment, platform fragment, then the context. The
            // support-fragment call passes no launch options.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode,
                            lastOptions);
                } else {
                    // A context that is not an Activity cannot receive a result, so the request
                    // code is dropped and the dialog is started plainly.
                    context.startActivity(intent, lastOptions);
                }
            }
            // Wraps the launching context for any follow-up calls by the caller.
            return new PostActivityStarter(context);
        }

    }

}
