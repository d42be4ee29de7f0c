/*
 * Subclass of FileHeaderSelectActivity that binds its views and click handlers through the
 * AndroidAnnotations view-change notifier, and offers an intent builder for starting it. onCreate
 * installs this instance's notifier, registers the activity as its listener, runs the parent
 * onCreate and then restores the previous notifier. Each setContentView override fires the
 * notifier, which calls onViewChanged to look up views by id and attach listeners. A class-keyed
 * map backs the BeanHolder interface.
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

public final class FileHeaderSelectActivity_
        extends FileHeaderSelectActivity
        implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance; it is the current static notifier only while onCreate runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ must run before super.onCreate: the parent calls setContentView and then uses
        // excel, so the listener has to be registered on this notifier by then or the fields stay
        // null.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The previous notifier is put back so that other components do not keep reporting to this
        // activity's notifier.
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
        super.setContentView(layoutResID);
        // Fires onViewChanged after the layout is set, so the lookups see the new views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view,
                               ViewGroup.LayoutParams params) {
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

    public static IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> clazz) {
        // Unchecked cast; a class that was never put returns null.
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Inherited fields are assigned here; an id that is missing from the layout leaves its
        // field null.
        percentage = hasViews.internalFindViewById(R.id.percentage);
        loading = hasViews.internalFindViewById(R.id.loading);
        loading_holder = hasViews.internalFindViewById(R.id.loading_holder);
        retry = hasViews.internalFindViewById(R.id.retry);
        retry_holder = hasViews.internalFindViewById(R.id.retry_holder);
        main_content = hasViews.internalFindViewById(R.id.main_content);
        print_ready_on = hasViews.internalFindViewById(R.id.print_ready_on);
        tanzimat = hasViews.internalFindViewById(R.id.tanzimat);
        files_cat = hasViews.internalFindViewById(R.id.files_cat);
        excel = hasViews.internalFindViewById(R.id.excel);
        View view_info = hasViews.internalFindViewById(R.id.info);
        View view_off_btn = hasViews.internalFindViewById(R.id.off_btn);
        View view_on = hasViews.internalFindViewById(R.id.on);
        View view_off = hasViews.internalFindViewById(R.id.off);
        // Listeners are attached only to views found in the current layout, so a layout without a
        // button just leaves that action unwired.
        if (tanzimat != null) {
            tanzimat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tanzimat_click();
                }
            });
        }
        if (view_info != null) {
            view_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    info_click();
                }
            });
        }
        if (view_off_btn != null) {
            view_off_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    off_btn();
                }
            });
        }
        if (view_on != null) {
            view_on.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    on_click(view);
                }
            });
        }
        if (view_off != null) {
            view_off.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    off_click(view);
                }
            });
        }
        if (excel != null) {
            excel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    excel_click(view);
                }
            });
        }
    }

    /**
     * Builds the intent for this subclass and keeps the starting fragment, if any, so the result
     * goes back to it.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, FileHeaderSelectActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), FileHeaderSelectActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), FileHeaderSelectActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Checked in order: androidx fragment, then platform fragment, then an Activity
            // context. Any other context cannot receive a result, so it falls back to a plain
            // startActivity and requestCode is dropped.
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
