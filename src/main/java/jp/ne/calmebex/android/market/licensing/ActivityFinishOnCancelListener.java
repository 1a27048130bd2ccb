/*
 * Finishes the CheckLicenseActivity it holds when the dialog it is attached to is cancelled;
 * CheckLicenseActivity attaches it to its progress dialog.
 */
package jp.ne.calmebex.android.market.licensing;

import android.content.DialogInterface;

class ActivityFinishOnCancelListener implements DialogInterface.OnCancelListener {
	final CheckLicenseActivity activity;

	ActivityFinishOnCancelListener(CheckLicenseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
