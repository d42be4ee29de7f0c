/*
 * Binds FontActivity's widget fields and its click, check and text listeners once the layout is
 * set, and supplies an intent builder for starting the activity. onCreate installs its own
 * OnViewChangedNotifier around super.onCreate, so the setContentView call inside
 * FontActivity.onCreate reaches onViewChanged. The previous notifier is put back afterwards. It
 * also keeps a per-activity map of beans keyed by class.
 */
package com.selsatra.editor.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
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

public final class FontActivity_
    extends FontActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered in init_, which here is this activity itself; each
     * setContentView overload notifies them.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean store keyed by class; getBean returns null for a class that was never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier makes init_'s registration land here; restoring the
        // previous one after super.onCreate leaves other registrations untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }


    /**
     * Lets onViewChanged look up views through the HasViews interface; the cast is unchecked, so a
     * wrong view type fails only where the result is assigned.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void init_(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Each overload notifies after the view is set, so the lookups in onViewChanged find the new
     * views.
     */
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

    /**
     * Each overload returns a new builder; the fragment forms record the fragment so that
     * startForResult can deliver the result to it.
     */
    public static FontActivity_.IntentBuilder_ intent(Context context) {
        return new FontActivity_.IntentBuilder_(context);
    }

    public static FontActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new FontActivity_.IntentBuilder_(fragment);
    }

    public static FontActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new FontActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Binds every widget field from the layout, then wires cancel, select and chooseFromMobile to
     * their buttons, each style box to adjustSample, and search-text changes to search. An id
     * missing from the layout leaves a null field and skips that listener. Runs inside
     * FontActivity.onCreate before handleFontList and loadCurrentFont, so those see bound views.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        search = ((EditText) hasViews.internalFindViewById(R.id.search));
        font_list = ((ListView) hasViews.internalFindViewById(R.id.font_list));
        selected_font = ((TextView) hasViews.internalFindViewById(R.id.selected_font));
        sample = ((TextView) hasViews.internalFindViewById(R.id.sample));
        strikethrough = ((CheckBox) hasViews.internalFindViewById(R.id.strikethrough));
        italic = ((CheckBox) hasViews.internalFindViewById(R.id.italic));
        bold = ((CheckBox) hasViews.internalFindViewById(R.id.bold));
        underline = ((CheckBox) hasViews.internalFindViewById(R.id.underline));
        // The slider's id is fontSize and its text box's id is fontSizeEdt, while the fields are
        // named sizeSeek and sizeText.
        sizeSeek = ((SeekBar) hasViews.internalFindViewById(R.id.fontSize));
        sizeText = ((EditText) hasViews.internalFindViewById(R.id.fontSizeEdt));
        {
            View view = hasViews.internalFindViewById(R.id.cancel);
            View view_ = hasViews.internalFindViewById(R.id.select);
            View view__ = hasViews.internalFindViewById(R.id.chooseFromMobile);
            if (view!= null) {
                view.setOnClickListener(new android.view.View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FontActivity_.this.cancel();
                    }

                });
            }
            if (view_!= null) {
                view_.setOnClickListener(new android.view.View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FontActivity_.this.select();
                    }

                });
            }
            if (view__!= null) {
                view__.setOnClickListener(new android.view.View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FontActivity_.this.chooseFromMobile();
                    }

                });
            }
        }
        // Checking a box in loadCurrentFont also fires these listeners, so the preview updates as
        // each style is restored.
        if (bold != null) {
            bold.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    FontActivity_.this.adjustSample();
                }

            });
        }
        if (strikethrough != null) {
            strikethrough.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    FontActivity_.this.adjustSample();
                }

            });
        }
        if (italic != null) {
            italic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    FontActivity_.this.adjustSample();
                }

            });
        }
        if (underline != null) {
            underline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    FontActivity_.this.adjustSample();
                }

            });
        }
        {
            // search is looked up again as a TextView; onTextChanged fires on every character,
            // rebuilding the list each time.
            TextView view = ((TextView) hasViews.internalFindViewById(R.id.search));
            if (view != null) {
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void afterTextChanged(Editable editable) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        FontActivity_.this.search();
                    }

                });
            }
        }
    }

    /**
     * Builds an intent that targets FontActivity_; startForResult chooses which object starts it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, FontActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), FontActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), FontActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Prefers the androidx fragment, then the platform fragment, then an Activity context, so
         * the result returns to whichever started it. With a non-Activity context there is no
         * result channel, so the activity is only started and requestCode goes unused. The
         * androidx path does not pass lastOptions.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            androidx.fragment.app.Fragment fragmentSupport_ = this.fragmentSupport_;
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                Fragment fragment_ = this.fragment_;
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
