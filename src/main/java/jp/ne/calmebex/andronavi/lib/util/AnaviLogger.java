/*
 * Logs debug messages under a tag fixed at construction; a null message is logged as the text
 * null.
 */
package jp.ne.calmebex.andronavi.lib.util;

import android.util.Log;

/**
 * andronaviライブラリのログ出力
 */
public class AnaviLogger {

	private final String tag;

	public AnaviLogger(String tag) {
		this.tag = tag;
	}

	public void d(String message) {
		Log.d(tag, String.valueOf(message));
	}
}
