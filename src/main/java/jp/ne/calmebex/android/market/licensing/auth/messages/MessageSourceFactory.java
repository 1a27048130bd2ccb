/*
 * Chooses a MessageSource once and caches it in a static field: the preference's auth type selects
 * a market-specific source, otherwise the default locale selects Japanese or English text.
 */
package jp.ne.calmebex.android.market.licensing.auth.messages;

import java.util.Locale;

import jp.ne.calmebex.android.market.licensing.auth.AdapterPreference;
import jp.ne.calmebex.android.market.licensing.auth.AuthenticationLibraryAdapterFactory;

/**
 * メッセージソースを取得する。
 *
 */
public class MessageSourceFactory {
	/** メッセージを一度取得したらキャッシュする。 */
	private static MessageSource cachedSource = null;

	/**
	 * メッセージソースを取得する。
	 * 
	 * @param adapterPreference
	 * 		アダプタ設定情報。PackageNameの設定のために使用する。
	 * @return
	 * 		メッセージソース。
	 */
	public static MessageSource getSource(AdapterPreference adapterPreference) {
		// Once set, the cached source is returned for every later call, even if a different
		// preference is passed or the locale has changed.
		if (cachedSource == null) {
			if (adapterPreference != null) {
				if (AuthenticationLibraryAdapterFactory.ALML.equals(adapterPreference.getAuthType())) {
					cachedSource = new AuOneMarketMessageSource();
				} else if (AuthenticationLibraryAdapterFactory.MELVOZA.equals(adapterPreference.getAuthType())) {
					cachedSource = new MelvozaMessageSource();
				}
			}
			// Also reached when the preference is null or its auth type matches neither constant.
			if (cachedSource == null) {
				//言語、ロケールが日本語以外の場合は英語とする。
				Locale locale = Locale.getDefault();
				// Locale.equals needs language and country to match, so ja_JP gets Japanese while
				// plain ja or en_US gets English.
				if (Locale.JAPAN.equals(locale)) {
					cachedSource = new MarketMessageSource();
				} else {
					cachedSource = new EnglishMessageSource();
				}
			}
		}
		return cachedSource;
	}
}
