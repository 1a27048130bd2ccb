/*
 * OK-button handler for the system error dialog. It does nothing itself, so the dialog closing
 * reports RESULT_NG through the activator's dismiss listener.
 */
package jp.ne.calmebex.andronavi.lib;

import android.content.DialogInterface;

final class OkClickListener implements DialogInterface.OnClickListener {

	private AnaviAppActivator activator;

	OkClickListener(AnaviAppActivator activator) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}

}
