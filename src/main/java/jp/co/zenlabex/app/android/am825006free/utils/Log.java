package jp.co.zenlabex.app.android.am825006free.utils;

/**
 * アプリ内ログ出力クラス（android.util.Log へ委譲）
 */
public class Log {

	/**
	 * デバッグログ出力
	 *
	 * @param tag タグ
	 * @param msg メッセージ
	 */
	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}

	/**
	 * エラーログ出力
	 *
	 * @param tag タグ
	 * @param msg メッセージ
	 * @param tr 例外
	 */
	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, String.valueOf(msg), tr);
	}
}
