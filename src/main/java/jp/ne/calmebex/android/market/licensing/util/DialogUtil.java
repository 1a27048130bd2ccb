/*
 * Schedules a dialog to be cancelled after the given delay in milliseconds.
 */
package jp.ne.calmebex.android.market.licensing.util;

import android.app.Dialog;
import android.os.Handler;

public class DialogUtil {

	public static void dismissDelayed(Dialog dialog, long delay) {
		// new Handler() binds to the calling thread's Looper, so the caller must be on a Looper
		// thread such as the UI thread.
		final Handler handler = new Handler();
		final Runnable r = new DismissDialogTask(dialog);
		handler.postDelayed(r, delay);
	}
}
