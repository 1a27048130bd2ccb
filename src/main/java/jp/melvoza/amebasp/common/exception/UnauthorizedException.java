/*
 * A ServerCallException subtype that can be built either from a message or from a cause; it adds
 * no fields or behavior of its own.
 */
package jp.melvoza.amebasp.common.exception;

/**
 * サーバーからのレスポンスコードが401(認証エラー)の場合に発生します。
 */
public class UnauthorizedException extends ServerCallException {

	private static final long serialVersionUID = 1L;

	public UnauthorizedException(String message) {
		super(message);
	}

	public UnauthorizedException(Throwable cause) {
		super(cause);
	}
}
