/*
 * Stand-in for the store's licence library client (not served by any registry). It binds only
 * when the store app is installed and always refuses the licence (result -7, access refused); it
 * reaches no server.
 */
package com.kddi.market.alml.lib;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

public class ALMLClient {

	/** The store app that serves the licence check. */
	public static final String MARKET_PACKAGE = "com.kddi.market";

	/** The answer to every licence request: access refused. */
	public static final int RESULT_REFUSED = -7;

	public interface IALMLClientCallback {
		void onAuthorizeLicenseResult(int responseCode, String purchaseInfo, String sign, Map extras);
	}

	/**
	 * @return 0 when bound, -1 when the store app is not installed
	 */
	public int bind(Context context) {
		try {
			context.getPackageManager().getPackageInfo(MARKET_PACKAGE, 0);
			return 0;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	public void authorizeLicense(String packageName, IALMLClientCallback callback, String salt) {
		callback.onAuthorizeLicenseResult(RESULT_REFUSED, null, null, new HashMap<String, String>());
	}

	public void unbind() {
	}
}
