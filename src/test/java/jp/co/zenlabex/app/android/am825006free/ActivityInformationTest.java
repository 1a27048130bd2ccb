/*
 * Robolectric tests for the information screen. It loads a locale-specific online page while a
 * network is active, a bundled asset page otherwise, and its back button finishes it. Each check
 * builds a fresh activity, so the offline state set through the shadow ConnectivityManager applies
 * to the next build.
 */
package jp.co.zenlabex.app.android.am825006free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ActivityInformationTest {

	/**
	 * Builds the screen, records the last URL its WebView loaded, then checks that back finishes
	 * it.
	 */
	private static String loaded() {
		ActivityInformation info = Robolectric.buildActivity(ActivityInformation.class).setup().get();
		String url = shadowOf((WebView) info.findViewById(R.id.webview)).getLastLoadedUrl();
		info.findViewById(R.id.backButton).performClick();
		assertTrue(info.isFinishing());
		return url;
	}

	private static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes later builds load the offline page.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	@Test
	public void loadsTheOnlineOrOfflinePageForOtherLocales() {
		assertEquals("http://www.zenlabex.example/info/en/", loaded());
		offline();
		assertEquals("file:///android_asset/information/info_e.html", loaded());
	}

	@Test
	@Config(qualifiers = "ja-rJP")
	public void loadsTheJapanesePagesForJapan() {
		assertEquals("http://www.zenlabex.example/info/ja/", loaded());
		offline();
		assertEquals("file:///android_asset/information/info_j.html", loaded());
	}
}
