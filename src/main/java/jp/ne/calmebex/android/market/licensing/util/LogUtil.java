/*
 * Thin wrappers over android.util.Log; String.valueOf logs a null message as the text null instead
 * of failing.
 */
package jp.ne.calmebex.android.market.licensing.util;

import android.util.Log;

/**
 * ライセンスライブラリのログ出力
 */
public class LogUtil {

	public static void debug(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}

	public static void warn(String tag, String message) {
		Log.w(tag, String.valueOf(message));
	}
}
