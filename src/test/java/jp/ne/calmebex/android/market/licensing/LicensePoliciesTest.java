package jp.ne.calmebex.android.market.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.ne.calmebex.android.market.licensing.auth.status.ClientManagedPolicy;
import jp.ne.calmebex.android.market.licensing.auth.status.DeviceObfuscator;
import jp.ne.calmebex.android.market.licensing.auth.status.LicenseStore;
import jp.ne.calmebex.android.market.licensing.auth.status.LicenseStore.PolicyResponse;
import jp.ne.calmebex.android.market.licensing.auth.status.OneShotPolicy;
import jp.ne.calmebex.android.market.licensing.auth.status.ServerManagedPolicy;
import jp.ne.calmebex.android.market.licensing.auth.status.StrictPolicy;

@RunWith(RobolectricTestRunner.class)
public class LicensePoliciesTest {

	/**
	 * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000; the 24L keeps the product and its
	 * sums with currentTimeMillis in long.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	private final Application app = RuntimeEnvironment.getApplication();
	private final DeviceObfuscator obfuscator = new DeviceObfuscator(new byte[20], "app.package", "device-1");

	/**
	 * Sets only validityTimestamp, as decimal epoch milliseconds such as now + DAY; all other
	 * fields keep their defaults.
	 */
	private static LicenseStore.ResponseData validUntil(long timestamp) {
		LicenseStore.ResponseData data = new LicenseStore.ResponseData();
		data.validityTimestamp = Long.toString(timestamp);
		return data;
	}

	@Test
	public void strictAllowsOnlyALicensedAnswerOfThisRun() {
		StrictPolicy policy = new StrictPolicy(app, obfuscator);
		assertFalse(policy.allowAccess());
		policy.processServerResponse(PolicyResponse.LICENSED, null);
		assertTrue(policy.allowAccess());
		// A server error right after a licence takes access away at once.
		policy.processServerResponse(PolicyResponse.SERVER_ERROR, null);
		assertFalse(policy.allowAccess());
		policy.processServerResponse(PolicyResponse.LICENSED, null);
		// A new instance does not see the licence just granted, so the licence holds only for the
		// instance that got it.
		assertFalse(new StrictPolicy(app, obfuscator).allowAccess());
	}

	@Test
	public void serverManagedKeepsALicenceUntilItsValidityAndOverAServerError() {
		ServerManagedPolicy policy = new ServerManagedPolicy(app, obfuscator);
		policy.processServerResponse(PolicyResponse.LICENSED, validUntil(System.currentTimeMillis() + DAY));
		assertTrue(policy.allowAccess());
		// The server error leaves the stored LICENSED answer in place, and a new instance reads
		// that answer back and grants access.
		policy.processServerResponse(PolicyResponse.SERVER_ERROR, null);
		assertEquals(PolicyResponse.LICENSED, policy.getLastResponse());
		assertTrue(new ServerManagedPolicy(app, obfuscator).allowAccess());

		// A licence whose validity ended 1 ms ago is refused.
		policy.processServerResponse(PolicyResponse.LICENSED, validUntil(System.currentTimeMillis() - 1));
		assertFalse(policy.allowAccess());
		// NOT_LICENSED resets the validity to 0, so the server error that follows finds no licence
		// to fall back on and becomes the last response.
		policy.processServerResponse(PolicyResponse.NOT_LICENSED, null);
		assertEquals(0, policy.getValidityTimestamp());
		policy.processServerResponse(PolicyResponse.SERVER_ERROR, null);
		assertEquals(PolicyResponse.SERVER_ERROR, policy.getLastResponse());
		assertFalse(policy.allowAccess());
	}

	@Test
	public void clientManagedGrantsItsPeriodInDays() {
		long before = System.currentTimeMillis();
		ClientManagedPolicy policy = new ClientManagedPolicy(app, obfuscator, 3);
		assertFalse(policy.allowAccess());
		// The server offers 100 days, but the policy grants its own 3 days from the answer: with
		// before = T, the validity must lie between T + 259,200,000 and the check time plus the
		// same amount.
		policy.processServerResponse(PolicyResponse.LICENSED, validUntil(before + 100 * DAY));
		assertTrue(policy.allowAccess());
		assertTrue(policy.getValidityTimestamp() >= before + 3 * DAY);
		assertTrue(policy.getValidityTimestamp() <= System.currentTimeMillis() + 3 * DAY);
	}

	@Test
	public void oneShotKeepsOnlyALicensedAnswerAcrossRestarts() {
		OneShotPolicy policy = new OneShotPolicy(app, obfuscator);
		policy.processServerResponse(PolicyResponse.NOT_LICENSED, null);
		assertFalse(new OneShotPolicy(app, obfuscator).allowAccess());
		policy.processServerResponse(PolicyResponse.LICENSED, null);
		assertTrue(new OneShotPolicy(app, obfuscator).allowAccess());
		// This instance now denies, but a new one still grants, so the later NOT_LICENSED did not
		// replace the stored LICENSED answer.
		policy.processServerResponse(PolicyResponse.NOT_LICENSED, null);
		assertFalse(policy.allowAccess());
		assertTrue(new OneShotPolicy(app, obfuscator).allowAccess());
	}

	@Test
	public void valuesAreStoredObfuscatedAndAnUnreadableValueReadsAsTheDefault() {
		new OneShotPolicy(app, obfuscator).processServerResponse(PolicyResponse.LICENSED, null);
		// Reads the raw value written under lastResponse; it must be present, or contains below
		// throws NullPointerException.
		String stored = app.getSharedPreferences("jp.ne.calmebex.android.market.licensing.status", Context.MODE_PRIVATE)
				.getString("lastResponse", null);
		assertNotEquals("LICENSED", stored);
		assertFalse(stored.contains("LICENSED"));

		DeviceObfuscator otherDevice = new DeviceObfuscator(new byte[20], "app.package", "device-2");
		OneShotPolicy copied = new OneShotPolicy(app, otherDevice);
		assertEquals(PolicyResponse.SERVER_ERROR, copied.getLastResponse());
		assertFalse(copied.allowAccess());
	}
}
