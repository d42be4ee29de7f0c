/*
 * Subclass of MainActivity that fills its view fields once content is set and keeps a per-activity
 * bean map, using the AndroidAnnotations runtime. During onCreate it makes its own notifier
 * current, registers itself on it, runs the parent onCreate, then puts the earlier notifier back.
 * Each setContentView override calls the parent version and then notifies, which reaches
 * onViewChanged and assigns the seven view fields through internalFindViewById. The static intent
 * methods return a builder that starts this subclass from a context or from either kind of
 * fragment.
 */
package com.selsatra.editor.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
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
public final class MainActivity_ extends MainActivity
		implements BeanHolder, HasViews, OnViewChangedListener
{

	/**
	 * Per-instance notifier; a listener hears it only if it registered while this notifier was
	 * current, which init_ does inside onCreate.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	/**
	 * Beans keyed by class: one entry per class, a second putBean with the same class replaces the
	 * first, and getBean returns null for a class never put.
	 */
	private final Map<Class<?>, Object> beans_ = new HashMap<>();

	@Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must come before init_ so that the registration in init_ lands on this
        // activity's notifier and not on whichever one was current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Parent onCreate runs between swap and restore, so any setContentView it makes already
        // has this activity as a listener and the view fields are set as soon as that call
        // returns.
        super.onCreate(savedInstanceState);
        // Putting the earlier notifier back keeps registrations made later by other objects off
        // this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

	@SuppressWarnings("unchecked")
	@Override
	public <T extends View> T internalFindViewById(int id) {
		// The cast is unchecked: a wrong target type shows up as a ClassCastException where the
		// caller assigns the result, and an id absent from the content yields null.
		return (T) findViewById(id);
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Notifying after the parent call lets the lookups in onViewChanged see the content just
		// set.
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

	public static MainActivity_.IntentBuilder_ intent(Context context) {
		return new MainActivity_.IntentBuilder_(context);
	}

	public static MainActivity_.IntentBuilder_ intent(Fragment fragment) {
		return new MainActivity_.IntentBuilder_(fragment);
	}

	public static MainActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
		return new MainActivity_.IntentBuilder_(supportFragment);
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
		// Each lookup is cast to the field's widget type; an id missing from the layout leaves
		// that field null, while a view of another type throws ClassCastException here.
		percentage = (TextView) hasViews.internalFindViewById(R.id.percentage);
		loading = (ImageView) hasViews.internalFindViewById(R.id.loading);
		loading_holder = (FrameLayout) hasViews.internalFindViewById(R.id.loading_holder);
		retry = (ImageView) hasViews.internalFindViewById(R.id.retry);
		retry_holder = (CardView) hasViews.internalFindViewById(R.id.retry_holder);
		logo = (ImageView) hasViews.internalFindViewById(R.id.logo);
		version = (TextView) hasViews.internalFindViewById(R.id.version);
	}

	public static class IntentBuilder_
			extends ActivityIntentBuilder<MainActivity_.IntentBuilder_> {

		private androidx.fragment.app.Fragment fragmentSupport_;

		private android.app.Fragment fragment_;

		public IntentBuilder_(Context context) {
			super(context, MainActivity_.class);
		}

		public IntentBuilder_(Fragment fragment) {
			super(fragment.getActivity(), MainActivity_.class);
			fragment_ = fragment;
		}

		public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
			super(fragment.getActivity(), MainActivity_.class);
			fragmentSupport_ = fragment;
		}

		@Override
		public PostActivityStarter startForResult(int requestCode) {
			// Launch target in order of precedence: support fragment, then platform fragment, then
			// an Activity context, so the result goes to the fragment when one was given. With any
			// other context the intent is started plainly, the request code goes unused and no
			// result comes back.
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
