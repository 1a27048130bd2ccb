/*
 * Bundles the context with the validated AdapterPreference so AuthenticationLibraryAdapter.auth
 * receives both in one argument; the package-visible fields are set only by the constructor.
 */
package jp.ne.calmebex.android.market.licensing.auth;

import android.content.ContextWrapper;

/**
 * 認証ライブラリに渡される認証に関するリクエスト情報
 *
 */
public class AuthenticationRequest {

	ContextWrapper context;
	AdapterPreference adapterPreference;

	public AuthenticationRequest(ContextWrapper context, AdapterPreference adapterPreference) {
		this.context = context;
		this.adapterPreference = adapterPreference;
	}

	public AdapterPreference getAdapterPreference() {
		return adapterPreference;
	}

	public ContextWrapper getContext() {
		return context;
	}
}
