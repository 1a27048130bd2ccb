/*
 * Grants access only while the in-memory result is LICENSED, but persists nothing except a
 * LICENSED result. Once one is saved, the value LicenseStore loads at construction keeps later
 * instances licensed across restarts.
 */
package jp.ne.calmebex.android.market.licensing.auth.status;

import android.content.Context;
import android.util.Log;

/**
 * Defines a policy that persists only licensed responses, so a licensed
 * state survives restarts.
 */
public class OneShotPolicy extends LicenseStore {
	private static final String TAG = OneShotPolicy.class.getSimpleName();

	public OneShotPolicy(Context context, Obfuscator obfuscator) {
		super(context, obfuscator);
	}

	@Override
	public void processServerResponse(PolicyResponse response, ResponseData rawData) {
		Log.i(TAG, "processServerResponse");
		if (response == PolicyResponse.LICENSED) {
			// Same key LicenseStore reads in its constructor, so the next instance starts out
			// LICENSED.
			preferences.putString("lastResponse", response.toString());
			preferences.commit();
		}
		// Every response updates memory; e.g. NOT_LICENSED denies access now while storage still
		// holds an earlier LICENSED.
		lastResponse = response;
	}

	@Override
	public boolean allowAccess() {
		Log.i(TAG, "allowAccess");
		return lastResponse == PolicyResponse.LICENSED;
	}
}
