/*
 * Base for screens shown as dialogs. onCreate sets up the same immersive, full-screen,
 * left-to-right window as BaseActivity, but with fixed landscape orientation, tahoma.ttf as the
 * default font and no loading overlay. A subclass that sets size before calling super.onCreate
 * gets a window scaled to those fractions of the display. Banners use this class's own static
 * slot, kept apart from BaseActivity's, under the same three-second rule in alertHide.
 */
package com.selsatra.editor.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.selsatra.editor.R;
import com.selsatra.editor.callbacks.Callback;
import com.selsatra.editor.controls.ControlBase;
import com.tapadoo.alerter.Alert;
import com.tapadoo.alerter.Alerter;

import org.androidannotations.annotations.EActivity;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Date;
import java.util.Locale;

@EActivity
public class BaseDialogActivity extends AppCompatActivity {

	protected Context context;
	private int currentApiVersion;
	private Animation slideUp, slideDown, fadeIn, fadeOut;
	/**
	 * Fractions of display width (x) and height (y). It is read only once, in onCreate, so it must
	 * be set before super.onCreate; null keeps the default window size.
	 */
	protected PointF size;
	/**
	 * Static: shared by every instance of this class and its subclasses, but separate from
	 * BaseActivity's fields of the same names.
	 */
	private static Alert alert;
	private static Date startAlert;
	private boolean loadingLoaded = false;
	private boolean isLoading = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_up);
		slideDown = AnimationUtils.loadAnimation(this, R.anim.slide_down);
		fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		// Unlike in BaseActivity, the fade-in keeps its resource duration.
		fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);

		currentApiVersion = android.os.Build.VERSION.SDK_INT;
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
							// Once the bars are back, the full immersive flag set is applied
							// again.
							if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
								decorView.setSystemUiVisibility(flags);
							}
						}
					});
		}
		fontInit();
		// Fixed landscape, without the sensor-driven flip BaseActivity uses.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
		Configuration configuration = getResources().getConfiguration();
		Locale locale = new Locale("en");
		configuration.setLayoutDirection(locale);
		getResources().updateConfiguration(configuration,
				getResources().getDisplayMetrics());
		// Example: size (0.9, 0.9) on a 2400x1080 display gives a 2160x972 window; the int casts
		// drop any fraction.
		if (size != null) {
			getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * size.x),
					(int) (getResources().getDisplayMetrics().heightPixels * size.y));
		}
	}



	/**
	 * Also replaces the process-wide ViewPump setup, here with tahoma.ttf as the default. It runs
	 * only in onCreate, so it stays in effect until another screen installs its own.
	 */
	private void fontInit() {
		ViewPump.init(ViewPump.builder()
				.addInterceptor(new CalligraphyInterceptor(
						new CalligraphyConfig.Builder()
								.setDefaultFontPath("tahoma.ttf")
								.setFontAttrId(R.attr.fontPath)
								.build()))
				.build());
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Routes inflation through ViewPump so the font interceptor applies.
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

	/**
	 * Red, dismissable, timed banner, shown once any current banner has had its three seconds; no
	 * loading overlay is involved here.
	 */
	public void alertError(String title, String message) {
		alertHide(new Callback() {
			@Override
			public void act(ControlBase control) {
				// The show time is taken when the banner appears, after any wait.
				startAlert = new Date();
				alert = Alerter.create(BaseDialogActivity.this)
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
	 * Red banner with no timeout and an OK button. The user cannot dismiss it, and only the button
	 * runs callback, with a null control.
	 */
	public void alertError(String title, String message, final Callback callback) {
		alertHide(new Callback() {
			@Override
			public void act(ControlBase control) {
				startAlert = new Date();
				alert = Alerter.create(BaseDialogActivity.this)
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
	 * Same rule as BaseActivity.alertHide, over this class's own slot. A banner older than 3000 ms
	 * is dismissed at once and callback runs. A younger one waits out the rest, so a banner 500 ms
	 * old waits 2500 ms. With no banner or no show time, callback runs immediately.
	 */
	public void alertHide(final Callback callback) {
		if (alert != null) {
			if (startAlert != null) {
				if (new Date().getTime() - startAlert.getTime() > 3000) {
					alert.setDismissible(true);
					alert.onClick(new View(this));
					// alert still holds the dismissed banner; only the time is cleared.
					startAlert = null;
					if (callback != null) {
						callback.act(null);
					}
				} else {
					// keep the alert visible for at least 3 seconds before dismissing it
					final Alert shown = alert;
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// If the slot was cleared during the wait, neither the dismissal nor
							// the callback happens.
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
							alert.onClick(new View(BaseDialogActivity.this));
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




}
