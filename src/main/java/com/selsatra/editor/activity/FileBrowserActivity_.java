/*
 * Subclasses FileBrowserActivity so that, after each setContentView, its view fields are found by
 * id and its buttons call the superclass click handlers. During onCreate this activity's notifier
 * is made current just long enough to register the activity as its listener around the superclass
 * onCreate. Every setContentView overload then fires the notifier, which calls onViewChanged to
 * rebind views and listeners for the new layout. The static intent methods return an
 * IntentBuilder_ that starts this activity, for a result when asked, from a context or either kind
 * of fragment, and beans_ keeps one object per class.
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

public final class FileBrowserActivity_
  extends FileBrowserActivity
  implements BeanHolder, HasViews, OnViewChangedListener
{

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Making this notifier current first means init_ registers the activity with its own notifier;
    // the old one is put back once the superclass onCreate has run.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    // Any setContentView the superclass makes here already triggers onViewChanged, so the fields
    // are bound before this method returns.
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Delegates to findViewById, which gives null for an id missing from the current layout.
    return findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // The notification comes after the superclass call so that onViewChanged sees the views of the
    // layout just set.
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

  public static FileBrowserActivity_.IntentBuilder_ intent(Context context) {
    return new FileBrowserActivity_.IntentBuilder_(context);
  }

  public static FileBrowserActivity_.IntentBuilder_ intent(Fragment fragment) {
    return new FileBrowserActivity_.IntentBuilder_(fragment);
  }

  public static FileBrowserActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
    return new FileBrowserActivity_.IntentBuilder_(supportFragment);
  }

  @Override
  public <T> T getBean(Class<T> beanClass) {
    // Safe only in the sense that putBean's generic signature pairs each value with its class;
    // unknown classes give null.
    @SuppressWarnings("unchecked")
    T result = ((T) beans_.get(beanClass));
    return result;
  }

  @Override
  public <T> void putBean(Class<T> beanClass, T bean) {
    // One bean per class: a repeated class overwrites the earlier entry.
    beans_.put(beanClass, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Fields are reassigned on every layout change and become null where the new layout lacks the
    // id.
    percentage = hasViews.internalFindViewById(R.id.percentage);
    loading = hasViews.internalFindViewById(R.id.loading);
    loading_holder = hasViews.internalFindViewById(R.id.loading_holder);
    retry = hasViews.internalFindViewById(R.id.retry);
    retry_holder = hasViews.internalFindViewById(R.id.retry_holder);
    files_list = hasViews.internalFindViewById(R.id.files_list);
    main_content = hasViews.internalFindViewById(R.id.main_content);
    print_ready_on = hasViews.internalFindViewById(R.id.print_ready_on);
    tanzimat = hasViews.internalFindViewById(R.id.tanzimat);
    back = hasViews.internalFindViewById(R.id.back);
    excel = hasViews.internalFindViewById(R.id.excel);
    // These four views are only needed for their click listeners, unlike tanzimat and excel, which
    // are kept as fields and also wired below.
    View view_off_btn = hasViews.internalFindViewById(R.id.off_btn);
    View view_info = hasViews.internalFindViewById(R.id.info);
    View view_on = hasViews.internalFindViewById(R.id.on);
    View view_off = hasViews.internalFindViewById(R.id.off);
    // Each listener is attached only if its view exists, so a layout without that button simply
    // gets no handler.
    if (tanzimat!= null) {
      tanzimat.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          FileBrowserActivity_.this.tanzimat_click();
        }

      }
      );
    }
    if (view_off_btn!= null) {
      view_off_btn.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          FileBrowserActivity_.this.off_btn();
        }

      }
      );
    }
    if (view_info!= null) {
      view_info.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          FileBrowserActivity_.this.info_click();
        }

      }
      );
    }
    if (view_on!= null) {
      view_on.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          // Unlike the first three handlers, on_click and off_click receive the clicked view.
          FileBrowserActivity_.this.on_click(view);
        }

      }
      );
    }
    if (view_off!= null) {
      view_off.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          FileBrowserActivity_.this.off_click(view);
        }

      }
      );
    }
    if (excel!= null) {
      excel.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          FileBrowserActivity_.this.excel_click(view);
        }

      }
      );
    }
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<FileBrowserActivity_.IntentBuilder_> {

    /**
     * Only the constructor that was used fills one of these fields; both stay null for a plain
     * context.
     */
    private Fragment fragment_;
    private androidx.fragment.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, FileBrowserActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), FileBrowserActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), FileBrowserActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // The support fragment is tried before the framework fragment and then the Activity context,
      // so the result returns to whoever built the intent.
      if (fragmentSupport_!= null) {
        fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
      } else {
        if (fragment_!= null) {
          fragment_.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
          } else {
            // With a non-Activity context no result can be delivered, so the start ignores
            // requestCode.
            context.startActivity(intent, lastOptions);
          }
        }
      }
      // The returned starter wraps the same context used to launch the activity.
      return new PostActivityStarter(context);
    }

  }

}
