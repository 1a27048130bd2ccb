/*
 * Reports a failed OAuth license request through LicenseErrorHandler as a server error, using the
 * activity's adapter settings; MelvozaCheckLicenseActivity runs it at once or holds it until
 * resume.
 */
package jp.ne.calmebex.android.market.licensing;

import jp.ne.calmebex.android.market.licensing.auth.error.LicenseErrorHandler;

/**
 * {@link MelvozaCheckLicenseActivity} のライセンス要求処理に失敗した場合に呼び出される。
 */
class MelvozaFailureRunnable implements Runnable {

	final MelvozaCheckLicenseActivity activity;

	MelvozaFailureRunnable(MelvozaCheckLicenseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		LicenseErrorHandler.handleError(activity, activity.adapterPreference,
				LicenseErrorHandler.ErrorCode.CODE_ERROR_SERVER);
	}
}
