/*
 * Checked exception that carries only a message; callers must catch or declare it.
 */
package jp.ne.calmebex.andronavi.lib.util;

/**
 * Wi-Fiが利用できない場合に送出される
 */
public class NetworkUnavailableException extends Exception {

	private static final long serialVersionUID = 1L;

	public NetworkUnavailableException(String message) {
		super(message);
	}
}
