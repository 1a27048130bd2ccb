/*
 * Robolectric tests for the top screen. They cover its image and four navigation buttons, how the
 * contents, slideshow and right-sending settings rearrange them, the drag over the image, resets
 * on a version change, reopening a remembered page at start, clearing the slideshow interval on
 * destroy, and the ad frame with tracking start. setUp presets version 1.0 and a guidebook value
 * of '-1', so only what a test changes differs. Started screens are popped from Robolectric's
 * queue of started intents, one per check.
 */
package jp.co.zenlabex.app.android.am825006free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.zenlabex.app.android.customview.BAdViewEx;

@RunWith(RobolectricTestRunner.class)
public class ActivityTopTest {

	private Application app;
	private CommonSetting setting;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		setting = new CommonSetting(app);
		// the installed version is already stored, so no reset runs unless a test asks for it
		setting.setSettingString(CommonSetting.SETTING_KEY_APP_VERSION, "1.0");
		setting.setSettingString(CommonSetting.SETTING_KEY_GUIDEBOOK, "-1");
	}

	/**
	 * Launches with the main action, as from the launcher.
	 */
	private ActivityTop start() {
		return Robolectric.buildActivity(ActivityTop.class, new Intent(Intent.ACTION_MAIN)).setup().get();
	}

	/**
	 * Pops the next started intent and returns its class, or null when nothing was started, so
	 * each check sees only what its own action opened.
	 */
	private Class<?> opened(ActivityTop top) {
		Intent next = shadowOf(top).getNextStartedActivity();
		return next == null ? null : classOf(next);
	}

	/**
	 * Loads the target class by name; an unknown class fails the test.
	 */
	private static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private Class<?> click(ActivityTop top, int id) {
		top.findViewById(id).performClick();
		return opened(top);
	}

	private String label(ActivityTop top, int id) {
		return ((Button) top.findViewById(id)).getText().toString();
	}

	@Test
	public void topScreenShowsImageAndButtonsThatOpenEachScreen() {
		ActivityTop top = start();
		ImageView image = (ImageView) top.findViewById(R.id.topimage);
		assertTrue(image.getDrawable() instanceof BitmapDrawable);
		// With right sending off, each button's label matches the screen it opens.
		assertEquals("Info", label(top, R.id.goinfo));
		assertEquals("List", label(top, R.id.golist));
		assertEquals("Slide", label(top, R.id.goslide));
		assertEquals("View", label(top, R.id.goview));
		assertEquals(ActivityInformation.class, click(top, R.id.goinfo));
		assertEquals(ActivityImageList.class, click(top, R.id.golist));
		assertEquals(ActivitySlideShow.class, click(top, R.id.goslide));
		assertEquals(ActivityGalleryView.class, click(top, R.id.goview));
	}

	@Test
	public void contentsFlagOpensTableOfContentsAndSlideshowOffHidesItsButton() {
		// The contents flag sends the list button to the table of contents; slideshow off makes
		// its button GONE.
		setting.setSettingBoolean(CommonSetting.SETTING_KEY_CONTENTS_FLAG, true);
		setting.setSettingBoolean(CommonSetting.SETTING_KEY_SLIDESHOW, false);
		ActivityTop top = start();
		assertEquals(View.GONE, top.findViewById(R.id.goslide).getVisibility());
		assertEquals(ActivityTableContents.class, click(top, R.id.golist));
	}

	@Test
	public void rightSendingSwapsRolesAndLabels() {
		// Right sending swaps the buttons end for end: goinfo with goview and golist with goslide,
		// both labels and targets.
		setting.setSettingBoolean(CommonSetting.SETTING_KEY_RIGHT_SENDING, true);
		ActivityTop top = start();
		assertEquals("View", label(top, R.id.goinfo));
		assertEquals("Slide", label(top, R.id.golist));
		assertEquals("List", label(top, R.id.goslide));
		assertEquals("Info", label(top, R.id.goview));
		assertEquals(ActivityGalleryView.class, click(top, R.id.goinfo));
		assertEquals(ActivitySlideShow.class, click(top, R.id.golist));
		assertEquals(ActivityImageList.class, click(top, R.id.goslide));
		assertEquals(ActivityInformation.class, click(top, R.id.goview));
	}

	/**
	 * Simulates a quick horizontal drag at y=100: a down and an up 50 ms apart.
	 */
	private Class<?> drag(ActivityTop top, float from, float to) {
		View layout = top.findViewById(R.id.topimage_layout);
		long now = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 100, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, to, 100, 0));
		return opened(top);
	}

	@Test
	public void dragOverTopImageOpensGalleryOnlyPastThreshold() {
		ActivityTop top = start();
		// A 50-pixel drag to the left and any drag to the right open nothing; a 100-pixel drag to
		// the left opens the gallery. The same screen then honors right sending with the direction
		// mirrored.
		assertNull(drag(top, 200, 150));
		assertNull(drag(top, 100, 200));
		assertEquals(ActivityGalleryView.class, drag(top, 200, 100));

		setting.setSettingBoolean(CommonSetting.SETTING_KEY_RIGHT_SENDING, true);
		assertNull(drag(top, 200, 100));
		assertEquals(ActivityGalleryView.class, drag(top, 100, 200));
	}

	@Test
	public void newVersionResetsPreferencesKeepingSlideshowDefault() {
		// Stored version 0.9 differs from 1.0, so start resets preferences: right sending goes
		// back to false, the unknown key is removed and the image count is 6, while the slideshow
		// default of 7000 survives.
		setting.setSettingString(CommonSetting.SETTING_KEY_APP_VERSION, "0.9");
		setting.setSettingString(CommonSetting.SETTING_KEY_SLIDESHOW_DEFAULT, "7000");
		setting.setSettingBoolean(CommonSetting.SETTING_KEY_RIGHT_SENDING, true);
		setting.setSettingString("unknown_key", "x");
		start();
		assertEquals("1.0", setting.getAppVersion());
		assertEquals(7000, setting.getSlideshowDefault());
		assertEquals(false, setting.getRightSending());
		assertEquals(6, setting.getImageCount());
		assertEquals(false, PreferenceManager.getDefaultSharedPreferences(app).contains("unknown_key"));
	}

	@Test
	public void firstStartReopensGuidebookPageElseAutoMarkedPage() {
		// With guidebook '-1,2,4', start opens the gallery at the last entry, 4, ahead of the
		// auto-marked page 3. With the guidebook flag off, page 3 is used, and a marked page of -1
		// opens nothing.
		setting.setSettingString(CommonSetting.SETTING_KEY_GUIDEBOOK, "-1,2,4");
		setting.setSettingBoolean(CommonSetting.SETTING_KEY_AUTO_MARKING_FLG, true);
		setting.setSettingInteger(CommonSetting.SETTING_KEY_AUTO_MARKING_PAGE, 3);
		Intent next = shadowOf(start()).getNextStartedActivity();
		assertEquals(ActivityGalleryView.class, classOf(next));
		assertEquals(4, next.getIntExtra(CommonConst.REQUEST_EXTRA_POSITION, -1));

		setting.setSettingBoolean(CommonSetting.SETTING_KEY_GUIDEBOOK_FLAG, false);
		next = shadowOf(start()).getNextStartedActivity();
		assertEquals(3, next.getIntExtra(CommonConst.REQUEST_EXTRA_POSITION, -1));

		setting.setSettingInteger(CommonSetting.SETTING_KEY_AUTO_MARKING_PAGE, -1);
		assertNull(shadowOf(start()).getNextStartedActivity());
	}

	@Test
	public void destroyClearsSlideshowInterval() {
		// 9000 stays stored while the screen runs and becomes 0 after destroy.
		setting.setSettingString(CommonSetting.SETTING_KEY_SLIDESHOW_INTERVAL, "9000");
		ActivityController<ActivityTop> controller =
				Robolectric.buildActivity(ActivityTop.class, new Intent(Intent.ACTION_MAIN)).setup();
		assertEquals(9000, setting.getSlideshowInterval());
		controller.pause().stop().destroy();
		assertEquals(0, setting.getSlideshowInterval());
	}

	@Test
	public void adFrameShowsPlaceholderAndTrackingStarts() {
		// The ad frame holds one child with a positive height, and tracking has stored a uid and a
		// first timestamp in its own preferences file.
		ActivityTop top = start();
		BAdViewEx ad = (BAdViewEx) top.findViewById(R.id.adview);
		assertEquals(1, ad.getChildCount());
		assertTrue(ad.getHeight() > 0);
		assertNotNull(app.getSharedPreferences("ISTrackingPrefrences", 0).getString("ISTrackingUid", null));
		assertTrue(app.getSharedPreferences("ISTrackingPrefrences", 0).contains("ISTrackingTimestampFirst"));
	}
}
