/*
 * Static logging gate: each method forwards to android.util.Log only while the shared debug flag
 * is on. setDebug switches that flag for every caller, including the ISAdManagerLog subclass.
 */
package jp.ne.telrabex.tracking;

import android.util.Log;

/**
 * トラッキングログ出力（デバッグ時のみ出力）
 */
public class ISTrackingLog {

	// デバッグモード
	private static boolean debug = false;

	public static void setDebug(boolean isDebug) {
		debug = isDebug;
	}

	public static void d(String tag, String msg) {
		if (debug) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (debug) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (debug) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
