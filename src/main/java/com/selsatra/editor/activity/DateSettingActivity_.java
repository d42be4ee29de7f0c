/*
 * Subclass of DateSettingActivity that binds its view fields and click handlers once a layout is
 * set, and provides intent builders for starting it. During onCreate it installs its own
 * OnViewChangedNotifier as the current one, so init_ registers this activity on it. Each
 * setContentView overload then fires that notifier, which calls onViewChanged to look up views by
 * id. A per-instance map from class to object backs getBean and putBean. IntentBuilder_ chooses
 * how to launch for a result based on which constructor built it.
 */
package com.selsatra.editor.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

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

@SuppressWarnings("ucd")
public final class DateSettingActivity_
    extends DateSettingActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance; it holds the listener that init_ registers and is fired by every
     * setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this instance's notifier before init_ makes the static register call attach
        // to it. The previous notifier is restored after super.onCreate so other objects are
        // unaffected. Any setContentView call made inside super.onCreate therefore reaches
        // onViewChanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View > T internalFindViewById(int id) {
        // The cast is unchecked, so a wrong type shows up as ClassCastException where the caller
        // assigns the result, not here.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whatever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying only after the layout is attached lets onViewChanged find the views; the other
        // two overloads follow the same order.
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

    public static DateSettingActivity_.IntentBuilder_ intent(Context context) {
        return new DateSettingActivity_.IntentBuilder_(context);
    }

    public static DateSettingActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new DateSettingActivity_.IntentBuilder_(fragment);
    }

    public static DateSettingActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new DateSettingActivity_.IntentBuilder_(supportFragment);
    }


    @Override
    public <T> T getBean(Class<T> clazz) {
        // Returns null when nothing was stored for this exact Class key; a subclass key does not
        // match.
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is taken from the current layout, and an id absent from it leaves that field
        // null. Only cancel and select are null-checked before a click listener is attached.
        modeRGroup = ((RadioGroup) hasViews.internalFindViewById(R.id.modeRGroup));
        shamsi = ((RadioButton) hasViews.internalFindViewById(R.id.shamsi));
        miladi = ((RadioButton) hasViews.internalFindViewById(R.id.miladi));
        seprator = ((Spinner) hasViews.internalFindViewById(R.id.seprator));
        firstPlace = ((Spinner) hasViews.internalFindViewById(R.id.firstPlace));
        secondPlace = ((Spinner) hasViews.internalFindViewById(R.id.secondPlace));
        thirdPlace = ((Spinner) hasViews.internalFindViewById(R.id.thirdPlace));
        sepratorD1 = ((TextView) hasViews.internalFindViewById(R.id.sepratorD1));
        sepratorD2 = ((TextView) hasViews.internalFindViewById(R.id.sepratorD2));
        yearMod = ((EditText) hasViews.internalFindViewById(R.id.yearMod));
        monthMod = ((EditText) hasViews.internalFindViewById(R.id.monthMod));
        dayMod = ((EditText) hasViews.internalFindViewById(R.id.dayMod));
        View view_cancel = hasViews.internalFindViewById(R.id.cancel);
        View view_select = hasViews.internalFindViewById(R.id.select);
        if (view_cancel!= null) {
            view_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    DateSettingActivity_.this.cancel();
                }

            }
            );
        }
        if (view_select!= null) {
            view_select.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    DateSettingActivity_.this.select();
                }

            }
            );
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<DateSettingActivity_.IntentBuilder_>
    {

        /**
         * The fragment constructors set at most one of these; the Context constructor leaves both
         * null.
         */
        private androidx.fragment.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, DateSettingActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // fragment.getActivity() supplies the context, so the fragment must be attached when
            // the builder is created.
            super(fragment.getActivity(), DateSettingActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), DateSettingActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launcher is chosen in order: support fragment, then platform fragment, then an
            // Activity context. The support fragment call does not pass lastOptions. A context
            // that is not an Activity cannot receive a result, so it falls back to startActivity
            // and requestCode is dropped.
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
