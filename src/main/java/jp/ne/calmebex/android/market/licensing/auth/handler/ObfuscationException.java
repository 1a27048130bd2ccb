/*
 * A checked exception that carries only a message, with no cause attached.
 */
package jp.ne.calmebex.android.market.licensing.auth.handler;

/**
 * 難読化された値を元に戻せない場合に送出される
 */
public class ObfuscationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ObfuscationException(String message) {
		super(message);
	}
}
