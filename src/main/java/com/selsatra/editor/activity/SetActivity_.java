/*
 * Extends SetActivity so that its view fields are filled and its controls connected whenever a
 * layout is set. onCreate registers this object with a private notifier, each setContentView
 * override fires it, and onViewChanged looks up every field by id, attaches click listeners that
 * call the parent's handlers, and adds text watchers to three text fields. The static intent
 * factories return an IntentBuilder_ that starts this class from a Context, a platform Fragment or
 * a support Fragment, with or without a result.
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

/**
 * Adds view binding and launching to SetActivity; every click or text change is passed on to a
 * handler method of the parent.
 */
public final class SetActivity_ extends SetActivity
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Notifier owned by this instance. Only the three setContentView overrides fire it, so the
     * views are bound exactly when content is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean store keyed by class: putBean replaces any earlier bean of the same class, and getBean
     * returns null for a class never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration and the parent's onCreate both run while this notifier is current. If the
        // parent sets its layout inside onCreate, the fields are bound right after that call
        // returns. The old notifier is then put back so later registrations do not land on this
        // instance.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookup used by onViewChanged. It searches this activity's current content only, so an id
        // that is not in that content comes back null.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // This static call registers with whichever notifier is current, which is why onCreate
        // swaps notifiers before calling it.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Layout first, notification second; in the reverse order the lookups would run against
        // the old content.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Same order for a view given with layout params.
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        // Same order for a bare view.
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for a plain Context; the builder starts the activity from it.
     */
    public static SetActivity_.IntentBuilder_ intent(Context context) {
        return new SetActivity_.IntentBuilder_(context);
    }

    /**
     * Variant for a platform Fragment, so the result goes back to that fragment.
     */
    public static SetActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new SetActivity_.IntentBuilder_(fragment);
    }

    /**
     * Variant for a support Fragment, so the result goes back to that fragment.
     */
    public static SetActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new SetActivity_.IntentBuilder_(fragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Returns null for an unregistered class; the unchecked cast relies on putBean having
        // stored a value of the matching type.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field takes the view with the given id, or null when the current layout lacks it.
        // The view's type is not checked, so a field whose type differs from the view in the
        // layout throws ClassCastException at its assignment.
        percentage = hasViews.internalFindViewById(R.id.percentage);
        loading = hasViews.internalFindViewById(R.id.loading);
        loading_holder = hasViews.internalFindViewById(R.id.loading_holder);
        retry = hasViews.internalFindViewById(R.id.retry);
        retry_holder = hasViews.internalFindViewById(R.id.retry_holder);
        paper = hasViews.internalFindViewById(R.id.paper);
        menu_pop = hasViews.internalFindViewById(R.id.menu_pop);
        menu_add = hasViews.internalFindViewById(R.id.menu_add);
        menu_back = hasViews.internalFindViewById(R.id.menu_back);
        textMenu = hasViews.internalFindViewById(R.id.text_menu);
        variableMenu = hasViews.internalFindViewById(R.id.variable_menu);
        imgMenu = hasViews.internalFindViewById(R.id.img_menu);
        barcodeMenu = hasViews.internalFindViewById(R.id.barcode_menu);
        dateMenu = hasViews.internalFindViewById(R.id.date_menu);
        timeMenu = hasViews.internalFindViewById(R.id.time_menu);
        main_menu = hasViews.internalFindViewById(R.id.main_menu);
        serialMenu = hasViews.internalFindViewById(R.id.serial_menu);
        paper_spoon = hasViews.internalFindViewById(R.id.paper_spoon);
        guideLines = hasViews.internalFindViewById(R.id.guideLines);
        ruller = hasViews.internalFindViewById(R.id.ruller);
        paper_holder = hasViews.internalFindViewById(R.id.paper_holder);
        contentText = hasViews.internalFindViewById(R.id.contentText);
        barContentText = hasViews.internalFindViewById(R.id.barContentText);
        contentVariable = hasViews.internalFindViewById(R.id.contentVariable);
        locationVariable = hasViews.internalFindViewById(R.id.locationVariable);
        createText = hasViews.internalFindViewById(R.id.createText);
        // Field name and id differ here and in several lines below (createBarcode from
        // crateBarcode, imageWidth from imgWidth, seekX from mvx, yMinus from yMiuns). Renaming a
        // layout id therefore means editing these lookups; searching by field name will not find
        // them.
        createBarcode = hasViews.internalFindViewById(R.id.crateBarcode);
        createImage = hasViews.internalFindViewById(R.id.createImage);
        createDate = hasViews.internalFindViewById(R.id.createDate);
        createTime = hasViews.internalFindViewById(R.id.createTime);
        createSerial = hasViews.internalFindViewById(R.id.createSerial);
        createVariable = hasViews.internalFindViewById(R.id.createVariable);
        locationText = hasViews.internalFindViewById(R.id.locationText);
        locationImage = hasViews.internalFindViewById(R.id.locationImage);
        locationDate = hasViews.internalFindViewById(R.id.locationDate);
        locationTime = hasViews.internalFindViewById(R.id.locationTime);
        locationSerial = hasViews.internalFindViewById(R.id.locationSerial);
        selectImage = hasViews.internalFindViewById(R.id.selectImage);
        imageWidth = hasViews.internalFindViewById(R.id.imgWidth);
        imageHeight = hasViews.internalFindViewById(R.id.imgHeight);
        controlListBtn = hasViews.internalFindViewById(R.id.controlListBtn);
        menu_save = hasViews.internalFindViewById(R.id.menu_save);
        bar = hasViews.internalFindViewById(R.id.bar);
        filename = hasViews.internalFindViewById(R.id.filename);
        seekX = hasViews.internalFindViewById(R.id.mvx);
        seekY = hasViews.internalFindViewById(R.id.mvy);
        moveObject = hasViews.internalFindViewById(R.id.moveObject);
        fontBundle = hasViews.internalFindViewById(R.id.fontBundle);
        barcodeBundle = hasViews.internalFindViewById(R.id.barcodeBundle);
        fontSize = hasViews.internalFindViewById(R.id.fontSize);
        sizeSize = hasViews.internalFindViewById(R.id.sizeSize);
        size2Size = hasViews.internalFindViewById(R.id.size2Size);
        fontMinus = hasViews.internalFindViewById(R.id.fontMinus);
        sizeMinus = hasViews.internalFindViewById(R.id.sizeMinus);
        size2Minus = hasViews.internalFindViewById(R.id.size2Minus);
        fontPlus = hasViews.internalFindViewById(R.id.fontPlus);
        sizePlus = hasViews.internalFindViewById(R.id.sizePlus);
        size2Plus = hasViews.internalFindViewById(R.id.size2Plus);
        yMinus = hasViews.internalFindViewById(R.id.yMiuns);
        yPlus = hasViews.internalFindViewById(R.id.yPlus);
        xMiuns = hasViews.internalFindViewById(R.id.xMiuns);
        xPlus = hasViews.internalFindViewById(R.id.xPlus);
        locX = hasViews.internalFindViewById(R.id.locX);
        locY = hasViews.internalFindViewById(R.id.locY);
        locBundle = hasViews.internalFindViewById(R.id.locBundle);
        lockDrag = hasViews.internalFindViewById(R.id.lockDrag);
        controlList = hasViews.internalFindViewById(R.id.controlList);
        controlListHolder = hasViews.internalFindViewById(R.id.controlListHolder);
        printerBtn = hasViews.internalFindViewById(R.id.printerBtn);
        // Views kept only as locals: they get a listener below and cannot be reached from the
        // parent afterwards.
        View view_back1 = hasViews.internalFindViewById(R.id.back1);
        View view_back2 = hasViews.internalFindViewById(R.id.back2);
        View view_back3 = hasViews.internalFindViewById(R.id.back3);
        View view_back4 = hasViews.internalFindViewById(R.id.back4);
        View view_back5 = hasViews.internalFindViewById(R.id.back5);
        View view_back6 = hasViews.internalFindViewById(R.id.back6);
        View view_backVariable1 = hasViews.internalFindViewById(R.id.backVariable1);
        View view_fontText = hasViews.internalFindViewById(R.id.fontbtnText);
        View view_fontBarcode = hasViews.internalFindViewById(R.id.fontbtnBarcode);
        View view_showBarcodeSettingBtn = hasViews.internalFindViewById(R.id.showBarcodeSettigBtn);
        View view_showDateSettings = hasViews.internalFindViewById(R.id.showDateSettings);
        View view_showTimeSettings = hasViews.internalFindViewById(R.id.showTimeSettings);
        View view_showSerialSettings = hasViews.internalFindViewById(R.id.showSerialSettings);
        View view_back = hasViews.internalFindViewById(R.id.back);
        // lockDrag is both stored in a field and given a listener, so the parent can reach the
        // same view that sends clicks to lockClick.
        if (lockDrag != null) {
            lockDrag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SetActivity_.this.lockClick();
                }
            });
        }
        // Seven back views (back1 to back6 and backVariable1) all call backMenu_click. That one
        // method must therefore handle a press from any of them, and the pressed view is not
        // passed on.
        if (view_back1 != null) {
            view_back1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SetActivity_.this.backMenu_click();
                }
            });
        }
        if (view_back2 != null) {
            view_back2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SetActivity_.this.backMenu_click();
                }
            });
        }
        if (view_back3 != null) {
            view_back3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SetActivity_.this.backMenu_click();
                }
            });
        }
        if (view_back4 != null) {
            view_back4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SetActivity_.this.backMenu_click();
                }
            });
        }
        if (view_back5 != null) {
            view_back5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SetActivity_.this.backMenu_click();
                }
            });
        }
        if (view_back6 != null) {
            view_back6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SetActivity_.this.backMenu_click();
                }
            });
        }
        if (view_backVariable1 != null) {
            view_backVariable1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SetActivity_.this.backMenu_click();
                }
            });
        }
        // The text and barcode font buttons go to separate handlers.
        if (view_fontText != null) {
            view_fontText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SetActivity_.this.font_click();
                }
            });
        }
        if (view_fontBarcode != null) {
            view_fontBarcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SetActivity_.this.font_barcode_click();
                }
            });
        }
        // Each create button is a field as well as a click source. Its handler receives no view or
        // argument, so whatever it needs must come from state such as the fields bound above.
        if (createText != null) {
            createText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SetActivity_.this.createText_click();
                }
            });
        }
        if (createVariable != null) {
            createVariable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SetActivity_.this.createVariable_click();
                }
            });
        }
        if (createImage != null) {
            createImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SetActivity_.this.createImage_click();
                }
            });
        }
        if (createBarcode != null) {
            createBarcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SetActivity_.this.createBarcode_click();
                }
            });
        }
        if (createDate != null) {
            createDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SetActivity_.this.createDate_click();
                }
            });
        }
        if (createTime != null) {
            createTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SetActivity_.this.createTime_click();
                }
            });
        }
        // The serial create button is wired the same way as the others, to createSerial_click.
        if (createSerial != null) {
            createSerial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SetActivity_.this.createSerial_click();
                }
            });
        }
        // selectImage is a field, so the parent can reach the same view that triggers
        // selectImageClick.
        if (selectImage != null) {
            selectImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SetActivity_.this.selectImageClick();
                }
            });
        }
        // The four show...Settings buttons exist only as locals. Their ids, for instance
        // showBarcodeSettigBtn, must match the layout exactly, or no listener is attached.
        if (view_showBarcodeSettingBtn != null) {
            view_showBarcodeSettingBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SetActivity_.this.showBarcodeSettigBtn_click();
                }
            });
        }
        if (view_showDateSettings != null) {
            view_showDateSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SetActivity_.this.showDateSettings_click();
                }
            });
        }
        if (view_showTimeSettings != null) {
            view_showTimeSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SetActivity_.this.showTimeSettings_click();
                }
            });
        }
        if (view_showSerialSettings != null) {
            view_showSerialSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SetActivity_.this.showSerialSettings_click();
                }
            });
        }
        // The view back calls back_click, which is separate from the menu_back handler below.
        if (view_back != null) {
            view_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SetActivity_.this.back_click();
                }
            });
        }
        // The menu buttons are fields, so the parent can reach the same views their clicks come
        // from.
        if (menu_pop != null) {
            menu_pop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SetActivity_.this.menu_pop_click();
                }
            });
        }
        if (menu_save != null) {
            menu_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SetActivity_.this.menu_save_click();
                }
            });
        }
        if (menu_add != null) {
            menu_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SetActivity_.this.menu_add_click();
                }
            });
        }
        if (controlListBtn != null) {
            controlListBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SetActivity_.this.controlListBtn_click();
                }
            });
        }
        // The field menu_back and the method menu_back share a name; the call here goes to the
        // method.
        if (menu_back != null) {
            menu_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SetActivity_.this.menu_back();
                }
            });
        }
        // Last click binding; every click listener above replaces any listener set earlier on the
        // same view.
        if (printerBtn != null) {
            printerBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SetActivity_.this.printerBtn_click();
                }
            });
        }
        // The contentText view is fetched again as a TextView so that a watcher can be added; the
        // field of the same name refers to this same view.
        TextView textView_contentText = hasViews.internalFindViewById(R.id.contentText);
        if (textView_contentText != null) {
            // addTextChangedListener adds rather than replaces. Each further setContentView that
            // finds this id stacks another watcher, and textchanged then runs once per watcher for
            // every edit.
            textView_contentText.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Fires for typing and also for setText on this view, so any parent code that
                    // fills contentText also triggers textchanged.
                    SetActivity_.this.textchanged();
                }
            });
        }
        // Same pattern for contentVariable, forwarding each change to variableTextchanged.
        TextView textView_contentVariable = hasViews.internalFindViewById(R.id.contentVariable);
        if (textView_contentVariable != null) {
            textView_contentVariable.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Like the others, the call carries no text, so variableTextchanged must read
                    // contentVariable itself.
                    SetActivity_.this.variableTextchanged();
                }
            });
        }
        // The barcode content field gets its own watcher, calling barContentTextchanged.
        TextView textView_barContentText = hasViews.internalFindViewById(R.id.barContentText);
        if (textView_barContentText != null) {
            textView_barContentText.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Runs on every change to barContentText, including changes made by setText.
                    SetActivity_.this.barContentTextchanged();
                }
            });
        }
    }

    /**
     * Holds the launch target; at most one of the two fragment fields is set, depending on the
     * constructor used.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<SetActivity_.IntentBuilder_> {

        private androidx.fragment.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, SetActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The Intent is built on the fragment's host activity, but the start goes through the
            // fragment so that the fragment receives the result.
            super(fragment.getActivity(), SetActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SetActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tried in order: support fragment, platform fragment, then the context.
            if (fragmentSupport_ != null) {
                // This call passes no launch options, so options set on the builder have no effect
                // on this path.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    // ActivityCompat passes the options along with the request code when started
                    // from an Activity.
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode,
                            lastOptions);
                } else {
                    // A context that is not an Activity cannot receive a result, so the request
                    // code is dropped and the activity is started plainly.
                    context.startActivity(intent, lastOptions);
                }
            }
            // Wraps the launching context for any follow-up calls by the caller.
            return new PostActivityStarter(context);
        }

    }

}
