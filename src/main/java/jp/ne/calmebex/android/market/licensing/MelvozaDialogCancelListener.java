/*
 * Finishes the activity of the owning MelvozaResponseRunnable when its undefined-error alert is
 * cancelled instead of closed with the button.
 */
package jp.ne.calmebex.android.market.licensing;

import android.content.DialogInterface;

class MelvozaDialogCancelListener implements DialogInterface.OnCancelListener {
	final MelvozaResponseRunnable owner;

	MelvozaDialogCancelListener(MelvozaResponseRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		owner.activity.finish();
	}
}
