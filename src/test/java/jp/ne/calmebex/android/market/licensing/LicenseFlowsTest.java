/*
 * Launches CheckLicenseActivity subclasses under Robolectric and checks which dialog or screen
 * each licence outcome leads to. Each test first declares the launcher's meta-data through the
 * shadow package manager. It then either makes the licensing bind reach a given stub or makes it
 * fail, builds the activity, idles the main looper and reads the title of the latest dialog. close
 * presses the positive button and requires the activity to finish. Timeouts are driven by
 * advancing the main looper's clock, not by waiting.
 */
package jp.ne.calmebex.android.market.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;
import com.android.vending.licensing.StoreLicensingService;
import com.kddi.market.alml.lib.ALMLClient;

import java.security.KeyPairGenerator;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import jp.co.zenlabex.app.android.am825006free.ActivityTop;
import jp.ne.calmebex.android.market.licensing.auth.AdapterPreference;
import jp.ne.calmebex.android.market.licensing.auth.messages.MessageSourceFactory;
import jp.ne.calmebex.android.market.licensing.auth.status.LicenseStore;
import jp.ne.calmebex.android.market.licensing.auth.status.LicenseStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class LicenseFlowsTest {

	/**
	 * The intent action the check binds with; both store() and declareActionUnbindable key on it.
	 */
	private static final String STORE_ACTION = "com.android.vending.licensing.ILicensingService";

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The message source is cached in a static field, so it is cleared before each test to
		// keep an earlier test's source from carrying over.
		ReflectionHelpers.setStaticField(MessageSourceFactory.class, "cachedSource", null);
	}

	/** Declares the example's meta-data, as a caller's manifest would. */
	private void declare(Class<?> activity, String type, String policy, String griefSeed) {
		// This must run before the activity is built, because the launcher reads these keys from
		// its own manifest entry; "startup" names the screen opened once a licence is accepted.
		ActivityInfo info = new ActivityInfo();
		info.name = activity.getName();
		info.packageName = app.getPackageName();
		info.applicationInfo = app.getApplicationInfo();
		info.metaData = new Bundle();
		info.metaData.putString("type", type);
		info.metaData.putString("policy", policy);
		info.metaData.putString("startup", ActivityTop.class.getName());
		info.metaData.putString("griefseed", griefSeed);
		shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
	}

	private LicenseExampleActivity launch(String type) {
		declare(LicenseExampleActivity.class, type, "Strict", "example-seed");
		return Robolectric.buildActivity(LicenseExampleActivity.class).setup().get();
	}

	/** Makes the store's licensing service answer through the given binder, as on a device with the store. */
	private void store(ILicensingService.Stub service) {
		// An intent with this action and package then binds to the given stub, whose checkLicense
		// decides the answer.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(STORE_ACTION).setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "LicensingService"), service);
	}

	private static AlertDialog answer() {
		// Runs the work the activity has posted, so the outcome dialog exists before it is
		// fetched.
		ShadowLooper.idleMainLooper();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	private static void close(LicenseExampleActivity activity, AlertDialog dialog) {
		// Clicks the positive button, lets the work the click posts run, and then requires that
		// the activity is finishing.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void lvlAsksTheStoreWhoseRefusalShowsNotLicensed() {
		store(new StoreLicensingService());
		LicenseExampleActivity activity = launch("LVL");
		AlertDialog dialog = answer();
		// The first dialog shown is the progress dialog, and by the time the answer dialog appears
		// it has been dismissed.
		Dialog progress = ShadowDialog.getShownDialogs().get(0);
		assertTrue(progress instanceof ProgressDialog);
		assertEquals("Check license", shadowOf(progress).getTitle());
		assertFalse(progress.isShowing());
		assertEquals("Error : license", title(dialog));
		close(activity, dialog);
	}

	@Test
	public void lvlWithoutTheStoreShowsTheMarketDialog() {
		// With the action unbindable the bind fails, so the market dialog is shown instead of a
		// check.
		shadowOf(app).declareActionUnbindable(STORE_ACTION);
		LicenseExampleActivity activity = launch("LVL");
		AlertDialog dialog = answer();
		assertEquals("Error : apps market", title(dialog));
		close(activity, dialog);
	}

	@Test
	public void lvlWithoutAnAnswerTimesOutToTheServerErrorDialog() {
		// This stub never calls the listener, so only the timeout can end the check.
		store(new ILicensingService.Stub() {
			@Override
			public void checkLicense(long nonce, String packageName, ILicenseResultListener listener) {
			}
		});
		LicenseExampleActivity activity = launch("LVL");
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// Advancing the clock by 10 s lets the pending timeout fire and replace the progress
		// dialog with the connection error.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		AlertDialog dialog = answer();
		assertEquals("Error : connection", title(dialog));
		close(activity, dialog);
	}

	@Test
	public void undefinedAnswerShowsItsDialogWithTheCloseButton() {
		store(new ILicensingService.Stub() {
			@Override
			public void checkLicense(long nonce, String packageName, ILicenseResultListener listener)
					throws RemoteException {
				// Answers immediately with code 0x102 and null for the other two arguments.
				listener.verifyLicense(0x102, null, null);
			}
		});
		LicenseExampleActivity activity = launch("LVL");
		// the window manager gives the new dialog focus, which brings up the real one
		ShadowLooper.idleMainLooper();
		ShadowDialog.getLatestDialog().onWindowFocusChanged(true);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("パッケージエラー", title(dialog));
		assertEquals("Close", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		close(activity, dialog);
	}

	@Test
	public void almlWithoutTheStoreAppShowsTheMarketDialogAndItsRefusalTheServerError() throws Exception {
		// A freshly generated RSA public key, Base64-encoded without line breaks, is declared as
		// the griefseed for the aLML check.
		String publicKey = Base64.encodeToString(
				KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
		declare(LicenseExampleActivity.class, "aLML", "Strict", publicKey);
		LicenseExampleActivity activity = Robolectric.buildActivity(LicenseExampleActivity.class).setup().get();
		AlertDialog dialog = answer();
		// With no market package installed, the first launch shows the market dialog.
		assertEquals("マーケットエラー", title(dialog));
		close(activity, dialog);

		PackageInfo market = new PackageInfo();
		market.packageName = ALMLClient.MARKET_PACKAGE;
		// Once a package under ALMLClient.MARKET_PACKAGE is installed, the second launch reaches
		// the inquiry, and its refusal shows the server error dialog.
		shadowOf(app.getPackageManager()).installPackage(market);
		activity = Robolectric.buildActivity(LicenseExampleActivity.class).setup().get();
		dialog = answer();
		assertEquals("問い合わせエラー", title(dialog));
		close(activity, dialog);
	}

	@Test
	public void aKeptLicenceOpensTheStartupScreenWithAValidHash() throws Exception {
		AdapterPreference preference = new AdapterPreference.Builder(app).setAuthType("LVL").setPolicy("OneShot")
				.setGriefSeed("example-seed").setStartupActivityClass(ActivityTop.class).build();
		// Records a LICENSED response under a OneShot policy before launch, using the same type,
		// seed and startup class as the meta-data declared below; no store binder is registered in
		// this test.
		LicenseStoreProvider.createPolicy(app, preference, new byte[20])
				.processServerResponse(LicenseStore.PolicyResponse.LICENSED, null);
		declare(LicenseExampleActivity.class, "LVL", "OneShot", "example-seed");
		LicenseExampleActivity activity = Robolectric.buildActivity(LicenseExampleActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		Intent startup = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityTop.class.getName(), startup.getComponent().getClassName());
		// The startup intent carries a hash extra that HashValidator accepts, while an arbitrary
		// string is rejected.
		assertTrue(HashValidator.isValid(startup.getStringExtra("jp.ne.calmebex.android.market.license.hash")));
		assertFalse(HashValidator.isValid("forged"));
		assertTrue(activity.isFinishing());
	}

	/** A caller's launcher on a device whose store accepts the bind but never connects. */
	public static class SilentStoreExample extends CheckLicenseActivity {
		@Override
		public boolean bindService(Intent service, ServiceConnection conn, int flags) {
			return true;
		}
	}

	@Test
	public void progressDialogClosesTheActivityAfter20sWithoutAnAnswer() {
		declare(SilentStoreExample.class, "LVL", "Strict", "example-seed");
		SilentStoreExample activity = Robolectric.buildActivity(SilentStoreExample.class).setup().get();
		// At 19 s the activity is still open, and one more second, 20 s in all, finishes it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(activity.isFinishing());
	}
}
