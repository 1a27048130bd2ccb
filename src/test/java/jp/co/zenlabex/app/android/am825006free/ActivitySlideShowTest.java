/*
 * Robolectric tests for the slideshow screen. Timed page changes run by advancing the paused main
 * looper's clock, with no real waiting. setUp stores version 1.0 and a 2000 ms interval. Each
 * shown page is observed through the auto-marked page the screen saves. Tests cover play with
 * wrap-around, stopping by tap to reveal the interval panel, the minute and second pickers,
 * validation on start, and the result or activity each exit button produces, which depends on
 * whether the caller was the top screen or the gallery.
 */
package jp.co.zenlabex.app.android.am825006free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivitySlideShowTest {

	private CommonSetting setting;

	@Before
	public void setUp() {
		setting = new CommonSetting(RuntimeEnvironment.getApplication());
		setting.setSettingString(CommonSetting.SETTING_KEY_APP_VERSION, "1.0");
		setting.setSettingString(CommonSetting.SETTING_KEY_SLIDESHOW_INTERVAL, "2000");
	}

	/**
	 * Builds and sets up the screen with the calling screen and start index as extras.
	 */
	private static ActivitySlideShow start(int from, int position) {
		Intent intent = new Intent().putExtra(CommonConst.REQUEST_EXTRA_FROM, from)
				.putExtra(CommonConst.REQUEST_EXTRA_POSITION, position);
		return Robolectric.buildActivity(ActivitySlideShow.class, intent).setup().get();
	}

	/**
	 * Advances the main looper clock by millis, running every task that falls due in that span.
	 */
	private static void wait(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static String text(ActivitySlideShow show, int id) {
		return ((EditText) show.findViewById(id)).getText().toString();
	}

	/**
	 * Clears recorded toasts before pressing start, so only a toast from this start is seen.
	 */
	private static void set(ActivitySlideShow show, String minutes, String seconds) {
		((EditText) show.findViewById(R.id.pickertext_min)).setText(minutes);
		((EditText) show.findViewById(R.id.pickertext_sec)).setText(seconds);
		ShadowToast.reset();
		show.findViewById(R.id.startButton).performClick();
	}

	@Test
	public void playsWithTheStoredIntervalWrapsAndMarksThePage() {
		// Started at index 4 with the panel hidden: nothing is marked at 1900 ms, index 5 is
		// marked by 2100 ms, and 2000 ms later play wraps from the last index to 0.
		ActivitySlideShow show = start(CommonConst.REQUEST_FROM_VIEW, 4);
		assertEquals(View.GONE, show.findViewById(R.id.setting).getVisibility());
		wait(1900);
		assertEquals(-1, setting.getAutoMarkingPage());
		wait(200);
		assertEquals(5, setting.getAutoMarkingPage());
		wait(2000);
		assertEquals(0, setting.getAutoMarkingPage());
	}

	@Test
	public void tapStopsAndShowsThePanelWhosePickersStep() {
		ActivitySlideShow show = start(CommonConst.REQUEST_FROM_VIEW, 0);
		// A tap on the image stops play and shows the panel; five seconds later still no page is
		// marked.
		show.findViewById(R.id.switcher).performClick();
		assertEquals(View.VISIBLE, show.findViewById(R.id.setting).getVisibility());
		wait(5000);
		assertEquals(-1, setting.getAutoMarkingPage());

		// Pickers show two digits from 2000 ms, 00 min and 02 s. Minutes wrap 00 to 59 and back.
		// Seconds go from 03 down to 01, and the third press leaves them at 01.
		assertEquals("00", text(show, R.id.pickertext_min));
		assertEquals("02", text(show, R.id.pickertext_sec));
		show.findViewById(R.id.pickerup_sec).performClick();
		assertEquals("03", text(show, R.id.pickertext_sec));
		show.findViewById(R.id.pickerdown_min).performClick();
		assertEquals("59", text(show, R.id.pickertext_min));
		show.findViewById(R.id.pickerup_min).performClick();
		assertEquals("00", text(show, R.id.pickertext_min));
		show.findViewById(R.id.pickerdown_sec).performClick();
		show.findViewById(R.id.pickerdown_sec).performClick();
		show.findViewById(R.id.pickerdown_sec).performClick();
		assertEquals("01", text(show, R.id.pickertext_sec));

		// A long press on up keeps stepping while held: 01 reaches 04 within 500 ms, and after the
		// finger lifts, a further second changes nothing.
		View up = show.findViewById(R.id.pickerup_sec);
		up.performLongClick();
		wait(500);
		long now = SystemClock.uptimeMillis();
		up.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals("04", text(show, R.id.pickertext_sec));
		wait(1000);
		assertEquals("04", text(show, R.id.pickertext_sec));
	}

	@Test
	public void startRefusesBadIntervalsElseSavesAndPlays() {
		ActivitySlideShow show = start(CommonConst.REQUEST_FROM_VIEW, 0);
		show.findViewById(R.id.switcher).performClick();
		// Each rejected start shows this toast and leaves the panel up: an empty minute field, 60
		// seconds, or a zero interval.
		String error = show.getString(R.string.caption_error_slideshow_interval);
		set(show, "", "05");
		assertEquals(error, ShadowToast.getTextOfLatestToast());
		set(show, "00", "60");
		assertEquals(error, ShadowToast.getTextOfLatestToast());
		set(show, "00", "00");
		assertEquals(error, ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, show.findViewById(R.id.setting).getVisibility());

		set(show, "01", "30");
		// 1 min 30 s is accepted: no toast, the panel is hidden, 90000 ms is stored as both the
		// interval and the default, and one interval later index 1 is marked.
		assertNull(ShadowToast.getLatestToast());
		assertEquals(View.INVISIBLE, show.findViewById(R.id.setting).getVisibility());
		assertEquals(90000, setting.getSlideshowInterval());
		assertEquals(90000, setting.getSlideshowDefault());
		wait(90000);
		assertEquals(1, setting.getAutoMarkingPage());
	}

	@Test
	public void cancelBackAndTopReturnAsTheCodeSays() {
		// Cancel from the top screen opens the gallery at the current index and finishes. From the
		// gallery it returns RESULT_BACKSLIDESHOW with the advanced index, 3 after one 2000 ms
		// step from 2.
		ActivitySlideShow show = start(CommonConst.REQUEST_FROM_TOP, 2);
		show.findViewById(R.id.cancelButton).performClick();
		Intent gallery = shadowOf(show).getNextStartedActivity();
		assertEquals(ActivityGalleryView.class.getName(), gallery.getComponent().getClassName());
		assertEquals(2, gallery.getIntExtra(CommonConst.REQUEST_EXTRA_POSITION, -1));
		assertTrue(show.isFinishing());

		show = start(CommonConst.REQUEST_FROM_VIEW, 2);
		wait(2000);
		show.findViewById(R.id.cancelButton).performClick();
		assertEquals(CommonConst.RESULT_BACKSLIDESHOW, shadowOf(show).getResultCode());
		assertEquals(3, shadowOf(show).getResultIntent().getIntExtra(CommonConst.REQUEST_EXTRA_POSITION, -1));

		show = start(CommonConst.REQUEST_FROM_TOP, 2);
		// Back returns RESULT_BACKSLIDESHOW even when opened from the top screen. Top returns
		// RESULT_GOTOP and finishes.
		show.findViewById(R.id.backButton).performClick();
		assertEquals(CommonConst.RESULT_BACKSLIDESHOW, shadowOf(show).getResultCode());

		show = start(CommonConst.REQUEST_FROM_VIEW, 2);
		show.findViewById(R.id.topButton).performClick();
		assertEquals(CommonConst.RESULT_GOTOP, shadowOf(show).getResultCode());
		assertTrue(show.isFinishing());
	}
}
