package jp.co.zenlabex.app.android.am825006free;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import standin.StandInServer;

/**
 * Starts the app under Robolectric as a device would: the launcher with a plain intent, with the
 * stand-in server running and the browser's part of the sign-in played here. Prints what the
 * screen shows and saves a screenshot as target/screen.png.
 * With -Dapp.start=ActivityTop it starts that screen instead (a try behind the licence check);
 * with -Dapp.taps=goview,nextImage it then taps those views in turn, following each screen they
 * open, and saves each screen after a tap as target/screen-N.png.
 * Run: mvn test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void start() throws Exception {
		StandInServer.start(MelvozaOAuthConst.OAUTH_SERVER_URL);
		String start = System.getProperty("app.start", "CheckLicense");
		Activity activity = Robolectric.buildActivity(
				Class.forName(AppHost.class.getPackage().getName() + "." + start).asSubclass(Activity.class),
				new Intent(Intent.ACTION_MAIN)).setup().get();
		if (activity instanceof CheckLicense) {
			show(activity, "screen.png");
			Activity login = signInThroughBrowser(activity);
			System.out.println("Signed in: " + (login != null));
			waitForDialog();
		}
		show(activity, "screen.png");
		int step = 0;
		for (String tap : System.getProperty("app.taps", "").split(",")) {
			if (tap.isEmpty()) {
				continue;
			}
			System.out.println("Tap: " + tap);
			activity.findViewById(activity.getResources().getIdentifier(tap, "id", activity.getPackageName())).performClick();
			Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				activity = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
			show(activity, "screen-" + (++step) + ".png");
		}
	}

	/**
	 * Opens the sign-in screen the caller started, plays the browser's part (loads the authorize
	 * page and follows its redirect into the web view client) and hands the screen's result back
	 * to the caller. Returns the sign-in screen, or null when none was started.
	 */
	public static Activity signInThroughBrowser(Activity caller) throws Exception {
		ShadowLooper.idleMainLooper();
		ShadowActivity.IntentForResult started = Shadows.shadowOf(caller).getNextStartedActivityForResult();
		if (started == null) {
			return null;
		}
		Activity login = Robolectric.buildActivity(
				Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class),
				started.intent).setup().get();
		WebView webView = findWebView(login.getWindow().getDecorView());
		HttpURLConnection connection = (HttpURLConnection) new URL(Shadows.shadowOf(webView).getLastLoadedUrl()).openConnection();
		connection.setInstanceFollowRedirects(false);
		String redirect = connection.getHeaderField("Location");
		connection.disconnect();
		Shadows.shadowOf(webView).getWebViewClient().onPageStarted(webView, redirect, null);
		finish(caller, started, login);
		return login;
	}

	/** Hands a finished screen's result back to the screen that started it. */
	public static void finish(Activity caller, ShadowActivity.IntentForResult started, Activity finished) {
		Shadows.shadowOf(caller).receiveResult(started.intent, Shadows.shadowOf(finished).getResultCode(),
				Shadows.shadowOf(finished).getResultIntent());
	}

	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = findWebView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits (at most 10 s) for the answer from the server to show a dialog. */
	public static Dialog waitForDialog() throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				return dialog;
			}
			Thread.sleep(50);
		}
		return null;
	}

	private static void show(Activity activity, String name) throws Exception {
		ShadowLooper.idleMainLooper();
		View root = activity.getWindow().getDecorView();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			root = dialog.getWindow().getDecorView();
			System.out.println("Dialog over " + activity.getClass().getSimpleName() + ":");
		} else {
			System.out.println("Screen: " + activity.getClass().getSimpleName());
		}
		print(root, "  ");
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target", name);
		FileOutputStream stream = new FileOutputStream(out);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		System.out.println("Screenshot: " + out.getAbsolutePath());
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		if (view.getId() != View.NO_ID || !text.isEmpty()) {
			String id = view.getId() != View.NO_ID && view.getId() >>> 24 == 0x7f
					? view.getResources().getResourceEntryName(view.getId()) : "";
			System.out.println(indent + view.getClass().getSimpleName() + " " + id + text
					+ " [" + view.getWidth() + "x" + view.getHeight() + "]");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
