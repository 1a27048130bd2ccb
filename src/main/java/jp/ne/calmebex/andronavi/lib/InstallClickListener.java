/*
 * Positive-button handler for the install prompt. It opens the download page through the
 * activator, and the dialog then closes, which also ends the activator with RESULT_NG.
 */
package jp.ne.calmebex.andronavi.lib;

import android.content.DialogInterface;

final class InstallClickListener implements DialogInterface.OnClickListener {

	private AnaviAppActivator activator;

	InstallClickListener(AnaviAppActivator activator) {
		this.activator = activator;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activator.openDownloadPage();
	}

}
