package jp.ne.calmebex.android.market.licensing.auth.status;

import android.content.Context;

import jp.ne.calmebex.android.market.licensing.util.LogUtil;

public abstract class LicenseStore {

	static final long GRACE_PERIOD_MILLIS = 1000 * 60 * 60 * 24 * 5;

	/**
	 * License response data format
	 */
	public static enum PolicyResponse {
		/** A license response was successfully received and validated */
		LICENSED,
		/** The application is not licensed */
		NOT_LICENSED,
		/**
		 * A licensing server response could not be interpreted or
		 * retrieved
		 */
		SERVER_ERROR,
	}

	/**
	 * License response data, containing the validity timestamp
	 */
	public static class ResponseData {

	    /**
	     * 有効期限(msec)を表す文字列表現
	     */
	    public String validityTimestamp;
	}

	private static final String TAG = LicenseStore.class.getSimpleName();

	protected static final String DEFAULT_VALUE = "0";

	protected PreferenceStorage preferences;
	protected static final String KEY_LAST_RESPONSE = "lastResponse";
	protected PolicyResponse lastResponse;
	protected long lastResponseTime = 0l;
	protected static final String KEY_VALIDITY_TIMESTAMP = "validityTimestamp";
	long validityTimestamp = -1;

	public LicenseStore(Context context, Obfuscator obfuscator) {
		preferences = new PreferenceStorage(context, obfuscator);
		this.lastResponse = PolicyResponse.valueOf(preferences.getString(KEY_LAST_RESPONSE,
				PolicyResponse.SERVER_ERROR.toString()));
		this.validityTimestamp = Long.parseLong(preferences.getString(KEY_VALIDITY_TIMESTAMP, DEFAULT_VALUE));
	}

	protected void setValidityTimestamp(String timestamp) {
		Long lVT = 0l;
		try {
			LogUtil.debug(TAG, "setValidityTimestamp:" + timestamp);
			lVT = Long.parseLong(timestamp);
		} catch (NumberFormatException e) {
			// No response or not parsable, fall back to the grace period.
			LogUtil.warn(TAG, "License validity timestamp (VT) missing, caching for a minute");
			lVT = System.currentTimeMillis() + GRACE_PERIOD_MILLIS;
		}
		this.validityTimestamp = lVT;
		preferences.putString(KEY_VALIDITY_TIMESTAMP, Long.toString(validityTimestamp));
	}

	protected void setLastResponse(PolicyResponse lastResponse) {
		this.lastResponseTime = System.currentTimeMillis();
		this.lastResponse = lastResponse;
		preferences.putString(KEY_LAST_RESPONSE, lastResponse.toString());
	}

	/**
	 * Process a new response from the license server. This data will be used
	 * for computing future policy decisions.
	 * 
	 * 
	 * @param response
	 *            the result from validating the server response
	 * @param rawData
	 *            the raw server response data, can be null for
	 *            non-LICENSED responses
	 */
	public abstract void processServerResponse(PolicyResponse response, ResponseData rawData);

	/**
	 * Check if the user should be allowed access to the application.
	 */
	public abstract boolean allowAccess();

	public PolicyResponse getLastResponse() {
		return lastResponse;
	};

	public long getValidityTimestamp() {
		return this.validityTimestamp;
	}

}
