/*
 * Extends SettingLaserActivity to wire its layout into fields and click handlers, and offers
 * builders that launch it. onCreate installs this instance's view-change notifier and registers
 * the activity as its listener before the parent's onCreate runs. Any setContentView call after
 * that fires onViewChanged, which looks up every view by id, stores it in the parent's fields and
 * attaches listeners that forward to save, change, the four b*_click methods and defaults_click. A
 * small class-keyed map serves getBean and putBean. The nested IntentBuilder_ starts the activity
 * from a context, a platform fragment or a support fragment.
 */
package com.selsatra.editor.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.selsatra.editor.R;
import com.selsatra.editor.uc.Csl;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Final, and it implements the three library interfaces so the notifier can call onViewChanged and
 * ask this activity for views by id.
 */
public final class SettingLaserActivity_ extends SettingLaserActivity
    implements BeanHolder, HasViews, OnViewChangedListener {

  /**
   * Per-instance notifier. It only reaches listeners registered while it was the current notifier,
   * which is why onCreate installs it before init_ registers this activity.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  /**
   * Beans are keyed by their exact Class. A second putBean for the same class replaces the first,
   * and getBean for a class never put returns null.
   */
  private final Map<Class<?>, Object> beans_ = new HashMap<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Makes this instance's notifier the current one and keeps the old one so it can be put back,
    // because the static registration in init_ goes to whichever notifier is current.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Must come before super.onCreate, because the parent's onCreate may call setContentView, and
    // that notification only reaches listeners already registered.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    // Putting the previous notifier back ends the window in which other objects would register
    // with this activity's notifier. Later setContentView calls still notify this activity through
    // the field.
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Unchecked cast to the caller's type. A missing id yields null, and a view of the wrong class
    // fails at the explicit cast in onViewChanged rather than here.
    return (T) findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    // Registers with the notifier installed at the start of onCreate, so onViewChanged runs on
    // each content change.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Notifies only after the parent has installed the layout, so onViewChanged can find the new
    // views by id. Every setContentView call rebinds all fields and listeners.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    // Same rebinding as the layout-id overload, for a view passed with explicit layout params.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  /**
   * Entry point for launching. The builder targets this class rather than the parent, because the
   * view binding and click wiring exist only here.
   */
  public static SettingLaserActivity_.IntentBuilder_ intent(Context context) {
    return new SettingLaserActivity_.IntentBuilder_(context);
  }

  /**
   * Platform-fragment variant; startForResult then delivers the result to that fragment.
   */
  public static SettingLaserActivity_.IntentBuilder_ intent(Fragment fragment) {
    return new SettingLaserActivity_.IntentBuilder_(fragment);
  }

  /**
   * Support-library fragment variant, which startForResult checks before the other two sources.
   */
  public static SettingLaserActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
    return new SettingLaserActivity_.IntentBuilder_(supportFragment);
  }

  @Override
  public <T> T getBean(Class<T> clazz) {
    // putBean's signature ties each stored value to its key's type, so this cast matches what was
    // put. Absent keys give null.
    return (T) beans_.get(clazz);
  }

  @Override
  public <T> void putBean(Class<T> clazz, T bean) {
    beans_.put(clazz, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Each field takes the view found by id. An id absent from the current layout leaves its field
    // null, and a view of another class throws ClassCastException at its cast.
    percentage = (TextView) hasViews.internalFindViewById(R.id.percentage);
    loading = (ImageView) hasViews.internalFindViewById(R.id.loading);
    loading_holder = (FrameLayout) hasViews.internalFindViewById(R.id.loading_holder);
    retry = (ImageView) hasViews.internalFindViewById(R.id.retry);
    retry_holder = (CardView) hasViews.internalFindViewById(R.id.retry_holder);
    holder = (ConstraintLayout) hasViews.internalFindViewById(R.id.holder);
    b1 = (Button) hasViews.internalFindViewById(R.id.b1);
    b2 = (Button) hasViews.internalFindViewById(R.id.b2);
    b3 = (Button) hasViews.internalFindViewById(R.id.b3);
    b4 = (Button) hasViews.internalFindViewById(R.id.b4);
    g1 = (FrameLayout) hasViews.internalFindViewById(R.id.g1);
    g2 = (FrameLayout) hasViews.internalFindViewById(R.id.g2);
    g3 = (FrameLayout) hasViews.internalFindViewById(R.id.g3);
    g4 = (FrameLayout) hasViews.internalFindViewById(R.id.g4);
    screen_timeout_status = (RadioGroup) hasViews.internalFindViewById(R.id.screen_timeout_status);
    screen_timeout_val = (Csl) hasViews.internalFindViewById(R.id.screen_timeout_val);
    language_status = (RadioGroup) hasViews.internalFindViewById(R.id.language_status);
    counter_status = (RadioGroup) hasViews.internalFindViewById(R.id.counter_status);
    filedist_status = (RadioGroup) hasViews.internalFindViewById(R.id.filedist_status);
    auto_prepare_status = (RadioGroup) hasViews.internalFindViewById(R.id.auto_prepare_status);
    key_beep_status = (RadioGroup) hasViews.internalFindViewById(R.id.key_beep_status);
    print_beep_status = (RadioGroup) hasViews.internalFindViewById(R.id.print_beep_status);
    laser_print1_print_speed = (Csl) hasViews.internalFindViewById(R.id.laser_print1_print_speed);
    laser_print1_print_continuse = (RadioGroup) hasViews.internalFindViewById(R.id.laser_print1_print_continuse);
    print1_after_delay_status = (Csl) hasViews.internalFindViewById(R.id.print1_after_delay_status);
    laser_print1_print_reinforcment = (RadioGroup) hasViews.internalFindViewById(R.id.laser_print1_print_reinforcment);
    laser_print1_print_print_speed = (RadioGroup) hasViews.internalFindViewById(R.id.laser_print1_print_print_speed);
    laser_print1_print_reinforcment_rate = (Csl) hasViews.internalFindViewById(R.id.laser_print1_print_reinforcment_rate);
    laser_print2_chegali = (RadioGroup) hasViews.internalFindViewById(R.id.laser_print2_chegali);
    laser_print1_print_fan = (RadioGroup) hasViews.internalFindViewById(R.id.laser_print1_print_fan);
    laser_print1_print_width = (RadioGroup) hasViews.internalFindViewById(R.id.laser_print1_print_width);
    laser_print2_angle = (RadioGroup) hasViews.internalFindViewById(R.id.laser_print2_angle);
    laser_print1_print_reverse = (RadioGroup) hasViews.internalFindViewById(R.id.laser_print1_print_reverse);
    laser_print1_print_cover = (RadioGroup) hasViews.internalFindViewById(R.id.laser_print1_print_cover);
    laser_print1_print_cover_activation = (RadioGroup) hasViews.internalFindViewById(R.id.laser_print1_print_cover_activation);
    laser_print1_print_time = (Csl) hasViews.internalFindViewById(R.id.laser_print1_print_time);
    laser_print3_print_censor = (RadioGroup) hasViews.internalFindViewById(R.id.laser_print3_print_censor);
    laser_print3_print_censor_type = (RadioGroup) hasViews.internalFindViewById(R.id.laser_print3_print_censor_type);
    laser_print1_print_print_delay = (Csl) hasViews.internalFindViewById(R.id.laser_print1_print_print_delay);
    laser_print1_print_print_after_delay = (Csl) hasViews.internalFindViewById(R.id.laser_print1_print_print_after_delay);
    // These views are needed only to attach click listeners, so they stay local instead of being
    // stored in fields.
    View view_save = hasViews.internalFindViewById(R.id.save);
    View view_print3_auto_repeat_status_1 = hasViews.internalFindViewById(R.id.print3_auto_repeat_status_1);
    View view_print3_auto_repeat_status_2 = hasViews.internalFindViewById(R.id.print3_auto_repeat_status_2);
    View view_print2_vertical_line_status_1 = hasViews.internalFindViewById(R.id.print2_vertical_line_status_1);
    View view_print2_vertical_line_status_2 = hasViews.internalFindViewById(R.id.print2_vertical_line_status_2);
    View view_screen_timeout_2 = hasViews.internalFindViewById(R.id.screen_timeout_2);
    View view_screen_timeout_1 = hasViews.internalFindViewById(R.id.screen_timeout_1);
    View view_print1_encoder_status_1 = hasViews.internalFindViewById(R.id.print1_encoder_status_1);
    View view_print1_encoder_status_2 = hasViews.internalFindViewById(R.id.print1_encoder_status_2);
    View view_laser_print1_print_reinforcment_1 = hasViews.internalFindViewById(R.id.laser_print1_print_reinforcment_1);
    View view_laser_print1_print_reinforcment_2 = hasViews.internalFindViewById(R.id.laser_print1_print_reinforcment_2);
    View view_laser_print1_print_cover_2 = hasViews.internalFindViewById(R.id.laser_print1_print_cover_2);
    View view_laser_print1_print_cover_1 = hasViews.internalFindViewById(R.id.laser_print1_print_cover_1);
    View view_laser_print3_print_censor_1 = hasViews.internalFindViewById(R.id.laser_print3_print_censor_1);
    View view_laser_print3_print_censor_2 = hasViews.internalFindViewById(R.id.laser_print3_print_censor_2);
    View view_defaults = hasViews.internalFindViewById(R.id.defaults);
    // A listener is attached only when its view exists, so a layout without a given id drops that
    // handler instead of failing.
    if (view_save != null) {
      view_save.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SettingLaserActivity_.this.save();
        }
      });
    }
    // The buttons reuse the fields just assigned, and each passes the clicked view to its own
    // handler in the parent.
    if (b1 != null) {
      b1.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SettingLaserActivity_.this.b1_click(view);
        }
      });
    }
    if (b2 != null) {
      b2.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SettingLaserActivity_.this.b2_click(view);
        }
      });
    }
    if (b3 != null) {
      b3.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SettingLaserActivity_.this.b3_click(view);
        }
      });
    }
    if (b4 != null) {
      b4.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SettingLaserActivity_.this.b4_click(view);
        }
      });
    }
    // All fourteen option views from here on share the argument-less change() handler, so change()
    // cannot tell from its parameters which option was clicked.
    if (view_print3_auto_repeat_status_1 != null) {
      view_print3_auto_repeat_status_1.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SettingLaserActivity_.this.change();
        }
      });
    }
    if (view_print3_auto_repeat_status_2 != null) {
      view_print3_auto_repeat_status_2.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SettingLaserActivity_.this.change();
        }
      });
    }
    if (view_print2_vertical_line_status_1 != null) {
      view_print2_vertical_line_status_1.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SettingLaserActivity_.this.change();
        }
      });
    }
    if (view_print2_vertical_line_status_2 != null) {
      view_print2_vertical_line_status_2.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SettingLaserActivity_.this.change();
        }
      });
    }
    if (view_screen_timeout_2 != null) {
      view_screen_timeout_2.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SettingLaserActivity_.this.change();
        }
      });
    }
    if (view_screen_timeout_1 != null) {
      view_screen_timeout_1.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SettingLaserActivity_.this.change();
        }
      });
    }
    if (view_print1_encoder_status_1 != null) {
      view_print1_encoder_status_1.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SettingLaserActivity_.this.change();
        }
      });
    }
    if (view_print1_encoder_status_2 != null) {
      view_print1_encoder_status_2.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SettingLaserActivity_.this.change();
        }
      });
    }
    if (view_laser_print1_print_reinforcment_1 != null) {
      view_laser_print1_print_reinforcment_1.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SettingLaserActivity_.this.change();
        }
      });
    }
    if (view_laser_print1_print_reinforcment_2 != null) {
      view_laser_print1_print_reinforcment_2.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SettingLaserActivity_.this.change();
        }
      });
    }
    if (view_laser_print1_print_cover_2 != null) {
      view_laser_print1_print_cover_2.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SettingLaserActivity_.this.change();
        }
      });
    }
    if (view_laser_print1_print_cover_1 != null) {
      view_laser_print1_print_cover_1.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SettingLaserActivity_.this.change();
        }
      });
    }
    if (view_laser_print3_print_censor_1 != null) {
      view_laser_print3_print_censor_1.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SettingLaserActivity_.this.change();
        }
      });
    }
    if (view_laser_print3_print_censor_2 != null) {
      view_laser_print3_print_censor_2.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SettingLaserActivity_.this.change();
        }
      });
    }
    // Like the b1 to b4 handlers, defaults_click receives the clicked view.
    if (view_defaults != null) {
      view_defaults.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SettingLaserActivity_.this.defaults_click(view);
        }
      });
    }
  }

  /**
   * Holds at most one fragment. Each constructor sets only its own fragment field and leaves the
   * other null, and startForResult uses that to pick the launcher.
   */
  public static class IntentBuilder_ extends ActivityIntentBuilder<SettingLaserActivity_.IntentBuilder_> {

    private Fragment fragment_;

    private androidx.fragment.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, SettingLaserActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // The intent is built against the fragment's host activity, and the fragment itself is kept
      // so the result reaches its onActivityResult.
      super(fragment.getActivity(), SettingLaserActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), SettingLaserActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Checked in order: support fragment, then platform fragment, then plain context.
      if (fragmentSupport_ != null) {
        // Passes the request code and the stored launch options, and the support fragment receives
        // the result.
        fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
      } else if (fragment_ != null) {
        fragment_.startActivityForResult(intent, requestCode, lastOptions);
      } else {
        if (context instanceof Activity) {
          // With no fragment, only an Activity can receive a result, so ActivityCompat launches
          // through it.
          ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
        } else {
          // A context that is not an Activity cannot receive a result, so the request code is
          // dropped and the activity is simply started.
          context.startActivity(intent, lastOptions);
        }
      }
      // The returned starter wraps the builder's context, whichever branch ran.
      return new PostActivityStarter(context);
    }
  }

}
