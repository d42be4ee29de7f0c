/*
 * Extends TimeSettingActivity so that the setContentView call in the parent's onCreate binds its
 * five radio buttons and routes the cancel and select views to cancel() and select(). onCreate
 * installs a per-instance notifier and registers this activity before the parent's onCreate runs.
 * Callers launch it through intent(...) and startForResult. select() then returns result code
 * TS_RESULT with a TSParcel under TSDATA.
 */
package com.selsatra.editor.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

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

public final class TimeSettingActivity_ extends TimeSettingActivity
    implements BeanHolder, HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  private final Map<Class<?>, Object> beans_ = new HashMap<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    // init_ has to run first, because the parent's onCreate calls setContentView, and a listener
    // registered afterwards would miss that notification.
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return (T) findViewById(id);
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

  public static TimeSettingActivity_.IntentBuilder_ intent(Context context) {
    return new TimeSettingActivity_.IntentBuilder_(context);
  }

  public static TimeSettingActivity_.IntentBuilder_ intent(Fragment fragment) {
    return new TimeSettingActivity_.IntentBuilder_(fragment);
  }

  public static TimeSettingActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
    return new TimeSettingActivity_.IntentBuilder_(supportFragment);
  }

  @Override
  public <T> T getBean(Class<T> clazz) {
    return (T) beans_.get(clazz);
  }

  @Override
  public <T> void putBean(Class<T> clazz, T bean) {
    beans_.put(clazz, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // select() reads h24 and hms on every call, so the layout must provide at least those ids.
    h24 = (RadioButton) hasViews.internalFindViewById(R.id.h24);
    h12 = (RadioButton) hasViews.internalFindViewById(R.id.h12);
    hms = (RadioButton) hasViews.internalFindViewById(R.id.hms);
    hm = (RadioButton) hasViews.internalFindViewById(R.id.hm);
    h = (RadioButton) hasViews.internalFindViewById(R.id.h);
    View view_cancel = hasViews.internalFindViewById(R.id.cancel);
    View view_select = hasViews.internalFindViewById(R.id.select);
    // cancel finishes without calling setResult, so the caller gets the default canceled result
    // and no TSDATA.
    if (view_cancel != null) {
      view_cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          TimeSettingActivity_.this.cancel();
        }
      });
    }
    // select() maps the checked buttons to mode '1' or '2' and format 1 to 3, defaulting to '1'
    // and 1. For example, with h12 and hm checked, mode is '2' and format is 2.
    if (view_select != null) {
      view_select.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          TimeSettingActivity_.this.select();
        }
      });
    }
  }

  /**
   * A support fragment takes precedence when launching, then a platform fragment, then the plain
   * context.
   */
  public static class IntentBuilder_ extends ActivityIntentBuilder<TimeSettingActivity_.IntentBuilder_> {

    private Fragment fragment_;

    private androidx.fragment.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, TimeSettingActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), TimeSettingActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), TimeSettingActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      if (fragmentSupport_ != null) {
        // The support fragment receives the TS_RESULT data in its onActivityResult.
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else if (fragment_ != null) {
        fragment_.startActivityForResult(intent, requestCode, lastOptions);
      } else {
        if (context instanceof Activity) {
          ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
        } else {
          // From a context that is not an Activity no result can come back, so the choice made in
          // select() is not delivered on this path.
          context.startActivity(intent, lastOptions);
        }
      }
      return new PostActivityStarter(context);
    }
  }

}
