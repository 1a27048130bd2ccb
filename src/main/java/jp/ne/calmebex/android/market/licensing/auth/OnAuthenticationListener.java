/*
 * Callback that receives the AuthenticationResponse an adapter produces from auth.
 */
package jp.ne.calmebex.android.market.licensing.auth;

public interface OnAuthenticationListener {
	public void onAuthenticationResponse(AuthenticationResponse authenticationResponse);
}
