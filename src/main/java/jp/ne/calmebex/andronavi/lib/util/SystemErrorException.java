/*
 * Checked exception holding just a message; callers must catch or declare it.
 */
package jp.ne.calmebex.andronavi.lib.util;

/**
 * 端末情報を取得できない場合に送出される
 */
public class SystemErrorException extends Exception {

	private static final long serialVersionUID = 1L;

	public SystemErrorException(String message) {
		super(message);
	}
}
