/*
 * Handles an authentication response for MelvozaCheckLicenseActivity on its handler thread in the
 * same way as LicenseResponseRunnable. It dismisses the progress dialog, launches the startup
 * activity on LICENSED, passes each of the four error codes to LicenseErrorHandler, finishes on
 * SHOULD_FINISH and shows a closable alert on UNDEFINED.
 */
package jp.ne.calmebex.android.market.licensing;

import jp.ne.calmebex.android.market.licensing.auth.AuthenticationResponse;
import jp.ne.calmebex.android.market.licensing.auth.error.LicenseErrorHandler;
import jp.ne.calmebex.android.market.licensing.auth.messages.MessageSourceFactory;
import jp.ne.calmebex.android.market.licensing.util.CalmebexAlertDialogBuilder;

/**
 * 認証応答を受けてUIスレッドで実行する処理。
 */
class MelvozaResponseRunnable implements Runnable {

	/**
	 * Package-private so MelvozaFinishOnClickListener and MelvozaDialogCancelListener can finish
	 * the activity.
	 */
	final MelvozaCheckLicenseActivity activity;
	final AuthenticationResponse response;

	MelvozaResponseRunnable(MelvozaCheckLicenseActivity activity, AuthenticationResponse response) {
		this.activity = activity;
		this.response = response;
	}

	@Override
	public void run() {
		activity.dismissProgressDialog();

		switch (response.getResponseCode()) {
		case LICENSED:
			activity.launchStartupActivity();
			break;
		case NOT_LICENSED:
			LicenseErrorHandler.handleError(activity, activity.adapterPreference, LicenseErrorHandler.ErrorCode.CODE_NOT_LICENSED);
			break;
		case ERROR_SERVER_CONNECTION:
			LicenseErrorHandler.handleError(activity, activity.adapterPreference, LicenseErrorHandler.ErrorCode.CODE_ERROR_SERVER);
			break;
		case ERROR_BIND_MARKET:
			LicenseErrorHandler.handleError(activity, activity.adapterPreference, LicenseErrorHandler.ErrorCode.CODE_ERROR_BIND_MARKET);
			break;
		case ERROR_NOT_MARKET_MANAGED:
			LicenseErrorHandler.handleError(activity, activity.adapterPreference, LicenseErrorHandler.ErrorCode.CODE_ERROR_NOT_MARKET_MANAGED);
			break;
		case SHOULD_FINISH:
			activity.finish();
			break;
		// Title and message come from the response; pressing close or cancelling the alert
		// finishes the activity.
		case UNDEFINED:
			new CalmebexAlertDialogBuilder(activity)
				.setTitle(response.getUnDefinedErrorTitle())
				.setMessage(response.getUnDefinedErrorMessage())
				.setPositiveButton(MessageSourceFactory.getSource(activity.adapterPreference).getCloseLabel(),
						new MelvozaFinishOnClickListener(this))
				.setOnCancelListener(new MelvozaDialogCancelListener(this))
				.show();
			break;
		// Other codes do nothing more and leave the activity open.
		default:
			break;
		}

	}
}
