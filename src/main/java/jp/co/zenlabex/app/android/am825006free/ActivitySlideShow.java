/*
 * Plays the stored images full screen in an ImageSwitcher, advancing on a Handler timer, and lets
 * the user set the interval with minute and second pickers. onCreate restores the caller's values
 * and the play state, loads the saved interval, and wires the pickers and buttons. It then either
 * starts playback or shows the setting panel. slideShow schedules a repeating Runnable that wraps
 * the position and fades in each image; slideStop cancels it and runs before every exit and
 * whenever the panel opens. Position and play state survive a configuration change through
 * onRetainNonConfigurationInstance.
 */
package jp.co.zenlabex.app.android.am825006free;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.util.HashMap;

import jp.co.zenlabex.app.android.customview.BAdViewEx;
import jp.co.zenlabex.app.android.customview.CustomTimePickerButton;

public class ActivitySlideShow extends Activity implements
		ViewSwitcher.ViewFactory, CommonConst {
	private final static String IS_PLAY = "isplay";
	private BAdViewEx mAdView;
	private ImageSwitcher mSwitcher;
	private EditText pickerTextMin;
	private EditText pickerTextSec;
	private CustomTimePickerButton pickerUpMin;
	private CustomTimePickerButton pickerUpSec;
	private CustomTimePickerButton pickerDownMin;
	private CustomTimePickerButton pickerDownSec;
	/**
	 * Slideshow interval in milliseconds; calcSecond keeps it in step with the picker text,
	 * and slideShow reads it when playback starts.
	 */
	private int intervalMillis = 5000;
	private Handler handler;
	private Runnable runnable;
	private Button startButton;
	private int requestFrom;
	private int requestPosition;
	private View setting;
	/**
	 * True while the timer is running; a fresh launch sets it true so playback starts at once.
	 */
	private boolean isPlay = false;
	/**
	 * Delay used for every repeat of the timer, copied from intervalMillis when slideShow starts.
	 */
	private int interval;

	public void onCreate(Bundle savedInstanceState) {
		CommonSetting commonSetting = new CommonSetting(getApplicationContext());
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.slideshow);

		mAdView = (BAdViewEx) findViewById(R.id.adview);
		mAdView.loadAd();

		Object data = getLastNonConfigurationInstance();
		if (data == null) {
			requestFrom = getIntent().getIntExtra(REQUEST_EXTRA_FROM, REQUEST_FROM_TOP);
			requestPosition = getIntent().getIntExtra(REQUEST_EXTRA_POSITION, 0);
			isPlay = true;
		} else {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> loadData = (HashMap<String, Object>) data;
			requestFrom = (Integer) loadData.get(REQUEST_EXTRA_FROM);
			requestPosition = (Integer) loadData.get(REQUEST_EXTRA_POSITION);
			// The restored play state decides below whether the show resumes or the setting panel
			// reappears.
			isPlay = (Boolean) loadData.get(IS_PLAY);
		}

		getWindow()
				.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mSwitcher = (ImageSwitcher) findViewById(R.id.switcher);
		mSwitcher.setFactory(this);
		// No in-animation is set here, so the first image appears without a fade; the Runnable
		// sets the fade-in before each later change.
		mSwitcher.setInAnimation(null);
		mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.fade_out));
		mSwitcher.setImageDrawable(UtilsPhotoViewer.createImageDrawable(
				getApplicationContext(), requestPosition));
		mSwitcher.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tapping the image while it plays stops the timer and opens the panel. Taps while
				// the panel is already visible do nothing.
				if (setting.getVisibility() != View.VISIBLE) {
					mSwitcher.setInAnimation(null);
					slideStop();
					setting.setVisibility(View.VISIBLE);

				}
			}
		});

		intervalMillis = commonSetting.getSlideshowInterval();
		// A stored value of 0 means no interval was saved, so the default is used.
		if (intervalMillis == 0) {
			intervalMillis = commonSetting.getSlideshowDefault();
		}

		pickerTextMin = (EditText) findViewById(R.id.pickertext_min);
		// Splits milliseconds into the two fields. For example, 75000 gives 75000 / 1000 / 60 = 1
		// minute, shown as "01", and 75 % 60 = 15 seconds, shown as "15".
		pickerTextMin.setText(changeTimeString(intervalMillis / 1000 / 60));

		pickerUpMin = (CustomTimePickerButton) findViewById(R.id.pickerup_min);
		pickerUpMin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				setMinCount(false);
			}
		});
		pickerUpMin.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				// A long press hands repetition to CustomTimePickerButton; returning true stops
				// the plain click from also firing.
				pickerUpMin.setLongClickEnabled(true);
				pickerUpMin.postHandler();
				return true;
			}
		});
		pickerDownMin = (CustomTimePickerButton) findViewById(R.id.pickerdown_min);
		pickerDownMin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				setMinCount(true);
			}
		});
		pickerDownMin.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				pickerDownMin.setLongClickEnabled(true);
				pickerDownMin.postHandler();
				return true;
			}
		});
		pickerTextSec = (EditText) findViewById(R.id.pickertext_sec);
		pickerTextSec.setText(changeTimeString((intervalMillis / 1000) % 60));

		pickerUpSec = (CustomTimePickerButton) findViewById(R.id.pickerup_sec);
		pickerUpSec.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				setSecCount(false);
			}
		});
		pickerUpSec.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				pickerUpSec.setLongClickEnabled(true);
				pickerUpSec.postHandler();
				return true;
			}
		});

		pickerDownSec = (CustomTimePickerButton) findViewById(R.id.pickerdown_sec);
		pickerDownSec.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				setSecCount(true);
			}
		});
		pickerDownSec.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				pickerDownSec.setLongClickEnabled(true);
				pickerDownSec.postHandler();
				return true;
			}
		});

		setting = findViewById(R.id.setting);

		// A visible panel means the show is stopped. Otherwise the panel is hidden and the show
		// starts with the loaded interval.
		if (isPlay == false) {
			setting.setVisibility(View.VISIBLE);
		} else {
			setting.setVisibility(View.GONE);
			slideShow(intervalMillis);
			isPlay = true;
		}
		startButton = (Button) findViewById(R.id.startButton);
		startButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				String minute = pickerTextMin.getText().toString();
				// Each field must be non-empty and at most 59, or a toast is shown and nothing
				// changes.
				if (minute.length() == 0 || 59 < Integer.parseInt(minute)) {
					Toast.makeText(getApplicationContext(),
							R.string.caption_error_slideshow_interval,
							Toast.LENGTH_LONG).show();
					return;
				}
				String second = pickerTextSec.getText().toString();
				if (second.length() == 0 || 59 < Integer.parseInt(second)) {
					Toast.makeText(getApplicationContext(),
							R.string.caption_error_slideshow_interval,
							Toast.LENGTH_LONG).show();
					return;
				}
				// For example, "01" and "30" give 60000 + 30000 = 90000 ms. A total of 0 is
				// rejected with the same toast.
				intervalMillis = Integer.parseInt(minute) * 60 * 1000;
				intervalMillis += Integer.parseInt(second) * 1000;

				if (intervalMillis == 0) {
					Toast.makeText(getApplicationContext(),
							R.string.caption_error_slideshow_interval,
							Toast.LENGTH_LONG).show();
				} else {
					setting.setVisibility(View.INVISIBLE);

					CommonSetting commonSetting = new CommonSetting(
							getApplicationContext());
					// Saves the value under both keys, so the next launch uses it whether it reads
					// the interval or the default.
					commonSetting.setSettingString(
							"slideshow_default",
							String.valueOf(intervalMillis));
					commonSetting.setSettingString(
							"slideshow_interval",
							String.valueOf(intervalMillis));

					slideShow(intervalMillis);
					isPlay = true;
				}
			}
		});
		Button cancelButton = (Button) findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				slideStop();

				Intent intent = new Intent();
				// When opened from the top, this screen opens the gallery itself at the current position.
				// For any other caller, it returns RESULT_BACKSLIDESHOW with that position.
				if (requestFrom == REQUEST_FROM_TOP) {
					intent.setClass(getApplicationContext(), ActivityGalleryView.class);
					intent.putExtra(REQUEST_EXTRA_FROM, REQUEST_FROM_TOP);
					intent.putExtra(REQUEST_EXTRA_POSITION, requestPosition);
					startActivity(intent);
				} else {
					intent.putExtra(REQUEST_EXTRA_FROM, REQUEST_FROM_SLIDESHOW);
					intent.putExtra(REQUEST_EXTRA_POSITION,
							requestPosition);
					setResult(RESULT_BACKSLIDESHOW, intent);
				}
				finish();

			}
		});
		Button backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				slideStop();
				Intent intent = new Intent();
				// Back always returns RESULT_BACKSLIDESHOW together with the position the show had reached.
				intent.putExtra(REQUEST_EXTRA_FROM, REQUEST_FROM_SLIDESHOW);
				intent.putExtra(REQUEST_EXTRA_POSITION, requestPosition);
				setResult(RESULT_BACKSLIDESHOW, intent);
				finish();
			}
		});

		Button topButton = (Button) findViewById(R.id.topButton);
		topButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				slideStop();
				// Top returns RESULT_GOTOP with an empty intent.
				Intent intent = new Intent();
				setResult(RESULT_GOTOP, intent);
				finish();
			}
		});
	}

	/**
	 * Called by the ImageSwitcher set up in onCreate to build its child views: each has a black
	 * background, fills its parent and scales the image to fit inside.
	 */
	public View makeView() {
		ImageView i = new ImageView(getApplicationContext());
		i.setBackgroundColor(Color.BLACK);
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);
		i.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		return i;
	}

		@Override
	protected void onResume() {
		super.onResume();

	}

	private String changeTimeString(int num) {
		// Pads single digits to two characters: 5 gives "05" and 12 gives "12".
		return (num < 10) ? "0" + num : String.valueOf(num);
	}

	/**
	 * Empty text counts as 0. Counting down stops at 1 and counting up stops at 59, so "01"
	 * pressed down stays "01".
	 */
	private void setSecCount(boolean isCountDown) {
		int count = 0;
		if (pickerTextSec.getText().toString().length() != 0) {
			count = Integer.parseInt(pickerTextSec.getText().toString());
		}
		if (isCountDown) {
			if (count <= 1) {
				count = 1;
			} else {
				count--;
			}
		} else {
			if (count == 59) {
				// Do nothing.
				return;
			}
			count++;
		}
		pickerTextSec.setText(changeTimeString(count));
		// Selecting all and then placing the caret leaves the cursor at the end of the new text.
		pickerTextSec.setSelection(0, pickerTextSec.getText().length());
		pickerTextSec.setSelection(pickerTextSec.getText().length());
		// Recomputes intervalMillis from both fields after every change.
		calcSecond();
	}

	/**
	 * Minutes wrap instead of stopping: down from 0 gives 59, and up from 59 goes to -1 and then
	 * 0.
	 */
	private void setMinCount(boolean isCountDown) {
		int count = 0;
		if (pickerTextMin.getText().toString().length() != 0) {
			count = Integer.parseInt(pickerTextMin.getText().toString());

		}
		if (isCountDown) {
			if (count == 0) {
				count = 59;
			} else {
				count--;
			}
		} else {
			if (count == 59) {
				count = -1;
			}
			count++;
		}
		pickerTextMin.setText(changeTimeString(count));
		pickerTextMin.setSelection(0, pickerTextMin.getText().length());
		pickerTextMin.setSelection(pickerTextMin.getText().length());

		calcSecond();
	}

	/**
	 * Empty fields count as 0, and the result is in milliseconds; for example, 2 minutes 5 seconds
	 * gives 125000.
	 */
	private void calcSecond() {
		int minute = 0;
		int second = 0;
		if (pickerTextMin.getText().toString().length() > 0) {
			minute = Integer.parseInt(pickerTextMin.getText().toString());
		}
		if (pickerTextSec.getText().toString().length() > 0) {
			second = Integer.parseInt(pickerTextSec.getText().toString());
		}
		intervalMillis = minute * 60 * 1000;
		intervalMillis += second * 1000;
	}

	/**
	 * The first run waits for the interval argument. Later runs wait for the interval field, which
	 * is copied from intervalMillis only here, so later changes to intervalMillis do not alter a
	 * running show.
	 */
	public void slideShow(int interval) {
		// The Handler is bound to the calling thread's looper, so the Runnable runs on that thread
		// and can update views; the callers shown are onCreate and a click listener.
		handler = new Handler();
		runnable = new Runnable() {
			public void run() {
				mSwitcher.setInAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.fade_in));
				CommonSetting commonSetting = new CommonSetting(
						getApplicationContext());
				requestPosition++;
				// The position wraps to 0 after the last image; with 10 images, 9 advances to 10
				// and becomes 0.
				if (requestPosition == (commonSetting.getImageCount())) {
					requestPosition = 0;
				}
				mSwitcher.setImageDrawable(UtilsPhotoViewer
						.createImageDrawable(getApplicationContext(),
								requestPosition));
				UtilsPhotoViewer.setAutoMarkingPage(getApplicationContext(),
						requestPosition);
				// The Runnable reposts itself, so the show keeps running until slideStop removes
				// it.
				handler.postDelayed(this, ActivitySlideShow.this.interval);
			}
		};
		this.interval = intervalMillis;
		handler.postDelayed(runnable, interval);

	}

	public void slideStop() {
		// The null check lets this run when no show was ever started. Clearing both fields and
		// isPlay marks the show as stopped.
		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
		runnable = null;
		handler = null;
		isPlay = false;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// isPlay is saved before slideStop clears it; in the reverse order, a playing show would
		// come back stopped after rotation.
		HashMap<String, Object> loadData = new HashMap<String, Object>();
		loadData.put(REQUEST_EXTRA_FROM, requestFrom);
		loadData.put(REQUEST_EXTRA_POSITION, requestPosition);
		loadData.put(IS_PLAY, isPlay);

		slideStop();

		// The switcher's image and reference are released here, which is why onDestroy checks
		// mSwitcher for null.
		mSwitcher.setImageDrawable(null);
		mSwitcher = null;

		return loadData;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer so the Runnable cannot post to a destroyed screen. mSwitcher may already
		// be null after onRetainNonConfigurationInstance.
		slideStop();
		if (mSwitcher != null) {
			mSwitcher.setImageDrawable(null);
			mSwitcher = null;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A return to portrait shows the ad view and reloads it; any other orientation removes it
		// from the layout.
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			mAdView.setVisibility(View.VISIBLE);
			mAdView.reload();
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			mAdView.setVisibility(View.GONE);
			break;
		default:
			mAdView.setVisibility(View.GONE);
			break;
		}
	}

}
