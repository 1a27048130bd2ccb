/*
 * Finishes the activity of the owning LicenseResponseRunnable when its undefined-error alert is
 * cancelled instead of closed with the button.
 */
package jp.ne.calmebex.android.market.licensing;

import android.content.DialogInterface;

class ResponseDialogCancelListener implements DialogInterface.OnCancelListener {
	final LicenseResponseRunnable owner;

	ResponseDialogCancelListener(LicenseResponseRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		owner.activity.finish();
	}
}
