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
		AlertDialog val = super.create();

		return new AutoDismissAlertDialog(this, context, val);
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
