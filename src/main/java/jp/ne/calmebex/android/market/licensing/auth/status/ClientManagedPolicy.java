package jp.ne.calmebex.android.market.licensing.auth.status;

import android.content.Context;

import jp.ne.calmebex.android.market.licensing.util.LogUtil;

/**
 * Defines a policy which grants access for a fixed number of days,
 * counted from its creation, once a licensed response has been received.
 *
 */
public class ClientManagedPolicy extends LicenseStore {
	private static final String TAG2 = ClientManagedPolicy.class.getSimpleName();

	static final long ONE_DAY_MILLIS = 1000 * 60 * 60 * 24;

	long expirationTime = 0l;

	/**
	 * 
	 * @param context
	 * @param obfuscator
	 * @param validPeriodDay 有効期限を○日までとする。
	 */
	public ClientManagedPolicy(Context context, Obfuscator obfuscator,int validPeriodDay) {
		super(context, obfuscator);
		if (validPeriodDay < 0) {
			throw new RuntimeException("有効期限の値が不正です。:" + validPeriodDay);
		}
		expirationTime = System.currentTimeMillis() + ONE_DAY_MILLIS * validPeriodDay;
	}

	@Override
	public void processServerResponse(PolicyResponse response, ResponseData rawData) {
		PolicyResponse lastResponse = null;
		if (response == PolicyResponse.SERVER_ERROR) {
			//・一回でもライセンス状態の確認が取れていればトライ＆エラーは無視する。
			// Update the response, but don't extend the validity period.
			if (this.lastResponse == PolicyResponse.LICENSED) {
				// If the last response was LICENSED, keep it
				lastResponse = this.lastResponse;
			} else {
				// Update the response.
				lastResponse = response;
			}
		} else if (response == PolicyResponse.LICENSED) {
			// If we have a LICENSED response, we can always trust it
			this.lastResponse = response;

			// store the expiration time as validity timestamp
			setValidityTimestamp(Long.toString(expirationTime));
			lastResponse = response;
		} else {
			// reset validity timestamp for any other response (NOT_LICENSED)
			// it won't be used anyway for not licensed responses
			if (response == PolicyResponse.NOT_LICENSED) {
				setValidityTimestamp("0");
			}
			lastResponse = response;
		}
		setLastResponse(lastResponse);
		preferences.commit();
	}

	@Override
	public boolean allowAccess() {
		LogUtil.debug(TAG2, "allowAccess:" + lastResponse);
		long ts = System.currentTimeMillis();
		if (lastResponse == PolicyResponse.LICENSED) {
			// check if this LICENSED response occurred before the validity
			// timestamp
			LogUtil.debug(TAG2, "mValidityTimestamp:" + validityTimestamp);
			if (ts <= this.validityTimestamp) {
				LogUtil.debug(TAG2, "allowAccess:true");
				// still valid, so grant access
				return true;
			}
		} else if (lastResponse == PolicyResponse.SERVER_ERROR
				&& ts < this.lastResponseTime + LicenseStore.GRACE_PERIOD_MILLIS) {
			LogUtil.debug(TAG2, "allowAccess:false server error");
			return false;
		}
		LogUtil.debug(TAG2, "allowAccess:false default");

		return false;
	}
}
