/*
 * Concrete activity that connects the base barcode settings screen to its layout and gives callers
 * a typed way to launch it. During onCreate it installs its own view-changed notifier and
 * registers itself. As a result, the setContentView call inside the base onCreate fires
 * onViewChanged, which looks up the widgets into the inherited fields and attaches the cancel,
 * select and preview click handlers. A class-keyed bean map backs BeanHolder. IntentBuilder_
 * starts the activity for a result from a support fragment, a platform fragment or a context.
 */
package com.selsatra.editor.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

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

public final class BarcodeSettingActivity_ extends BarcodeSettingActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Each instance has its own notifier; every setContentView overload calls notifyViewChanged on
     * it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier for the length of onCreate and restores the previous
        // one afterwards, so the registration made in init_ goes to this activity's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registration has to happen before super.onCreate, because the base onCreate calls
        // setContentView first; otherwise that notification would reach no listener and the view
        // fields would stay null.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * The cast is unchecked: the caller's target type decides T, so a mismatched view type fails
     * with ClassCastException at the assignment.
     */
    public <T extends View>T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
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

    public static BarcodeSettingActivity_ .IntentBuilder_ intent(Context context) {
        return new BarcodeSettingActivity_ .IntentBuilder_(context);
    }

    public static BarcodeSettingActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new BarcodeSettingActivity_ .IntentBuilder_(supportFragment);
    }

    public static BarcodeSettingActivity_ .IntentBuilder_ intent(android.app.Fragment fragment) {
        return new BarcodeSettingActivity_ .IntentBuilder_(fragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T >T getBean(Class<T> beanClass) {
        // Returns null for a class that was never stored.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        // Holds one bean per class; a second put for the same class replaces the first.
        beans_ .put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null if the layout lacks that id. The inherited fields then stay null,
        // while each of the three buttons below is null-checked and simply gets no listener.
        barContentText = hasViews.internalFindViewById(R.id.barContentText);
        preview = hasViews.internalFindViewById(R.id.preview);
        show_text = hasViews.internalFindViewById(R.id.show_text);
        barcode_type = hasViews.internalFindViewById(R.id.barcode_type);
        show_text_true = hasViews.internalFindViewById(R.id.show_text_true);
        show_text_false = hasViews.internalFindViewById(R.id.show_text_false);
        View view_cancel = hasViews.internalFindViewById(R.id.cancel);
        View view_select = hasViews.internalFindViewById(R.id.select);
        View view_show_prev = hasViews.internalFindViewById(R.id.show_prev);
        if (view_cancel != null) {
            view_cancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BarcodeSettingActivity_ .this.cancel();
                }
            });
        }
        if (view_select != null) {
            view_select.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BarcodeSettingActivity_ .this.select();
                }
            });
        }
        if (view_show_prev != null) {
            view_show_prev.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BarcodeSettingActivity_ .this.show_prev_clicked();
                }
            });
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<BarcodeSettingActivity_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, BarcodeSettingActivity_ .class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), BarcodeSettingActivity_ .class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), BarcodeSettingActivity_ .class);
            fragmentSupport_ = fragment;
        }

        /**
         * Picks the launcher in priority order: support fragment first, then platform fragment,
         * then the context if it is an Activity. The result is then delivered to whichever of them
         * started the activity.
         */
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                // This path does not pass lastOptions, unlike the platform fragment and Activity
                // paths.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so this path
                        // starts the activity plainly and requestCode is not used.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
