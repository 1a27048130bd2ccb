/*
 * Supplies English dialog titles, labels and messages for the licensing check.
 * MessageSourceFactory falls back to it when no auth-type-specific source applies and the default
 * locale is not exactly Locale.JAPAN. All getters return constant strings except getMarketUrl,
 * which builds a details link from the adapter preference's package name.
 */
package jp.ne.calmebex.android.market.licensing.auth.messages;

import jp.ne.calmebex.android.market.licensing.auth.AdapterPreference;

/**
 * market用のメッセージソース。
 * 
 */
public class EnglishMessageSource implements MessageSource {

	/** マーケットURLのPrefix。 */
	private static final String marketUrlPrefix = "market://details?id=";
	/**
	 * インスタンスを生成する。
	 */
	public EnglishMessageSource() {
	}
	@Override
	public String getLicenseCheckTitle() {
		return "Check license";
	}

	@Override
	public String getMarketUrl(AdapterPreference adapterPreference) {
		// Appends the package name to the details prefix, so package com.example.app becomes the
		// id query value; the preference must be non-null or this throws NullPointerException.
		return marketUrlPrefix + adapterPreference.getPackageName();
	}

	@Override
	public String getCheckingMessage() {
		return "Checking license...";
	}

	@Override
	public String getGoToMarketLabel() {
		return "Go to market";
	}
	
	@Override
	public String getCloseLabel() {
		return "Close";
	}

	@Override
	public String getMarketErrorTitle() {
		return "Error : apps market";
	}

	@Override
	public String getMarketErrorHeader() {
		return "Error : apps market";
	}

	@Override
	public String getServiceEndedMessage() {
		return "The service for this application has been ended for certain reasons. "
			+ "The application will be aborted.";
	}

	@Override
	public String getInquiryErrorTitle() {
		return "Error : connection";
	}

	@Override
	public String getPurchaseInfoFailedMessage() {
		return "Failed to your purchase information. "
			+ "Please check the network state of your device and restart the application.";
	}

	@Override
	public String getLicenseErrorTitle() {
		return "Error : license";
	}

	@Override
	public String getPurchaseUnconfirmedMessage() {
		return "Cannot confirm your purchase. Application will be aborted.";
	}
	
	@Override
	public String getClassNotFoundMessage() {
		return "ErrorClassNotFound";
	}
	
	@Override
	public String getStartupMetaDataMessage() {
		// Shares its text with getClassNotFoundMessage; the English error strings here are short
		// identifiers rather than the full sentences the Japanese sources give.
		return "ErrorClassNotFound";
	}
	@Override
	public String getMarketNotInstalledMessage() {
		return "ErrorBindMarket";
	}
}
