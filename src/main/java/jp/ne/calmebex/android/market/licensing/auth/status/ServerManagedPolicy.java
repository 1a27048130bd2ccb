package jp.ne.calmebex.android.market.licensing.auth.status;

import android.content.Context;

import jp.ne.calmebex.android.market.licensing.util.LogUtil;

/**
 * Policy whose validity period is taken from the response data received
 * from the server. Without response data, the grace period is used.
 */
public class ServerManagedPolicy extends LicenseStore {


    private static final String TAG = "ServerManagedPolicy";

    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
        super(context, obfuscator);
    }

    @Override
    public void processServerResponse(PolicyResponse response,
            ResponseData rawData) {
        PolicyResponse lastResponse = null;
        if (response == PolicyResponse.SERVER_ERROR) {
        	//前回結果が有効な場合は通信異常を無視する。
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

            // store the license response timestamp
            if ( null != rawData ) {
                setValidityTimestamp(rawData.validityTimestamp);
                lastResponse = response;
            } else {
            	setValidityTimestamp(Long.toString(System.currentTimeMillis()+LicenseStore.GRACE_PERIOD_MILLIS));
                lastResponse = response;
            }
        } else {
            // reset validity timestamp for any other response (NOT_LICENSED)
            if ( response == PolicyResponse.NOT_LICENSED ) {
                setValidityTimestamp("0");
            }
            lastResponse = response;
        }
        setLastResponse(lastResponse);
        preferences.commit();
    }

    @Override
    public boolean allowAccess() {
		LogUtil.debug(TAG, "allowAccess:" + lastResponse);
        long ts = System.currentTimeMillis();
        if (lastResponse == PolicyResponse.LICENSED) {
            // check if this LICENSED response occurred before the validity
            // timestamp
			LogUtil.debug(TAG, "mValidityTimestamp:" + validityTimestamp);
            if (ts <= this.validityTimestamp) {
				LogUtil.debug(TAG, "allowAccess:true");
                // still valid, so grant access
                return true;
            }
		} else if (lastResponse == PolicyResponse.SERVER_ERROR
				&& ts < this.lastResponseTime + LicenseStore.GRACE_PERIOD_MILLIS) {
			LogUtil.debug(TAG, "allowAccess:false server error");
			return false;

        }
		LogUtil.debug(TAG, "allowAccess:false default");

        return false;
    }
}
