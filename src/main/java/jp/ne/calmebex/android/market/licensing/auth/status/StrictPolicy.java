/*
 * Decides access only from the latest response held in memory; nothing is persisted or
 * time-checked, so every new instance denies until a LICENSED response is processed.
 */
package jp.ne.calmebex.android.market.licensing.auth.status;

import android.content.Context;

public class StrictPolicy extends LicenseStore {

	private static final String TAG = StrictPolicy.class.getSimpleName();

	public StrictPolicy(Context context, Obfuscator obfuscator) {
		super(context, obfuscator);

		// Replaces the value LicenseStore loaded from storage, so no earlier LICENSED result
		// carries over.
		lastResponse = PolicyResponse.SERVER_ERROR;
	}

	@Override
	public void processServerResponse(PolicyResponse response, ResponseData rawData) {
		lastResponse = response;
	}

	@Override
	public boolean allowAccess() {
		return lastResponse == PolicyResponse.LICENSED;
	}

	@Override
	public PolicyResponse getLastResponse() {
		return lastResponse;
	}
}
