/*
 * Result holder an adapter fills and hands to OnAuthenticationListener: the context and preference
 * come from the constructor, while the response code and the error title and message are set
 * afterwards through setters. Nothing is validated, so any field may still be unset when a
 * listener reads it.
 */
package jp.ne.calmebex.android.market.licensing.auth;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * 認証ライブラリから返却される認証に関するレスポンス情報
 *
 */
public class AuthenticationResponse {

	public static enum RESPONSE_CODE {
		LICENSED,
		NOT_LICENSED,
		ERROR_NOT_MARKET_MANAGED,
		ERROR_SERVER_CONNECTION,
		ERROR_BIND_MARKET,
		SHOULD_FINISH,
		UNDEFINED,
	};


	Context context = null;
	AdapterPreference adapterPreference = null;
	/**
	 * Null until setResponseCode is called, so a listener cannot assume a code is present.
	 */
	RESPONSE_CODE responseCode = null;
	/**
	 * Free-text error title and message; both stay null unless their setters are called.
	 */
	String unDefinedErrorTitle;
	String unDefinedErrorMessage;

	public AuthenticationResponse(ContextWrapper context,AdapterPreference adapterPreferences){
		this.context = context;
		this.adapterPreference = adapterPreferences;
	}

	public AdapterPreference getAdapterPreference() {
		return adapterPreference;
	}

	public Context getContext() {
		return context;
	}

	public RESPONSE_CODE getResponseCode() {
		return responseCode;
	}

	public String getUnDefinedErrorMessage() {
		return unDefinedErrorMessage;
	}

	public String getUnDefinedErrorTitle() {
		return unDefinedErrorTitle;
	}

	public void setResponseCode(RESPONSE_CODE responseCode) {
		this.responseCode = responseCode;
	}

	public void setUnDefinedErrorMessage(String unDefinedErrorMessage) {
		this.unDefinedErrorMessage = unDefinedErrorMessage;
	}

	public void setUnDefinedErrorTitle(String unDefinedErrorTitle) {
		this.unDefinedErrorTitle = unDefinedErrorTitle;
	};
}
