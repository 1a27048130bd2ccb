/*
 * Finishes the MelvozaCheckLicenseActivity when its progress dialog is cancelled; the dialog is
 * not cancellable, so only an explicit cancel() fires it.
 */
package jp.ne.calmebex.android.market.licensing;

import android.content.DialogInterface;

class MelvozaFinishOnCancelListener implements DialogInterface.OnCancelListener {
	final MelvozaCheckLicenseActivity activity;

	MelvozaFinishOnCancelListener(MelvozaCheckLicenseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
