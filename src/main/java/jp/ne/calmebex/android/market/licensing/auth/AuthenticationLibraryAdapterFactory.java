/*
 * Maps the type string that AdapterPreference.Builder.build accepts to a new adapter for one of
 * three backends, using exact, case-sensitive matching.
 */
package jp.ne.calmebex.android.market.licensing.auth;

import jp.ne.calmebex.android.market.licensing.auth.handler.DefaultAuthenticationAdapter;
import jp.ne.calmebex.android.market.licensing.auth.verify.LicenseAdapter;
import jp.ne.calmebex.android.market.licensing.auth.melvoza.MelvozaAuthAdapter;

/**
 * 認証ライブラリ毎のアダプタを生成する
 *
 */
public class AuthenticationLibraryAdapterFactory {

	public static final String LVL = "LVL";
	public static final String ALML = "aLML";
	public static final String MELVOZA = "Melvoza";

	/**
	 * 認証ライブラリを識別するための情報を指定する
	 * @param type
	 * @return
	 */
	public static AuthenticationLibraryAdapter create(String type) {
		if (LVL.equals(type)) {
			return new DefaultAuthenticationAdapter();
		} else if (ALML.equals(type)) {
			return new LicenseAdapter();
		} else if (MELVOZA.equals(type)) {
			return new MelvozaAuthAdapter();
		}
		// Any other type, including null, yields null; a type from a successfully built
		// AdapterPreference always matches one branch above.
		return null;
	}
}
