/*
 * A Runnable that cancels its dialog when run, used by DialogUtil for delayed dismissal.
 */
package jp.ne.calmebex.android.market.licensing.util;

import android.app.Dialog;

final class DismissDialogTask implements Runnable {

	final Dialog dialog;

	DismissDialogTask(Dialog dialog) {
		this.dialog = dialog;
	}

	/* (Non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// Skips dialogs that were already closed before the delay ended.
		if(dialog.isShowing()) {
			dialog.cancel();
		}
	}
}
