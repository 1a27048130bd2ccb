/*
 * Robolectric tests that drive the gallery screen through intent extras, buttons, raw touch
 * events, dialogs and activity results. They check the page counter, the current ScalableView,
 * saved settings and the activities the screen starts. Each test builds a fresh activity through
 * controller or open, so settings written beforehand take effect. Page turns animate, so helpers
 * run the flipper's in-animation to its end before the next action or assertion. The picture set
 * shown has six images, counted from 1 in the counter.
 */
package jp.co.zenlabex.app.android.am825006free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import jp.co.zenlabex.app.android.customview.CustomViewFlipper;
import jp.co.zenlabex.app.android.customview.IScalableView;
import jp.co.zenlabex.app.android.customview.ScalableView;

@RunWith(RobolectricTestRunner.class)
public class ActivityGalleryViewTest {

	private Application app;
	/**
	 * Uses the same preferences the activity reads and writes, so tests can preset flags and
	 * inspect saved pages.
	 */
	private CommonSetting setting;

	/**
	 * Stores version 1.0 first, so an ActivityTop built inside a test does not see a version
	 * change.
	 */
	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		setting = new CommonSetting(app);
		setting.setSettingString(CommonSetting.SETTING_KEY_APP_VERSION, "1.0");
	}

	/**
	 * Builds an activity and runs setup (create, start, resume) with the calling screen and start
	 * index as extras; the index may be out of range.
	 */
	private ActivityController<ActivityGalleryView> controller(int from, int position) {
		Intent intent = new Intent(app, ActivityGalleryView.class);
		intent.putExtra(CommonConst.REQUEST_EXTRA_FROM, from);
		intent.putExtra(CommonConst.REQUEST_EXTRA_POSITION, position);
		return Robolectric.buildActivity(ActivityGalleryView.class, intent).setup();
	}

	/**
	 * Opens as if called from the image list, the caller most tests use.
	 */
	private ActivityGalleryView open(int position) {
		return controller(CommonConst.REQUEST_FROM_LIST, position).get();
	}

	/**
	 * Counter reads '<page> /<count>' with a 1-based page; for example, index 2 shows '3 /6'.
	 */
	private static String counter(ActivityGalleryView gallery) {
		return ((TextView) gallery.findViewById(R.id.counter)).getText().toString();
	}

	/**
	 * The flipper's visible child is the current page's ScalableView; tests read its tag as the
	 * 0-based index.
	 */
	private static ScalableView current(ActivityGalleryView gallery) {
		return (ScalableView) ((CustomViewFlipper) gallery.findViewById(R.id.imageswitcher)).getCurrentView();
	}

	/** Runs the page animation to its end, as a device's frames would, so the next turn is taken. */
	private static void settle(ActivityGalleryView gallery) {
		// Runs pending main-thread work, so the requested turn starts and its animation is
		// attached.
		ShadowLooper.idleMainLooper();
		Animation in = ((CustomViewFlipper) gallery.findViewById(R.id.imageswitcher)).getInAnimation();
		if (in != null && !in.hasEnded()) {
			// A transformation at now starts the animation, and one a second later carries it past
			// its end, which ends any animation shorter than that.
			long now = SystemClock.uptimeMillis();
			in.getTransformation(now, new Transformation());
			in.getTransformation(now + 1000, new Transformation());
		}
		// Runs work posted when the animation ended.
		ShadowLooper.idleMainLooper();
	}

	private static void click(ActivityGalleryView gallery, int id) {
		gallery.findViewById(id).performClick();
		settle(gallery);
	}

	/**
	 * Sends one single-pointer event at view-local x and y, with down time and event time both set
	 * to now.
	 */
	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void opensAtRequestedPositionClampedIntoRange() {
		// Positions are 0-based: 2 shows page 3, 12 is clamped to the last index 5, and -1 is
		// clamped to index 0.
		assertEquals("3 /6", counter(open(2)));
		assertEquals("6 /6", counter(open(12)));
		assertEquals("1 /6", counter(open(-1)));
		assertEquals(5, ((CustomViewFlipper) open(12).findViewById(R.id.imageswitcher)).getPosition());
	}

	@Test
	public void titleFlagShowsTheImagesTitle() {
		// With the title flag on, the image title is shown and the counter is removed from layout
		// (GONE).
		setting.setSettingBoolean(CommonSetting.SETTING_KEY_TITLE_FLAG, true);
		ActivityGalleryView gallery = open(2);
		assertEquals("Yellow", ((TextView) gallery.findViewById(R.id.title)).getText().toString());
		assertEquals(View.GONE, gallery.findViewById(R.id.counter).getVisibility());
	}

	@Test
	public void buttonsAndDragsTurnPagesMirroredWithRightSending() {
		ActivityGalleryView gallery = open(0);
		click(gallery, R.id.nextImage);
		assertEquals("2 /6", counter(gallery));
		assertNotNull(current(gallery).getDrawable());
		click(gallery, R.id.prevImage);
		assertEquals("1 /6", counter(gallery));

		ScalableView view = current(gallery);
		// A 100-pixel drag to the left (250 to 150) turns forward and saves index 1 as the
		// auto-marked page.
		touch(view, MotionEvent.ACTION_DOWN, 250, 200);
		touch(view, MotionEvent.ACTION_MOVE, 150, 200);
		touch(view, MotionEvent.ACTION_UP, 150, 200);
		settle(gallery);
		assertEquals("2 /6", counter(gallery));
		assertEquals(1, setting.getAutoMarkingPage());

		// Right sending mirrors directions: previous moves forward from page 2 to page 3, and a
		// 100-pixel drag to the right moves forward again to page 4.
		setting.setSettingBoolean(CommonSetting.SETTING_KEY_RIGHT_SENDING, true);
		gallery = open(1);
		click(gallery, R.id.prevImage);
		assertEquals("3 /6", counter(gallery));
		view = current(gallery);
		touch(view, MotionEvent.ACTION_DOWN, 100, 200);
		touch(view, MotionEvent.ACTION_MOVE, 200, 200);
		touch(view, MotionEvent.ACTION_UP, 200, 200);
		settle(gallery);
		assertEquals("4 /6", counter(gallery));
	}

	@Test
	public void previousOnFirstReturnsToCallerAndNextOnLastOpensInformation() {
		// Previous on index 0 finishes with RESULT_GOTOP instead of wrapping. Next on the last
		// index, 5, starts the information screen for a result.
		ActivityGalleryView gallery = open(0);
		click(gallery, R.id.prevImage);
		assertEquals(CommonConst.RESULT_GOTOP, shadowOf(gallery).getResultCode());
		assertTrue(gallery.isFinishing());

		gallery = open(5);
		click(gallery, R.id.nextImage);
		ShadowActivity.IntentForResult next = shadowOf(gallery).getNextStartedActivityForResult();
		assertEquals(ActivityInformation.class.getName(), next.intent.getComponent().getClassName());
	}

	@Test
	public void doubleTapZoomsDragMovesAndSingleTapTogglesHeader() {
		ActivityGalleryView gallery = open(0);
		ScalableView view = current(gallery);
		View bar = gallery.findViewById(R.id.headerfooter);
		long t = SystemClock.uptimeMillis();
		// Two taps 100 ms apart at one point count as a double tap, which zooms in while the
		// header bar stays visible.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 160, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, 160, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 150, MotionEvent.ACTION_UP, 160, 200, 0));
		settle(gallery);
		assertFalse(view.isImageNormal());
		assertEquals(View.VISIBLE, bar.getVisibility());

		// While zoomed, a drag pans instead of turning the page: moving 10 pixels left lowers the
		// matrix x translation by 10, and the counter stays at '1 /6'.
		float[] before = new float[9];
		view.getImageMatrix().getValues(before);
		touch(view, MotionEvent.ACTION_DOWN, 160, 200);
		touch(view, MotionEvent.ACTION_MOVE, 150, 190);
		float[] after = new float[9];
		view.getImageMatrix().getValues(after);
		assertEquals(before[Matrix.MTRANS_X] - 10, after[Matrix.MTRANS_X], 0.01);
		touch(view, MotionEvent.ACTION_UP, 150, 190);
		settle(gallery);
		assertEquals("1 /6", counter(gallery));

		// A second double tap, called directly, restores the fitted size.
		view.onDoubleTap(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 200, 0));
		assertTrue(view.isImageNormal());

		// Idling 500 ms lets delayed single-tap handling run before the header is checked as
		// hidden.
		touch(view, MotionEvent.ACTION_DOWN, 160, 200);
		touch(view, MotionEvent.ACTION_UP, 160, 200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.INVISIBLE, bar.getVisibility());
	}

	/**
	 * Two pointers with ids 0 and 1 sit symmetrically about x=160 at y=200, 2*spread apart; spread
	 * 50 puts them at 110 and 210.
	 */
	private static MotionEvent pinch(long t, int action, float spread) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 160 + (i == 0 ? -spread : spread);
			coords[i].y = 200;
		}
		return MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * Horizontal scale factor of the image matrix.
	 */
	private static float scale(ScalableView view) {
		float[] v = new float[9];
		view.getImageMatrix().getValues(v);
		return v[Matrix.MSCALE_X];
	}

	@Test
	public void twoFingersZoomBetweenFittedSizeAndZoomLevel() {
		ActivityGalleryView gallery = open(0);
		ScalableView view = current(gallery);
		float fitted = scale(view);
		long t = SystemClock.uptimeMillis();
		// The first finger lands at 110, the same x as pointer 0 of a spread-50 pinch, so the
		// second finger joins 100 pixels away.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 110, 200, 0));
		view.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50));
		// Widening the gap from 100 to 150 pixels scales by 150/100, so the image is 1.5 times its
		// fitted size.
		view.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_MOVE, 75));
		assertEquals(fitted * 1.5f, scale(view), 0.01);
		// An extreme spread is capped at the limit given in the next comment.
		view.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_MOVE, 1000));
		// at most zoom_level (2) times the screen width, for a 480-pixel-wide picture
		assertEquals(2f * 320 / 480, scale(view), 0.01);
		// Lifting the fingers keeps the zoom and turns no page.
		view.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 1000));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 110, 200, 0));
		assertFalse(view.isImageNormal());
		assertEquals("1 /6", counter(gallery));

		// Closing the gap from 200 to 2 pixels would shrink below fit. After release and settle,
		// the image is back at exactly the fitted scale.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 110, 200, 0));
		view.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
		view.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_MOVE, 1));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 110, 200, 0));
		settle(gallery);
		assertTrue(view.isImageNormal());
		assertEquals(fitted, scale(view), 0.01);
	}

	@Test
	public void listTopAndPlayButtonsReturnTheirResults() {
		ActivityGalleryView gallery = open(3);
		click(gallery, R.id.listButton);
		// Opened from the list, the list button finishes with RESULT_BACKVIEW and returns the
		// current index.
		assertEquals(CommonConst.RESULT_BACKVIEW, shadowOf(gallery).getResultCode());
		assertEquals(3, shadowOf(gallery).getResultIntent().getIntExtra(CommonConst.REQUEST_EXTRA_POSITION, -1));

		// Opened from the top screen, the same button instead starts the image list at index 3.
		gallery = controller(CommonConst.REQUEST_FROM_TOP, 3).get();
		click(gallery, R.id.listButton);
		Intent list = shadowOf(gallery).getNextStartedActivity();
		assertEquals(ActivityImageList.class.getName(), list.getComponent().getClassName());
		assertEquals(3, list.getIntExtra(CommonConst.REQUEST_EXTRA_POSITION, -1));

		gallery = open(3);
		click(gallery, R.id.topButton);
		assertEquals(CommonConst.RESULT_GOTOP, shadowOf(gallery).getResultCode());

		gallery = open(3);
		// Play starts the slideshow for a result. A RESULT_BACKSLIDESHOW carrying index 4 then
		// moves the gallery to page 5.
		click(gallery, R.id.playImage);
		ShadowActivity.IntentForResult slide = shadowOf(gallery).getNextStartedActivityForResult();
		assertEquals(ActivitySlideShow.class.getName(), slide.intent.getComponent().getClassName());
		assertEquals(3, slide.intent.getIntExtra(CommonConst.REQUEST_EXTRA_POSITION, -1));
		assertEquals(CommonConst.REQUEST_CODE_SLIDESHOW, slide.requestCode);

		Intent back = new Intent().putExtra(CommonConst.REQUEST_EXTRA_POSITION, 4);
		shadowOf(gallery).receiveResult(slide.intent, CommonConst.RESULT_BACKSLIDESHOW, back);
		assertEquals("5 /6", counter(gallery));
		assertEquals(4, current(gallery).getTag());
	}

	@Test
	@Config(qualifiers = "port")
	public void rotationKeepsThePosition() {
		// The screen starts in portrait, turns one page, then gets a landscape configuration.
		// Index 1 survives, and the ad view is GONE in landscape.
		ActivityController<ActivityGalleryView> controller = controller(CommonConst.REQUEST_FROM_LIST, 0);
		click(controller.get(), R.id.nextImage);
		Configuration landscape = new Configuration(app.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		assertEquals("2 /6", counter(controller.get()));
		assertEquals(1, current(controller.get()).getTag());
		assertEquals(View.GONE, controller.get().findViewById(R.id.adview).getVisibility());
	}

	/**
	 * Clicks the guidebook icon and returns the dialog it opened, taken as the latest dialog
	 * Robolectric recorded.
	 */
	private static AlertDialog guidebookDialog(ActivityGalleryView gallery) {
		gallery.findViewById(R.id.guidebook).performClick();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Idles after the click so work the button's handler posts has run.
	 */
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Resource id the icon's drawable was created from, which tells the plain icon from the
	 * selected one.
	 */
	private static Object icon(ActivityGalleryView gallery) {
		return shadowOf(((ImageView) gallery.findViewById(R.id.guidebook)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void guidebookRegistersRemovesAndReopensTheLastPage() {
		ActivityGalleryView gallery = open(2);
		assertEquals(R.drawable.guidebook, icon(gallery));
		AlertDialog dialog = guidebookDialog(gallery);
		// The neutral button is hidden while the current page is not registered.
		assertFalse(dialog.getButton(DialogInterface.BUTTON_NEUTRAL).isShown());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(R.drawable.guidebook_select, icon(gallery));
		// The icon is per page: after a turn to the unregistered index 3, it shows plain again.
		click(gallery, R.id.nextImage);
		assertEquals(R.drawable.guidebook, icon(gallery));
		press(guidebookDialog(gallery), DialogInterface.BUTTON_POSITIVE);
		assertEquals(3, setting.getGuidebook().get(setting.getGuidebook().size() - 1).intValue());

		// A fresh top screen reopens the last registered index, 3.
		Intent reopened = shadowOf(Robolectric.buildActivity(ActivityTop.class).setup().get()).getNextStartedActivity();
		assertEquals(3, reopened.getIntExtra(CommonConst.REQUEST_EXTRA_POSITION, -1));

		// On a registered page the neutral button appears. Positive on index 3 removes it, leaving
		// '-1,2'. After moving back to index 2, neutral leaves only '-1'.
		dialog = guidebookDialog(gallery);
		assertTrue(dialog.getButton(DialogInterface.BUTTON_NEUTRAL).isShown());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(R.drawable.guidebook, icon(gallery));
		assertEquals("-1,2", setting.getSettingString(CommonSetting.SETTING_KEY_GUIDEBOOK));
		click(gallery, R.id.prevImage);
		assertEquals(R.drawable.guidebook_select, icon(gallery));
		press(guidebookDialog(gallery), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(R.drawable.guidebook, icon(gallery));
		assertEquals("-1", setting.getSettingString(CommonSetting.SETTING_KEY_GUIDEBOOK));
	}

	@Test
	public void captionButtonShowsWhereACaptionExistsAndOpensIt() {
		ActivityGalleryView gallery = open(0);
		View caption = gallery.findViewById(R.id.caption_button);
		// The caption button is visible on indexes 0 and 2 and GONE on index 1.
		assertEquals(View.VISIBLE, caption.getVisibility());
		click(gallery, R.id.nextImage);
		assertEquals(View.GONE, caption.getVisibility());
		click(gallery, R.id.nextImage);
		assertEquals(View.VISIBLE, caption.getVisibility());

		// Opening a caption hides the header and starts the caption screen for a result; that
		// screen loads the English asset page for index 2. Any result coming back shows the header
		// again.
		caption.performClick();
		assertEquals(View.INVISIBLE, gallery.findViewById(R.id.headerfooter).getVisibility());
		ShadowActivity.IntentForResult shown = shadowOf(gallery).getNextStartedActivityForResult();
		assertEquals(ActivityCaption.class.getName(), shown.intent.getComponent().getClassName());
		ActivityCaption page = Robolectric.buildActivity(ActivityCaption.class, shown.intent).setup().get();
		assertEquals("file:///android_asset/caption/image_003_e.html",
				shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		page.findViewById(R.id.backButton).performClick();
		assertTrue(page.isFinishing());
		shadowOf(gallery).receiveResult(shown.intent, 0, null);
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.headerfooter).getVisibility());
	}

	@Test
	public void wallpaperMenuSetsTheCurrentImage() throws Exception {
		// the launcher's part: it tells the wallpaper service the size it wants
		WallpaperManager.getInstance(app);
		// WallpaperManager.getInstance creates the static globals first. Their service binder is
		// then swapped for a proxy that answers the width and height hints with 640 and 480 and
		// forwards every other call to the real service.
		Object globals = ReflectionHelpers.getStaticField(WallpaperManager.class, "sGlobals");
		Object service = ReflectionHelpers.getField(globals, "mService");
		Class<?> type = Class.forName("android.app.IWallpaperManager");
		ReflectionHelpers.setField(globals, "mService", Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
				(proxy, method, args) -> method.getName().endsWith("WidthHint") ? 640
						: method.getName().endsWith("HeightHint") ? 480 : method.invoke(service, args)));

		ActivityGalleryView gallery = open(1);
		// Menu item 1 sets the current page as wallpaper off the main thread. The loop sleeps and
		// idles up to 50 times 50 ms (2.5 s) until a toast appears.
		assertTrue(shadowOf(gallery).clickMenuItem(1));
		for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(app.getString(R.string.save_success_message), ShadowToast.getTextOfLatestToast());
		assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
		assertNotEquals(View.GONE, gallery.findViewById(R.id.wallpaper).getVisibility());
	}
}
