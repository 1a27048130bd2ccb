/*
 * Exercises the ad library's tracking send, banner view and reward wall against a StandInServer
 * started at MelvozaOAuthConst.OAUTH_SERVER_URL, whose received() gives the requests it got as
 * text. Background work is awaited with waitFor, which sleeps and idles the main looper in turns.
 * The tracking test inspects the ISTrackingPrefrences preferences across repeated ActivityTop
 * launches. The banner tests measure, draw and tap an ISAdView, and the wall test follows the URLs
 * its WebView loads through icons, menu and an error dialog.
 */
package jp.ne.telrabex.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import jp.co.zenlabex.app.android.am825006free.ActivityTop;
import jp.co.zenlabex.app.android.am825006free.CommonSetting;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TelrabexTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start(MelvozaOAuthConst.OAUTH_SERVER_URL);
		server.reset();
	}

	private interface Condition {
		boolean met();
	}

	/** Waits (at most 10 s) for work done in the background, letting the main thread run. */
	private static void waitFor(Condition condition) throws InterruptedException {
		// At most 500 rounds of 20 ms, about 10 s of sleep; idling the main looper each round lets
		// results posted to the main thread land while the test thread waits.
		for (int i = 0; i < 500 && !condition.met(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		// Checked once more so a timeout fails here with "timed out" instead of at some later
		// assertion.
		assertTrue("timed out", condition.met());
	}

	/**
	 * Keeps only GET /isatWeasel.cgi requests, the tracking sends, in the order they were
	 * received.
	 */
	private List<String> trackingSends() {
		List<String> sends = new ArrayList<String>();
		for (String request : server.received()) {
			if (request.startsWith("GET /isatWeasel.cgi")) {
				sends.add(request);
			}
		}
		return sends;
	}

	@Test
	public void trackingSendsOnceTwentyMinutesAfterTheFirstStartAndRetriesAFailure() throws Exception {
		new CommonSetting(RuntimeEnvironment.getApplication()).setSettingString(CommonSetting.SETTING_KEY_APP_VERSION, "1.0");
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ISTrackingPrefrences", 0);
		Robolectric.buildActivity(ActivityTop.class).setup();
		// The first launch records its start time in milliseconds.
		long first = prefs.getLong("ISTrackingTimestampFirst", 0);
		assertTrue(first > 0);
		// Gives a send 300 ms to appear; none should, since twenty minutes have not passed.
		Thread.sleep(300);
		assertTrue(trackingSends().isEmpty());

		// Moves the first start back 21 minutes (1,260,000 ms), past the twenty-minute mark;
		// commit writes the value before the next launch reads it.
		prefs.edit().putLong("ISTrackingTimestampFirst", first - 21 * 60 * 1000).commit();
		server.failTracking(1);
		Robolectric.buildActivity(ActivityTop.class).setup();
		// Ends on either sign that the failing attempt reached the server: a "trackingFailed"
		// entry or a single tracking send.
		waitFor(() -> server.received().toString().contains("trackingFailed") || trackingSends().size() == 1);
		Thread.sleep(300);
		// The flag stays 0 after the failure, so the next launch tries again.
		assertEquals(0, prefs.getLong("ISActionTrackingFlag_40", 0));

		Robolectric.buildActivity(ActivityTop.class).setup();
		waitFor(() -> prefs.getLong("ISActionTrackingFlag_40", 0) == 1);
		// Index 1 is the retry, the second send overall.
		String send = trackingSends().get(1);
		assertTrue(send, send.contains("value=0") && send.contains("is_app_id=app825006")
				&& send.contains("app_package=jp.co.zenlabex.app.android.am825006free") && send.contains("os_version="));

		Robolectric.buildActivity(ActivityTop.class).setup();
		Thread.sleep(300);
		// With the flag at 1, a fourth launch sends nothing more.
		assertEquals(2, trackingSends().size());
	}

	private static Activity host() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void bannerShowsTheAdAtBannerSizeAndATapOpensItsLink() throws Exception {
		Activity host = host();
		final ISAdView view = new ISAdView(host);
		host.setContentView(view);
		waitFor(() -> view.getStatusCode() == 200);
		ShadowLooper.idleMainLooper();
		// The expected size is 300 × 50 scaled by scaledDensity, for example 450 × 75 pixels at
		// 1.5.
		float density = host.getResources().getDisplayMetrics().scaledDensity;
		assertEquals(Math.round(300 * density), view.getMeasuredWidth());
		assertEquals(Math.round(50 * density), view.getMeasuredHeight());

		// Drawn into an ARGB bitmap so that one pixel can be compared exactly.
		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		assertEquals(0xFFEF6C00, screen.getPixel(view.getWidth() / 2, view.getHeight() / 2));
		long now = SystemClock.uptimeMillis();
		// An ACTION_UP alone counts as the tap; the opened link carries from=app825006.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals("http://advertiser.example/app?from=app825006",
				shadowOf(host).getNextStartedActivity().getDataString());
	}

	@Test
	public void noAdsLeaveTheBannerBlank() throws Exception {
		// Sets IS_AD_VIEW_TYPE to 1 in the app's live package metadata before the view is built;
		// the test then waits for status 403 rather than 200.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
				.applicationInfo.metaData.putInt("IS_AD_VIEW_TYPE", 1);
		Activity host = host();
		final ISAdView view = new ISAdView(host);
		host.setContentView(view);
		waitFor(() -> view.getStatusCode() == 403);
		// Drawing with no ad must not throw, and a 10 × 10 bitmap is enough to show that.
		view.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	/**
	 * Searches depth first for the first WebView under view and returns null when there is none.
	 */
	private static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = webView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void rewardWallOpensOnThePortalAndItsMenusSwitchPages() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ISAdRewardActivity.class)
				.putExtra("spAppId", "app825006").putExtra("uid", "u1").putExtra("tuid", "t1");
		final ISAdRewardActivity wall = Robolectric.buildActivity(ISAdRewardActivity.class, intent).setup().get();
		WebView page = webView(wall.getWindow().getDecorView());
		// The three extras come back as this query on every page the wall loads.
		String query = "?spAppId=app825006&uid=u1&tuid=t1";
		assertEquals("http://sdk.rewardportal.example" + query, shadowOf(page).getLastLoadedUrl());

		// The first child of the content frame holds the menu, and the menu's second child is the
		// row of five icons.
		ViewGroup menu = (ViewGroup) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0);
		final ViewGroup icons = (ViewGroup) ((ViewGroup) menu).getChildAt(1);
		assertEquals(5, icons.getChildCount());
		// Waits until icon 1 has its image, which arrives in the background, before clicking.
		waitFor(() -> ((ImageView) icons.getChildAt(1)).getDrawable() != null);
		icons.getChildAt(1).performClick();
		assertEquals("http://sdk.rewardportal.example/promotion/appPaid" + query, shadowOf(page).getLastLoadedUrl());
		icons.getChildAt(3).performClick();
		assertEquals("http://sdk.rewardportal.example/promotion/rankingAppFree/sort/3" + query,
				shadowOf(page).getLastLoadedUrl());
		icons.getChildAt(4).performClick();
		// After icon 4 is clicked, options menu item 2 loads the terms page; clickMenuItem gives
		// true only when the item was handled.
		assertTrue(shadowOf(wall).clickMenuItem(2));
		assertEquals("http://sdk.rewardportal.example/promotion/terms" + query, shadowOf(page).getLastLoadedUrl());

		// Reports a load failure on the current page with code -2,
		// WebViewClient.ERROR_HOST_LOOKUP.
		shadowOf(page).getWebViewClient().onReceivedError(page, -2, "unreachable", shadowOf(page).getLastLoadedUrl());
		AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("接続エラー", shadowOf(error).getTitle());
		// The error dialog's positive button finishes the wall.
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(wall.isFinishing());
	}
}
