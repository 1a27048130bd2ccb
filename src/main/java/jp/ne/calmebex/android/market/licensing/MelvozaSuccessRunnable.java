/*
 * Acts on a successful OAuth license request: a true result launches the startup activity, and
 * false reports not-licensed through LicenseErrorHandler.
 */
package jp.ne.calmebex.android.market.licensing;

import jp.ne.calmebex.android.market.licensing.auth.error.LicenseErrorHandler;

/**
 * {@link MelvozaCheckLicenseActivity}のライセンス要求処理に成功した場合に呼び出される。
 */
class MelvozaSuccessRunnable implements Runnable {

	final MelvozaCheckLicenseActivity activity;
	final Object result;

	MelvozaSuccessRunnable(MelvozaCheckLicenseActivity activity, Object result) {
		this.activity = activity;
		this.result = result;
	}

	@Override
	public void run() {

		// The result must be a Boolean: any other type throws ClassCastException, and null throws
		// NullPointerException.
		if (((Boolean) result).booleanValue()) {

			activity.launchStartupActivity();
		} else {
			LicenseErrorHandler.handleError(activity, activity.adapterPreference, LicenseErrorHandler.ErrorCode.CODE_NOT_LICENSED);
		}
	}

}
