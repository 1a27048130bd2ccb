package jp.ne.calmebex.android.market.licensing.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * フォーカス変化時に元のダイアログを表示し、自身は閉じるダイアログ.
 */
class AutoDismissAlertDialog extends AlertDialog {
	final CalmebexAlertDialogBuilder builder;
	final AlertDialog dialog;
	AutoDismissAlertDialog(CalmebexAlertDialogBuilder builder, Context context, AlertDialog dialog) {
		super(context);
		this.builder = builder;
		this.dialog = dialog;
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The real dialog is shown before this one is dismissed, so a dialog stays on screen
		// throughout the swap.
		dialog.show();
		dismiss();
	}
}
