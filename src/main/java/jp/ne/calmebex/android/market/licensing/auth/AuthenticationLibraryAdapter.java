/*
 * Contract each licensing backend implements: auth delivers its result through the listener, and
 * onDestory marks when the adapter may drop its context reference.
 */
package jp.ne.calmebex.android.market.licensing.auth;

public interface AuthenticationLibraryAdapter {
	/**
	 * アプリの認証処理を行う
	 * @param authenticationRequest
	 * @param onAuthenticationListener
	 */
	public void auth(AuthenticationRequest authenticationRequest,OnAuthenticationListener onAuthenticationListener);

	/**
	 * アダプタが生存している期間は、コンテキストが破棄されないようにこのメソッドが呼ばれるまでコンテキスト参照は破棄しないこと。
	 * このメソッド呼び出しでコンテキスト参照を破棄するのが良い。
	 */
	public void onDestory();
}
