/*
 * Drives AnaviAppActivator's activation flow through Robolectric. A plain caller activity calls
 * activation with a listener that records result codes, the intent it starts is used to build the
 * activator, and the activator's request to the partner app is captured. answer returns a result
 * for that request, and dialog and press work the dialog the activator shows next. Each test
 * follows one path, such as a missing partner app, a certificate that fails verification or Wi-Fi
 * off, and expects RESULT_NG as the first reported result.
 */
package jp.ne.calmebex.andronavi.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import jp.ne.calmebex.andronavi.lib.auth.CertificateVerifier;

@RunWith(RobolectricTestRunner.class)
public class AnaviActivationTest {

	/** A partner's certificate that no trust anchor signed. */
	private static final String UNTRUSTED = "MIIB1TCCAT6gAwIBAgIJAKdtPjS+/7tkMA0GCSqGSIb3DQEBCwUAMBoxGDAWBgNVBAMTD3BhcnRu"
			+ "ZXIuZXhhbXBsZTAgFw0yNjEyMTgxMjQ2MjVaGA8yMTI2MTEyNDEyNDYyNVowGjEYMBYGA1UEAxMP"
			+ "cGFydG5lci5leGFtcGxlMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCSouVibVHyjxkNGul/"
			+ "rHPgSaI9fJv1wF9Fhy8EDXNmbBYGx4nfw7fSRhZTn7q6uDL1Q/GsXKuqGhiFfhBNjtiC5SfOG7rR"
			+ "yXh7Xql2fXSrRtjxdAeteA7SEm0EhrOty3bYZHBn7laXx75ZVYGRMOMwe4eX/TYQDAcpR/0FLNep"
			+ "tQIDAQABoyEwHzAdBgNVHQ4EFgQUui6Y0liuue0Ky1jGYD7mNT4aY+MwDQYJKoZIhvcNAQELBQAD"
			+ "gYEAe531Ekl8IJ/nt1kWiSz/MuDs9J4GjixcR7Erp8L9rDsDGwBXt23457QlZePafdktuesqEzhm"
			+ "dt7vTGG6NWAbd7Rr+GfLMPPqIE5Xld+mUs2umAcmQHDAlCCfFBJOahC3R1vzxoIk0BXkodYKRfJb"
			+ "7OHxEuVPogSYpvx0p08FiRo=";

	/**
	 * Holds every code the listener reports, in order; the first test also checks that only one
	 * arrives.
	 */
	private final List<Integer> results = new ArrayList<Integer>();
	private AnaviAppActivator activator;
	/**
	 * Set by activate, which each test must call before answer, dialog or press.
	 */
	private ShadowActivity.IntentForResult request;

	/** The short example: a caller asks for activation and is told the result. */
	private void activate() {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		new AnaviAppActivator().activation(caller, new AnaviAppActivationListener() {
			@Override
			public void onActivationResult(int result) {
				results.add(result);
			}
		});
		// Robolectric only records the intent the caller started and launches nothing, so the
		// activator is built from that intent by hand.
		Intent started = shadowOf(caller).getNextStartedActivity();
		activator = Robolectric.buildActivity(AnaviAppActivator.class, started).setup().get();
		// Kept so that answer replies to the same intent and request code.
		request = shadowOf(activator).getNextStartedActivityForResult();
	}

	/** The partner app's answer to the last request (the host's part). */
	private void answer(int resultCode, Intent data) {
		shadowOf(activator).receiveResult(request.intent, resultCode, data);
		// Runs anything posted to the main thread before the test looks for the next dialog.
		ShadowLooper.idleMainLooper();
	}

	private AlertDialog dialog() {
		// Assumes the newest dialog is an AlertDialog; any other kind fails the cast.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private void press(int button) {
		dialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The Japanese locale gives the Japanese prompt text and locale=ja_JP in the download link.
	 */
	@Test
	@Config(qualifiers = "ja-rJP")
	public void withoutThePartnerAppTheInstallPromptOpensTheDownloadPageAndEndsNg() {
		// With activity checking on, starting an intent that no installed activity handles throws,
		// so the partner request fails as it would on a device without the partner app.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		activate();
		assertEquals("本アプリをご利用いただくには最新のandronaviアプリが必要です。andronaviアプリのインストールをお願いいたします。",
				shadowOf(dialog()).getMessage().toString());
		// the device has a browser for the download page
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		press(DialogInterface.BUTTON_POSITIVE);
		Intent download = shadowOf(activator).getNextStartedActivity();
		assertEquals("http://appmarket.example/app/download?locale=ja_JP", download.getDataString());
		assertEquals(1, results.size());
		assertEquals(AnaviAppActivationListener.RESULT_NG, (int) results.get(0));
		assertTrue(activator.isFinishing());
	}

	@Test
	public void cancelOnTheEnglishPromptEndsNg() {
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		activate();
		// Without a locale qualifier the English strings are used.
		assertEquals("Cancel", dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(AnaviAppActivationListener.RESULT_NG, (int) results.get(0));
	}

	@Test
	public void anUntrustedCertificateEndsInTheInstallPrompt() throws Exception {
		activate();
		assertEquals("anavi://", request.intent.getDataString());
		// 0 is read when the request type extra is absent.
		assertEquals(AnaviConstants.REQ_TYPE_CERTIFICATE, request.intent.getIntExtra(AnaviConstants.EXTRA_REQ_TYPE, 0));
		// Checked first so that the prompt below is tied to this certificate failing verification.
		assertTrue(!new CertificateVerifier().verifyCertificate(UNTRUSTED));
		answer(1, new Intent().putExtra(AnaviConstants.EXTRA_LIB_VERSION, "2.0")
				.putExtra(AnaviConstants.EXTRA_CERTIFICATE, UNTRUSTED));
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("The latest version of andronavi app"));
		// Dismissing the dialog without pressing a button still reports RESULT_NG.
		dialog().dismiss();
		ShadowLooper.idleMainLooper();
		assertEquals(AnaviAppActivationListener.RESULT_NG, (int) results.get(0));
	}

	/**
	 * Shared ending of the error tests: the expected message is shown, then the positive button
	 * reports RESULT_NG and finishes the activator.
	 */
	private void assertErrorDialogEndsNg(String message) {
		assertEquals(message, shadowOf(dialog()).getMessage().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(AnaviAppActivationListener.RESULT_NG, (int) results.get(0));
		assertTrue(activator.isFinishing());
	}

	@Test
	public void aMissingCertificateShowsTheSystemError() {
		activate();
		// The answer carries a version but no certificate extra.
		answer(1, new Intent().putExtra(AnaviConstants.EXTRA_LIB_VERSION, "2.0"));
		assertErrorDialogEndsNg("A system error has occurred.");
	}

	@Test
	public void anUnknownResultCodeShowsTheSystemError() {
		activate();
		// The answer has a result code the tests give no meaning to (7) and no extras.
		answer(7, new Intent());
		assertErrorDialogEndsNg("A system error has occurred.");
	}

	@Test
	public void wifiOffShowsItsDialog() {
		activate();
		((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		// Calls onActivityResult directly with the auth request code and a response body, without
		// the certificate exchange the other tests go through.
		activator.onActivityResult(AnaviConstants.REQUEST_CODE_AUTH, 1,
				new Intent().putExtra(AnaviConstants.EXTRA_RESPONSE_DATA, "<response/>"));
		assertErrorDialogEndsNg("Please turn on Wi-Fi to launch the app.");
	}
}
