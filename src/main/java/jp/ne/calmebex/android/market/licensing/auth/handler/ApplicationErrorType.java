/*
 * Reasons, other than a licensed or unlicensed answer, that LicenseChecker reports through
 * AdapterCallback.handleError.
 */
package jp.ne.calmebex.android.market.licensing.auth.handler;

/**
 * ライセンスチェックでのアプリケーション側のエラー種別
 */
public enum ApplicationErrorType {
	INVALID_PACKAGE_NAME,
	NON_MATCHING_UID,
	NOT_MARKET_MANAGED,
	COULD_NOT_BIND_SERVICE,
	MISSING_PERMISSION,
}
