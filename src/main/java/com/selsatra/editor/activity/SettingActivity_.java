/*
 * Extends SettingActivity to bind the settings screen's views to the inherited fields and route
 * their clicks to the parent's handlers, and provides builders that launch the screen. In onCreate
 * it installs its own notifier, registers itself as a listener, and then runs the parent's
 * onCreate. After that, every setContentView override fires that notifier, so onViewChanged looks
 * up each view by id, stores it in the parent's fields and attaches click listeners. A per-class
 * bean map backs getBean and putBean. IntentBuilder_ starts the activity through a support
 * fragment, a framework fragment or a context, in that order of preference.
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
 * Acts as its own view source, its own view-change listener and its own bean holder, so the
 * lookups in onViewChanged go through internalFindViewById on this same activity.
 */
public final class SettingActivity_
    extends SettingActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered during onCreate. Each setContentView override fires it, so it
     * outlives the temporary static swap done in onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Keys beans by their class, so each class holds at most one bean. A second putBean for the
     * same class replaces the first, and getBean returns null for a class never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this activity's notifier the static current one and returns the
        // one it replaced. This must happen before init_, because the registration there goes to
        // whichever notifier is current at that moment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Runs after the listener is registered, so a setContentView call made inside the parent's
        // onCreate already triggers onViewChanged and fills the view fields.
        super.onCreate(savedInstanceState);
        // Puts the earlier static notifier back, so registrations made outside this activity's
        // onCreate go to that notifier and not to this activity's.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a view of the wrong type fails only where the caller assigns
        // or casts the result. An id missing from the current layout yields null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // The current static notifier here is onViewChangedNotifier_, installed just before this
        // call, so this activity becomes a listener of its own notifier.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Notifies only after the parent has inflated the layout, so the id lookups in
        // onViewChanged can find the new views. The two overloads below follow the same order.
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
     * Starts from a plain context. A result-code launch then depends on whether that context is an
     * Activity, as startForResult shows.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * Uses the framework fragment, so startForResult routes the launch through that fragment.
     */
    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    /**
     * Uses the support fragment, which takes precedence over the other targets in startForResult.
     */
    public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings({
        "unchecked"
    })
    public <T> T getBean(Class<T> clazz) {
        // Returns null when nothing was put for this class. The cast is unchecked, but putBean's
        // signature ties each stored bean to its key type.
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        // Overwrites any earlier bean stored under the same class.
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup stores its result in an inherited field whether or not the view exists, so
        // ids absent from the current layout leave null fields. A view whose type differs from the
        // cast throws ClassCastException here, which stops all binding after it.
        percentage = ((TextView) hasViews.internalFindViewById(R.id.percentage));
        loading = ((ImageView) hasViews.internalFindViewById(R.id.loading));
        loading_holder = ((FrameLayout) hasViews.internalFindViewById(R.id.loading_holder));
        retry = ((ImageView) hasViews.internalFindViewById(R.id.retry));
        retry_holder = ((CardView) hasViews.internalFindViewById(R.id.retry_holder));
        b1 = ((Button) hasViews.internalFindViewById(R.id.b1));
        b2 = ((Button) hasViews.internalFindViewById(R.id.b2));
        b3 = ((Button) hasViews.internalFindViewById(R.id.b3));
        b4 = ((Button) hasViews.internalFindViewById(R.id.b4));
        b5 = ((Button) hasViews.internalFindViewById(R.id.b5));
        g1 = ((FrameLayout) hasViews.internalFindViewById(R.id.g1));
        g2 = ((FrameLayout) hasViews.internalFindViewById(R.id.g2));
        g3 = ((FrameLayout) hasViews.internalFindViewById(R.id.g3));
        g4 = ((FrameLayout) hasViews.internalFindViewById(R.id.g4));
        g5 = ((FrameLayout) hasViews.internalFindViewById(R.id.g5));
        screen_timeout_status = ((RadioGroup) hasViews.internalFindViewById(R.id.screen_timeout_status));
        screen_timeout_val = ((Csl) hasViews.internalFindViewById(R.id.screen_timeout_val));
        language_status = ((RadioGroup) hasViews.internalFindViewById(R.id.language_status));
        counter_status = ((RadioGroup) hasViews.internalFindViewById(R.id.counter_status));
        filedist_status = ((RadioGroup) hasViews.internalFindViewById(R.id.filedist_status));
        auto_prepare_status = ((RadioGroup) hasViews.internalFindViewById(R.id.auto_prepare_status));
        key_beep_status = ((RadioGroup) hasViews.internalFindViewById(R.id.key_beep_status));
        print_beep_status = ((RadioGroup) hasViews.internalFindViewById(R.id.print_beep_status));
        print1_print_speed = ((Csl) hasViews.internalFindViewById(R.id.print1_print_speed));
        print1_setting_sensor_status = ((RadioGroup) hasViews.internalFindViewById(R.id.print1_setting_sensor_status));
        print1_setting_mode_status = ((RadioGroup) hasViews.internalFindViewById(R.id.print1_setting_mode_status));
        print1_delay_status = ((Csl) hasViews.internalFindViewById(R.id.print1_delay_status));
        print1_after_delay_status = ((Csl) hasViews.internalFindViewById(R.id.print1_after_delay_status));
        print1_speed_delay_status = ((Csl) hasViews.internalFindViewById(R.id.print1_speed_delay_status));
        print1_encoder_status = ((RadioGroup) hasViews.internalFindViewById(R.id.print1_encoder_status));
        print1_encoder_status_1 = ((RadioButton) hasViews.internalFindViewById(R.id.print1_encoder_status_1));
        print1_encoder_status_2 = ((RadioButton) hasViews.internalFindViewById(R.id.print1_encoder_status_2));
        print1_encoder_status_puls = ((Csl) hasViews.internalFindViewById(R.id.print1_encoder_status_puls));
        print1_encoder_status_diameter = ((Csl) hasViews.internalFindViewById(R.id.print1_encoder_status_diameter));
        print1_encoder_holder = ((LinearLayout) hasViews.internalFindViewById(R.id.print1_encoder_holder));
        print1_encoder_holder_diameter = ((LinearLayout) hasViews.internalFindViewById(R.id.print1_encoder_holder_diameter));
        print2_darkness_status = ((RadioGroup) hasViews.internalFindViewById(R.id.print2_darkness_status));
        print2_head_status = ((RadioGroup) hasViews.internalFindViewById(R.id.print2_head_status));
        print2_direction_status_1 = ((RadioButton) hasViews.internalFindViewById(R.id.print2_direction_status_1));
        print2_direction_status_2 = ((RadioButton) hasViews.internalFindViewById(R.id.print2_direction_status_2));
        print2_direction_status_3 = ((RadioButton) hasViews.internalFindViewById(R.id.print2_direction_status_3));
        print2_direction_status_4 = ((RadioButton) hasViews.internalFindViewById(R.id.print2_direction_status_4));
        print2_direction_status1 = ((RadioGroup) hasViews.internalFindViewById(R.id.print2_direction_status1));
        print2_direction_status2 = ((RadioGroup) hasViews.internalFindViewById(R.id.print2_direction_status2));
        print2_sensor_type_status = ((RadioGroup) hasViews.internalFindViewById(R.id.print2_sensor_type_status));
        print2m_sensor_type_status = ((RadioGroup) hasViews.internalFindViewById(R.id.print2m_sensor_type_status));
        print2_vertical_line_status = ((RadioGroup) hasViews.internalFindViewById(R.id.print2_vertical_line_status));
        print2_vertical_line_status_count = ((Csl) hasViews.internalFindViewById(R.id.print2_vertical_line_status_count));
        print3_ink_status = ((RadioGroup) hasViews.internalFindViewById(R.id.print3_ink_status));
        print3_ink_status_1 = ((RadioButton) hasViews.internalFindViewById(R.id.print3_ink_status_1));
        print3_ink_status_2 = ((RadioButton) hasViews.internalFindViewById(R.id.print3_ink_status_2));
        print3_print_voltage_status1 = ((RadioGroup) hasViews.internalFindViewById(R.id.print3_print_voltage_status1));
        print3_print_voltage_status2 = ((RadioGroup) hasViews.internalFindViewById(R.id.print3_print_voltage_status2));
        print3_puls_status1 = ((RadioGroup) hasViews.internalFindViewById(R.id.print3_puls_status1));
        print3_puls_status2 = ((RadioGroup) hasViews.internalFindViewById(R.id.print3_puls_status2));
        print3_auto_repeat_status = ((RadioGroup) hasViews.internalFindViewById(R.id.print3_auto_repeat_status));
        print3_auto_repeat_delay = ((Csl) hasViews.internalFindViewById(R.id.print3_auto_repeat_delay));
        print3_auto_repeat_status_count = ((Csl) hasViews.internalFindViewById(R.id.print3_auto_repeat_status_count));
        print3_print_voltage_status_1 = ((RadioButton) hasViews.internalFindViewById(R.id.print3_print_voltage_status_1));
        print3_print_voltage_status_2 = ((RadioButton) hasViews.internalFindViewById(R.id.print3_print_voltage_status_2));
        print3_print_voltage_status_3 = ((RadioButton) hasViews.internalFindViewById(R.id.print3_print_voltage_status_3));
        print3_print_voltage_status_4 = ((RadioButton) hasViews.internalFindViewById(R.id.print3_print_voltage_status_4));
        print3_print_voltage_status_5 = ((RadioButton) hasViews.internalFindViewById(R.id.print3_print_voltage_status_5));
        print3_print_voltage_status_6 = ((RadioButton) hasViews.internalFindViewById(R.id.print3_print_voltage_status_6));
        print3_puls_status_1 = ((RadioButton) hasViews.internalFindViewById(R.id.print3_puls_status_1));
        print3_puls_status_2 = ((RadioButton) hasViews.internalFindViewById(R.id.print3_puls_status_2));
        print3_puls_status_3 = ((RadioButton) hasViews.internalFindViewById(R.id.print3_puls_status_3));
        print3_puls_status_4 = ((RadioButton) hasViews.internalFindViewById(R.id.print3_puls_status_4));
        print3_puls_status_5 = ((RadioButton) hasViews.internalFindViewById(R.id.print3_puls_status_5));
        print3_puls_status_6 = ((RadioButton) hasViews.internalFindViewById(R.id.print3_puls_status_6));
        holder = ((ConstraintLayout) hasViews.internalFindViewById(R.id.holder));
        sendor_alaram = ((TextView) hasViews.internalFindViewById(R.id.sendor_alaram));
        print2_sensor_type_status_tex1 = ((TextView) hasViews.internalFindViewById(R.id.print2_sensor_type_status_tex1));
        print2_sensor_type_status_tex2 = ((TextView) hasViews.internalFindViewById(R.id.print2_sensor_type_status_tex2));
        // These views are needed only to attach click listeners, so they stay local instead of
        // being stored in fields.
        View view_save = hasViews.internalFindViewById(R.id.save);
        View view_print3_auto_repeat_status_1 = hasViews.internalFindViewById(R.id.print3_auto_repeat_status_1);
        View view_print3_auto_repeat_status_2 = hasViews.internalFindViewById(R.id.print3_auto_repeat_status_2);
        View view_print2_vertical_line_status_1 = hasViews.internalFindViewById(R.id.print2_vertical_line_status_1);
        View view_print2_vertical_line_status_2 = hasViews.internalFindViewById(R.id.print2_vertical_line_status_2);
        View view_screen_timeout_2 = hasViews.internalFindViewById(R.id.screen_timeout_2);
        View view_screen_timeout_1 = hasViews.internalFindViewById(R.id.screen_timeout_1);
        View view_defaults = hasViews.internalFindViewById(R.id.defaults);
        // The null check lets a layout without this view skip the listener instead of failing.
        // Every click wiring below is guarded the same way.
        if (view_save!= null) {
            view_save.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Calls the parent's save with no argument.
                    SettingActivity_.this.save();
                }
            }
            );
        }
        // Each of b1 to b5 passes the clicked view to its own matching handler in the parent.
        if (b1 != null) {
            b1.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingActivity_.this.b1_click(view);
                }
            }
            );
        }
        if (b2 != null) {
            b2.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingActivity_.this.b2_click(view);
                }
            }
            );
        }
        if (b3 != null) {
            b3.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingActivity_.this.b3_click(view);
                }
            }
            );
        }
        if (b4 != null) {
            b4.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingActivity_.this.b4_click(view);
                }
            }
            );
        }
        if (b5 != null) {
            b5.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingActivity_.this.b5_click(view);
                }
            }
            );
        }
        // The two auto-repeat options, the two vertical-line options, the two screen-timeout
        // options and the two encoder radio buttons all call the same change method. The clicked
        // view is not passed on, so change cannot tell which of them fired.
        if (view_print3_auto_repeat_status_1 != null) {
            view_print3_auto_repeat_status_1.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingActivity_.this.change();
                }
            }
            );
        }
        if (view_print3_auto_repeat_status_2 != null) {
            view_print3_auto_repeat_status_2.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingActivity_.this.change();
                }
            }
            );
        }
        if (view_print2_vertical_line_status_1 != null) {
            view_print2_vertical_line_status_1.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingActivity_.this.change();
                }
            }
            );
        }
        if (view_print2_vertical_line_status_2 != null) {
            view_print2_vertical_line_status_2.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingActivity_.this.change();
                }
            }
            );
        }
        if (view_screen_timeout_2 != null) {
            view_screen_timeout_2.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingActivity_.this.change();
                }
            }
            );
        }
        if (view_screen_timeout_1 != null) {
            view_screen_timeout_1.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingActivity_.this.change();
                }
            }
            );
        }
        // Unlike the local views above, the encoder radio buttons are also kept in fields, so the
        // parent can read or set them as well as receive their clicks.
        if (print1_encoder_status_1 != null) {
            print1_encoder_status_1.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingActivity_.this.change();
                }
            }
            );
        }
        if (print1_encoder_status_2 != null) {
            print1_encoder_status_2.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingActivity_.this.change();
                }
            }
            );
        }
        // The defaults view forwards the clicked view to defaults_click.
        if (view_defaults!= null) {
            view_defaults.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingActivity_.this.defaults_click(view);
                }
            }
            );
        }
    }

    /**
     * Builds the launch intent for this activity and remembers where the launch should start from.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        /**
         * At most one of these two fields is set, by the constructor used. Both stay null when the
         * builder starts from a context.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SettingActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the context for the intent and for the returned
            // PostActivityStarter.
            super(fragment.getActivity(), SettingActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SettingActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Checks the support fragment first, then the framework fragment, then whether the
            // context is an Activity. This way the result goes back to whichever component created
            // the builder.
            if (fragmentSupport_!= null) {
                // Unlike the other branches, this call receives no launch options, so lastOptions
                // has no effect on support-fragment launches.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        // ActivityCompat passes the launch options to the activity along with the
                        // request code.
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so the intent
                        // is started normally and requestCode is dropped.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Wraps the builder's context. For the fragment constructors, that context is the
            // fragment's activity.
            return new PostActivityStarter(context);
        }

    }

}
