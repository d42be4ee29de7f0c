/*
 * Base screen for the editor's activities. onCreate sets up a full-screen, immersive, landscape
 * window with left-to-right layout and installs the Calligraphy font interceptor, and the
 * immersive flags are set again when focus returns or the system bars come back. loading() drives
 * a fading overlay and tracks its state in isLoading, and both back handlers do nothing while that
 * is true. Banners go through one static alert slot shared by every instance: each alert* method
 * calls alertHide with a callback that shows the new banner, so the current banner gets at least
 * three seconds on screen before it is replaced. The annotated view fields stay null until a
 * layout is set and bound.
 */
package com.selsatra.editor.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.selsatra.editor.R;
import com.selsatra.editor.callbacks.Callback;
import com.selsatra.editor.controls.ControlBase;
import com.tapadoo.alerter.Alert;
import com.tapadoo.alerter.Alerter;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Date;
import java.util.Locale;

@EActivity
public class BaseActivity extends AppCompatActivity {
	/**
	 * Set to this activity at the start of onCreate, so subclasses have a Context reference.
	 */
	protected Context context;
	@ViewById(R.id.percentage)
	TextView percentage;
	@ViewById(R.id.loading)
	ImageView loading;
	@ViewById(R.id.loading_holder)
	FrameLayout loading_holder;

	@ViewById(R.id.retry)
	ImageView retry;
	@ViewById(R.id.retry_holder)
	CardView retry_holder;

	/**
	 * True from a fade-in until the next fade-out. loading() compares against it to skip repeated
	 * calls, and both onBackPressed versions return early while it is true.
	 */
	protected boolean isLoading = false;
	private int currentApiVersion;
	private Animation slideUp, slideDown, fadeIn, fadeOut;
	/**
	 * Static, so the banner and its show time are shared by every BaseActivity instance, and one
	 * screen can replace or hide a banner that another screen showed. startAlert holds when the
	 * current banner appeared and drives the three-second minimum in alertHide.
	 */
	private static Alert alert;
	private static Date startAlert;
	/**
	 * Set once the spinner GIF has been handed to Glide, by loading() or by onCreateView, so
	 * loading() requests it only if neither has done so yet.
	 */
	private boolean loadingLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		// Hides the status bar through the window flag; the system UI flags below also hide the
		// navigation bar on KitKat and later.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_up);
		slideDown = AnimationUtils.loadAnimation(this, R.anim.slide_down);
		fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		// Only the fade-in gets a fixed 500 ms; the other animations keep their resource
		// durations.
		fadeIn.setDuration(500);
		fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);

		currentApiVersion = android.os.Build.VERSION.SDK_INT;
		// Sticky immersive mode: layout extends under the hidden status and navigation bars, and
		// bars swiped into view hide again on their own.
		final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView().setSystemUiVisibility(flags);
			final View decorView = getWindow().getDecorView();
			decorView
					.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
						@Override
						public void onSystemUiVisibilityChange(int visibility) {
							// If the fullscreen bit has been dropped because the bars are back,
							// the whole flag set is applied again at once.
							if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
								decorView.setSystemUiVisibility(flags);
							}
						}
					});
		}

		fontInit();
		// Landscape in either direction, following the sensor.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
		Configuration configuration = getResources().getConfiguration();
		// The English locale gives left-to-right layout for every view, whatever the device
		// language. Only the layout direction in the configuration changes, not the locale itself.
		Locale locale = new Locale("en");
		configuration.setLayoutDirection(locale);
		getResources().updateConfiguration(configuration,
				getResources().getDisplayMetrics());
	}



	/**
	 * Replaces the process-wide ViewPump setup with a Calligraphy interceptor that uses font1.ttf
	 * as the default and reads per-view fonts from the fontPath attribute. onResume calls it
	 * again, so after a BaseDialogActivity screen installs tahoma.ttf, views inflated here
	 * afterwards use font1.ttf again.
	 */
	private void fontInit() {
		ViewPump.init(ViewPump.builder()
				.addInterceptor(new CalligraphyInterceptor(
						new CalligraphyConfig.Builder()
								.setDefaultFontPath("font1.ttf")
								.setFontAttrId(R.attr.fontPath)
								.build()))
				.build());
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context routes this activity's view inflation through ViewPump, which
		// is what lets the font interceptor act.
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Each time the window gains focus, the immersive flags are set again; losing focus
		// changes nothing.
		if (currentApiVersion >= Build.VERSION_CODES.KITKAT && hasFocus) {
			final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			getWindow().getDecorView().setSystemUiVisibility(flags);
		}
	}
	/**
	 * Shows or hides the loading overlay by fading its first child in or out. Every call first
	 * clears and hides the percentage text. A call that asks for the state isLoading already holds
	 * returns without animating, so loading(true) twice runs one fade-in. Showing makes the holder
	 * clickable so it takes taps meant for the views beneath it; hiding makes it non-clickable
	 * again.
	 */
	public void loading(boolean loading) {
		try {
			percentage.setText("");
			percentage.setVisibility(View.GONE);

			// The spinner GIF is requested only if no earlier call or inflation has already loaded
			// it.
			if (!loadingLoaded) {
				Glide.with(this).asGif().load(R.raw.spinner).into(this.loading);
				loadingLoaded = true;
			}
			if (loading) {
				if (isLoading) {
					return;
				}
				loading_holder.getChildAt(0).clearAnimation();
				if (loading_holder.getVisibility() != View.VISIBLE) {
					loading_holder.setVisibility(View.VISIBLE);
				}
				loading_holder.getChildAt(0).startAnimation(fadeIn);
				loading_holder.setClickable(true);
			} else {
				if (!isLoading) {
					return;
				}
				loading_holder.getChildAt(0).clearAnimation();
				if (loading_holder.getVisibility() != View.VISIBLE) {
					loading_holder.setVisibility(View.VISIBLE);
				}
				loading_holder.getChildAt(0).startAnimation(fadeOut);
				loading_holder.setClickable(false);
			}
			// Recorded only after the animation has started. If something above throws, for
			// instance because the views are not bound yet, this line is skipped and the exception
			// is printed below.
			isLoading = loading;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * loading(false) runs immediately, not after the earlier banner's dismissal delay, and before the
	 * banner is shown: SetActivity's loading(false) takes the current banner down.
	 */
	public void alertSuccess(String title, String message) {
		loading(false);
		alertHide(new Callback() {
			@Override
			public void act(ControlBase control) {
				// The show time is taken when the banner actually appears, after any wait imposed
				// by alertHide.
				startAlert = new Date();
				alert = Alerter.create(BaseActivity.this)
						.setTitle(title)
						.setText(message)
						.setDismissable(true)
						.enableInfiniteDuration(false)
						.setBackgroundColorRes(R.color.colorPrimary)
						.show();
			}
		});
	}

	/**
	 * Same flow as alertSuccess, but with the red background.
	 */
	public void alertError(String title, String message) {
		loading(false);
		alertHide(new Callback() {
			@Override
			public void act(ControlBase control) {
				startAlert = new Date();
				alert = Alerter.create(BaseActivity.this)
						.setTitle(title)
						.setText(message)
						.setDismissable(true)
						.enableInfiniteDuration(false)
						.setBackgroundColorRes(R.color.colorRed)
						.show();
			}
		});
	}

	/**
	 * Unlike the two-argument form, this leaves the loading overlay as it is. The banner has no
	 * timeout, cannot be dismissed by the user and ignores outside touches. The callback runs only
	 * from its OK button, with a null control.
	 */
	public void alertError(String title, String message, final Callback callback) {
		alertHide(new Callback() {
			@Override
			public void act(ControlBase control) {
				startAlert = new Date();
				alert = Alerter.create(BaseActivity.this)
						.setTitle(title)
						.setText(message)
						.disableOutsideTouch()
						.setDismissable(false)
						.enableInfiniteDuration(true)
						.setBackgroundColorRes(R.color.colorRed)
						.addButton(getString(R.string.ok), R.style.AlertButton, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (callback != null) {
									callback.act(null);
								}
							}
						})
						.show();
			}
		});
	}

	/**
	 * A progress banner with no timeout that the user cannot dismiss. It stays until alertHide or
	 * alertHideImid takes it down, or until the next alert* call replaces it once its three
	 * seconds are up.
	 */
	public void alertWaiting(String title, String message) {
		alertHide(new Callback() {
			@Override
			public void act(ControlBase control) {
				startAlert = new Date();
				alert = Alerter.create(BaseActivity.this)
						.setTitle(title)
						.setText(message)
						.enableProgress(true)
						.setDismissable(false)
						.disableOutsideTouch()
						.enableInfiniteDuration(true)
						.setProgressColorRes(R.color.colorPrimary)
						.show();
			}
		});
	}

	/**
	 * Same as alertWaiting, but on the blue background.
	 */
	public void alertHighImpWaiting(String title, String message) {
		alertHide(new Callback() {
			@Override
			public void act(ControlBase control) {
				startAlert = new Date();
				alert = Alerter.create(BaseActivity.this)
						.setTitle(title)
						.setText(message)
						.enableProgress(true)
						.setDismissable(false)
						.disableOutsideTouch()
						.enableInfiniteDuration(true)
						.setBackgroundColorRes(R.color.colorBlue)
						.setProgressColorRes(R.color.colorPrimary)
						.show();
			}
		});
	}

	/**
	 * Shows the number as plain text, so 42 shows "42". The next loading() call, in either
	 * direction, clears and hides it again.
	 */
	public void setPercentage(int percent) {
		percentage.setText(String.valueOf(percent));
		percentage.setVisibility(View.VISIBLE);
	}

	/**
	 * Dismisses the current banner under the same three-second rule, with nothing to run
	 * afterwards.
	 */
	public void alertHide() {
		alertHide(null);
	}

	/**
	 * Takes the banner down at once, without the three-second minimum, by marking it dismissible
	 * and passing it a click from a throwaway view, then clears both static fields. A dismissal
	 * that alertHide has already posted then finds alert null and does nothing.
	 */
	public void alertHideImid() {
		if (alert != null) {
			alert.setDismissible(true);
			alert.onClick(new View(this));
		}
		startAlert = null;
		alert = null;
	}

	/**
	 * Dismisses the current banner, then runs callback with a null control. A banner shown more
	 * than 3000 ms ago is dismissed at once. A younger one waits out the rest of the three
	 * seconds: shown at t=0 and hidden at t=1200 ms, the dismissal is posted 1800 ms later. With
	 * no banner, or no recorded show time, the callback runs right away and nothing is dismissed.
	 */
	public void alertHide(final Callback callback) {
		if (alert != null) {
			if (startAlert != null) {
				if (new Date().getTime() - startAlert.getTime() > 3000) {
					alert.setDismissible(true);
					alert.onClick(new View(this));
					// Only the time is cleared. alert still points at the dismissed banner, so a
					// later call sees startAlert null and just runs its callback.
					startAlert = null;
					if (callback != null) {
						callback.act(null);
					}
				} else {
					// keep the alert visible for at least 3 seconds before dismissing it
					final Alert shown = alert;
					// The delay is worked out when the task is posted; at exactly 3000 ms elapsed
					// it is zero, and the task runs on the next pass of this thread's message
					// queue.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// The slot was cleared during the wait, so there is nothing to dismiss
							// and this callback is dropped.
							if (alert == null) {
								return;
							}
							// A banner shown by another callback during the delay gets its own 3
							// seconds before this one's dismissal and callback.
							if (alert != shown) {
								alertHide(callback);
								return;
							}
							alert.setDismissible(true);
							alert.onClick(new View(BaseActivity.this));
							if (callback != null) {
								callback.act(null);
							}
						}
					}, 3000 - (new Date().getTime() - startAlert.getTime()));
				}
			} else {
				if (callback != null) {
					callback.act(null);
				}
			}
		} else {
			if (callback != null) {
				callback.act(null);
			}
		}
	}

	/**
	 * Hides the loading overlay and shows the retry card; a tap on the card calls retryClicked.
	 */
	public void retry(boolean scrollView) {
		loading(false);
		retry_holder.setVisibility(View.VISIBLE);
		retry_holder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				retryClicked();
			}
		});

	}

	/**
	 * Hides the retry card again. It is public and called from the card's listener, so an override
	 * changes what a tap on the card does.
	 */
	public void retryClicked() {
		retry_holder.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touches still go through normal dispatch, but that result is ignored and true is
		// returned, so the caller always sees the event as consumed.
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	public View onCreateView(View view, String name, Context context, AttributeSet attrs) {
		// Runs for each view the activity inflates. Once the spinner view exists, the GIF is
		// requested again on every later inflation. The isDestroyed check keeps Glide from being
		// asked to load for a destroyed activity, which it rejects with an exception.
		if (loading != null && !isDestroyed()) {
			Glide.with(this).asGif().load(R.raw.spinner).into(this.loading);
			loadingLoaded = true;
		}
		return super.onCreateView(view, name, context, attrs);
	}

	@Override
	public void onBackPressed() {
		// The back key is ignored while the overlay is shown.
		if (isLoading) {
			return;
		}
		super.onBackPressed();
	}

	/**
	 * Same guard, with the View parameter that a click handler needs, so a layout button can act
	 * as back.
	 */
	public void onBackPressed(@Nullable View v) {
		if (isLoading) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only this screen's own banner is let go: alert is cleared right after this, so a delayed
		// dismissal posted by alertHide finds null and does nothing. Another screen's banner, and
		// the dismissal it waits for, are left to that screen.
		if (alert != null && alert.getContext() == this) {
			alertHide();
			alert = null;
			startAlert = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Installs this screen's default font again; see fontInit.
		fontInit();
	}
}
