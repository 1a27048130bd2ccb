/*
 * Negative-button handler for the install prompt. It does nothing itself: the alert dialog closes
 * after the click, and AnaviAppActivator.onDismiss then reports RESULT_NG.
 */
package jp.ne.calmebex.andronavi.lib;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

	private AnaviAppActivator activator;

	CancelClickListener(AnaviAppActivator activator) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}

}
