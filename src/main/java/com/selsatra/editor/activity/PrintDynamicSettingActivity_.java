/*
 * Subclass of PrintDynamicSettingActivity that supplies its view fields and button handling
 * through the AndroidAnnotations runtime. onCreate makes a private notifier current, registers
 * this activity on it, runs the parent onCreate and then restores the earlier notifier. The
 * parent's setContentView call, overridden here, triggers onViewChanged, which fills kerningSeek
 * and kerningValue and routes the cancel and select buttons to the parent's methods. The nested
 * builder launches this subclass, usually for a result.
 */
package com.selsatra.editor.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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

@SuppressWarnings("unused")
public final class PrintDynamicSettingActivity_ extends PrintDynamicSettingActivity
		implements BeanHolder, HasViews, OnViewChangedListener
{

	/**
	 * Only listeners registered while this notifier is current reach it, which init_ arranges
	 * inside onCreate.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	/**
	 * Class-keyed store: at most one bean per class, a later put overwrites, and unknown classes
	 * give null.
	 */
	private final Map<Class<?>, Object> beans_ = new HashMap<>();

	@Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping before init_ and restoring after the parent onCreate means both the
        // registration and the parent's setContentView use this notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

	@SuppressWarnings("unchecked")
	@Override
	public <T extends View> T internalFindViewById(int id) {
		// Unchecked cast; a type mismatch throws ClassCastException at the caller's assignment.
		return (T) findViewById(id);
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Firing after the parent call lets onViewChanged see the new content; the parent onCreate
		// relies on this to have kerningSeek set before handleChanges.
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

	public static PrintDynamicSettingActivity_.IntentBuilder_ intent(Context context) {
		return new PrintDynamicSettingActivity_.IntentBuilder_(context);
	}

	public static PrintDynamicSettingActivity_.IntentBuilder_ intent(Fragment fragment) {
		return new PrintDynamicSettingActivity_.IntentBuilder_(fragment);
	}

	public static PrintDynamicSettingActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
		return new PrintDynamicSettingActivity_.IntentBuilder_(supportFragment);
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
		// A layout without these ids leaves the fields null, and the parent's handleChanges and
		// loadCurrentSetting both need kerningSeek.
		kerningSeek = (SeekBar) hasViews.internalFindViewById(R.id.kerningSeek);
		kerningValue = (TextView) hasViews.internalFindViewById(R.id.kerningValue);
		View view_cancel = hasViews.internalFindViewById(R.id.cancel);
		View view_select = hasViews.internalFindViewById(R.id.select);
		// The buttons are optional: a layout lacking cancel or select simply gets no handler for
		// it.
		if (view_cancel != null) {
			view_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The qualified this calls the outer activity's cancel, not a method of the
					// listener.
					PrintDynamicSettingActivity_.this.cancel();
				}
			});
		}
		if (view_select != null) {
			view_select.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					PrintDynamicSettingActivity_.this.select();
				}
			});
		}
	}

	public static class IntentBuilder_
			extends ActivityIntentBuilder<PrintDynamicSettingActivity_.IntentBuilder_> {

		private androidx.fragment.app.Fragment fragmentSupport_;

		private android.app.Fragment fragment_;

		public IntentBuilder_(Context context) {
			super(context, PrintDynamicSettingActivity_.class);
		}

		public IntentBuilder_(Fragment fragment) {
			super(fragment.getActivity(), PrintDynamicSettingActivity_.class);
			fragment_ = fragment;
		}

		public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
			super(fragment.getActivity(), PrintDynamicSettingActivity_.class);
			fragmentSupport_ = fragment;
		}

		@Override
		public PostActivityStarter startForResult(int requestCode) {
			// Support fragment wins, then platform fragment, then an Activity context; a bare
			// context starts the intent without a request code, so no result returns.
			if (fragmentSupport_ != null) {
				fragmentSupport_.startActivityForResult(intent, requestCode);
			} else {
				if (fragment_ != null) {
					fragment_.startActivityForResult(intent, requestCode, lastOptions);
				} else {
					if (context instanceof Activity) {
						ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
					} else {
						context.startActivity(intent, lastOptions);
					}
				}
			}
			return new PostActivityStarter(context);
		}

	}

}
