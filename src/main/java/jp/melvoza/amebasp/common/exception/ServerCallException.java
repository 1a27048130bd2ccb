/*
 * Root unchecked exception for server-call failures. Because it extends RuntimeException, callers
 * need not declare it, and the other exceptions here narrow it to the cancellation, bad-status and
 * offline cases.
 */
package jp.melvoza.amebasp.common.exception;

/**
 * サーバー通信中に何らかの例外が発生した場合に発生します。
 */
public class ServerCallException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ServerCallException() {
		super();
	}

	public ServerCallException(String message) {
		super(message);
	}

	public ServerCallException(String message, Throwable cause) {
		super(message, cause);
	}

	public ServerCallException(Throwable cause) {
		super(cause);
	}
}
