/*
 * Unchecked exception for when the user cancels OAuth login or authorization. Its constructors
 * only pass message and cause to ServerCallException, so handlers that catch the parent also
 * receive it.
 */
package jp.melvoza.amebasp.common.exception;

/**
 * ユーザー自身がOAuth LoginやOAuth Authorizationをキャンセルしたときに発生します。
 */
public class AuthorizedCancelByUserException extends ServerCallException {

	private static final long serialVersionUID = 1L;

	public AuthorizedCancelByUserException() {
		super();
	}

	public AuthorizedCancelByUserException(String message) {
		super(message);
	}

	public AuthorizedCancelByUserException(String message, Throwable cause) {
		super(message, cause);
	}

	public AuthorizedCancelByUserException(Throwable cause) {
		super(cause);
	}

}
