/*
 * Finishes the activity held by the owning LicenseResponseRunnable when the close button of its
 * undefined-error alert is pressed.
 */
package jp.ne.calmebex.android.market.licensing;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
	final LicenseResponseRunnable owner;

	FinishOnClickListener(LicenseResponseRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.activity.finish();
	}
}
