/*
 * Finishes the activity of the owning MelvozaResponseRunnable when the close button of its
 * undefined-error alert is pressed.
 */
package jp.ne.calmebex.android.market.licensing;

import android.content.DialogInterface;

class MelvozaFinishOnClickListener implements DialogInterface.OnClickListener {
	final MelvozaResponseRunnable owner;

	MelvozaFinishOnClickListener(MelvozaResponseRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.activity.finish();
	}
}
