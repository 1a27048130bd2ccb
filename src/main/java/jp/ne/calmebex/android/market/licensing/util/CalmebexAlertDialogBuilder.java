/*
 * A builder whose create and show return an AutoDismissAlertDialog wrapping the dialog the
 * standard builder would build, so showing the wrapper brings up the configured dialog in its
 * place.
 */
package jp.ne.calmebex.android.market.licensing.util;

import android.app.AlertDialog;
import android.content.Context;

public class CalmebexAlertDialogBuilder extends AlertDialog.Builder {

	private Context context = null;

	public CalmebexAlertDialogBuilder(Context context) {
		super(context);
		this.context = context;
	}

	private AlertDialog createAlertDialog() {
		// super.create() builds the configured dialog; calling create() here would recurse into
		// this override.
		return new AutoDismissAlertDialog(this, context, super.create());
	}

	@Override
	public AlertDialog create() {
		return createAlertDialog();
	}

	@Override
	public AlertDialog show() {

		final AlertDialog ad = createAlertDialog();
		ad.show();

		return ad;
	}
}
