/*
 * Unchecked ServerCallException that carries the HTTP response code of a failed call. Every
 * constructor sets the code exactly once, and callers read it back through getResponseCode.
 */
package jp.melvoza.amebasp.common.exception;

/**
 * 通信時のレスポンスコードが異常だったときに発生します。
 */
public class BadResponseCodeException extends ServerCallException {

	private static final long serialVersionUID = 1L;

	/**
	 * Final and assigned in each constructor, so it cannot change after creation; subclasses can
	 * read it directly because it is protected.
	 */
	protected final int responseCode;

	public BadResponseCodeException(int responseCode) {
		super();
		this.responseCode = responseCode;
	}

	public BadResponseCodeException(String message, int responseCode) {
		super(message);
		this.responseCode = responseCode;
	}

	public BadResponseCodeException(String message, Throwable cause, int responseCode) {
		super(message, cause);
		this.responseCode = responseCode;
	}

	public BadResponseCodeException(Throwable cause, int responseCode) {
		super(cause);
		this.responseCode = responseCode;
	}

	public int getResponseCode() {
		return responseCode;
	}

}
