/*
 * Supplies every user-facing string of the licence check: dialog titles, messages and button
 * labels, plus a market URL built from the adapter preference. LicenseErrorHandler pairs these
 * strings by error code and shows the market button only when the label and the URL are non-null.
 */
package jp.ne.calmebex.android.market.licensing.auth.messages;

import jp.ne.calmebex.android.market.licensing.auth.AdapterPreference;

/**
 * ライセンスチェックで表示するメッセージのソース。
 */
public interface MessageSource {

	String getLicenseCheckTitle();

	String getMarketUrl(AdapterPreference adapterPreference);

	String getCheckingMessage();

	String getGoToMarketLabel();

	String getCloseLabel();

	String getMarketErrorTitle();

	String getMarketErrorHeader();

	String getMarketNotInstalledMessage();

	String getServiceEndedMessage();

	String getInquiryErrorTitle();

	String getPurchaseInfoFailedMessage();

	String getLicenseErrorTitle();

	String getPurchaseUnconfirmedMessage();

	String getClassNotFoundMessage();

	String getStartupMetaDataMessage();
}
