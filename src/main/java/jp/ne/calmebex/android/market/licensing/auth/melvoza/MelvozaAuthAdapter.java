/*
 * Connects the licensing auth adapter interface to the Melvoza license client: auth wraps the
 * request's context in an OAuth manager and starts a license check. The result is not sent to the
 * listener argument but to the context itself, which must therefore be both an Activity and a
 * MelvozaOAuthRequestListener.
 */
package jp.ne.calmebex.android.market.licensing.auth.melvoza;

import android.app.Activity;

import jp.melvoza.amebasp.common.android.oauth.MelvozaOAuthManagerAndroidImpl;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestListener;
import jp.melvoza.amebasp.license.MelvozaSPLicenseClient;
import jp.ne.calmebex.android.market.licensing.auth.AuthenticationLibraryAdapter;
import jp.ne.calmebex.android.market.licensing.auth.AuthenticationRequest;
import jp.ne.calmebex.android.market.licensing.auth.OnAuthenticationListener;

public class MelvozaAuthAdapter implements AuthenticationLibraryAdapter {

	@Override
	public void auth(AuthenticationRequest req, final OnAuthenticationListener listener) {
		
		// The cast throws ClassCastException unless the request's context is an Activity.
		MelvozaOAuthManagerAndroidImpl impl = new MelvozaOAuthManagerAndroidImpl((Activity) req.getContext());
		MelvozaSPLicenseClient client = new MelvozaSPLicenseClient(impl, req.getContext().getApplicationContext());
		client.licenseCheck((MelvozaOAuthRequestListener) req.getContext());
	}

	@Override
	public void onDestory() {
	}

}
