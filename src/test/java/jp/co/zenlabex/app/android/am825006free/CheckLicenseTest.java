/*
 * Drives the CheckLicense launcher under Robolectric through three outcomes: a completed sign-in
 * whose licence answer is a refusal, a cancelled sign-in, and a startup class named in the
 * launcher's metadata that cannot be loaded. Each test launches the screen with a main intent,
 * lets AppHost play or cut short the sign-in screen, waits for the dialog that follows, checks its
 * title, closes it with the positive button and expects the launcher to be finishing. setUp first
 * starts the server and resets the shared static state the tests touch.
 */
package jp.co.zenlabex.app.android.am825006free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import jp.melvoza.amebasp.common.android.oauth.MelvozaOAuthLoginActivity;
import jp.melvoza.amebasp.common.android.oauth.MelvozaOAuthManagerAndroidImpl;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.ne.calmebex.android.market.licensing.auth.messages.MessageSourceFactory;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CheckLicenseTest {

	@Before
	public void setUp() throws Exception {
		StandInServer.start(MelvozaOAuthConst.OAUTH_SERVER_URL);
		// Clears the factory's cached message source so a source cached by an earlier test is not
		// reused.
		ReflectionHelpers.setStaticField(MessageSourceFactory.class, "cachedSource", null);
		MelvozaOAuthManagerAndroidImpl.setShowLogin(false);
	}

	private static CheckLicense launch() {
		// setup() runs create, start and resume, so anything the launcher starts in those
		// callbacks is already queued on its shadow when this returns.
		return Robolectric.buildActivity(CheckLicense.class, new Intent(Intent.ACTION_MAIN)).setup().get();
	}

	private static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	private static void close(AlertDialog dialog) {
		// The click dismisses the dialog; idling the main looper then runs the work it posted,
		// after which the tests expect the launcher to be finishing.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void launchSignsInAsksTheLicenceAndShowsTheRefusal() throws Exception {
		CheckLicense launcher = launch();
		Activity login = AppHost.signInThroughBrowser(launcher);
		assertNotNull(login);
		// The sign-in screen must have finished itself with RESULT_OK once the redirect reached
		// its web view client, and the manager must now report the server's user.
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(StandInServer.USER, new MelvozaOAuthManagerAndroidImpl(launcher).getLoginUserMelvozaId());

		AlertDialog dialog = (AlertDialog) AppHost.waitForDialog();
		assertEquals("ライセンスエラー", title(dialog));
		close(dialog);
		assertTrue(launcher.isFinishing());
		// Drains every activity the launcher started; none may be ActivityTop, so a refused
		// licence never leads on to that screen.
		for (Intent next; (next = shadowOf(launcher).getNextStartedActivity()) != null;) {
			assertNotEquals(ActivityTop.class.getName(), next.getComponent().getClassName());
		}
	}

	@Test
	public void cancelledSignInShowsTheServerErrorDialog() throws Exception {
		CheckLicense launcher = launch();
		// Takes the sign-in request queued during launch and finishes that screen without setting
		// a result, so the default cancelled result goes back to the launcher.
		ShadowActivity.IntentForResult started = shadowOf(launcher).getNextStartedActivityForResult();
		assertEquals(MelvozaOAuthLoginActivity.class.getName(), started.intent.getComponent().getClassName());
		Activity login = Robolectric.buildActivity(MelvozaOAuthLoginActivity.class, started.intent).setup().get();
		login.finish();
		AppHost.finish(launcher, started, login);

		AlertDialog dialog = (AlertDialog) AppHost.waitForDialog();
		assertEquals("問い合わせエラー", title(dialog));
		close(dialog);
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void missingStartupClassShowsItsDialog() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		ActivityInfo info = pm.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), CheckLicense.class),
				PackageManager.GET_META_DATA);
		// Points the launcher's startup metadata at a class that does not exist; registering the
		// changed info with the shadow package manager lets the launcher read it on create.
		info.metaData.putString("startup", "jp.co.zenlabex.app.android.am825006free.Missing");
		shadowOf(pm).addOrUpdateActivity(info);

		CheckLicense launcher = launch();
		AlertDialog dialog = (AlertDialog) AppHost.waitForDialog();
		assertEquals("ErrorClassNotFound", title(dialog));
		// No sign-in screen may be started when the startup class cannot be found.
		assertNull(shadowOf(launcher).getNextStartedActivityForResult());
		close(dialog);
		assertTrue(launcher.isFinishing());
	}
}
