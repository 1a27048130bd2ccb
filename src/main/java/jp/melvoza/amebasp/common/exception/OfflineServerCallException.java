/*
 * Unchecked ServerCallException for a call attempted while no connection was available. Its
 * constructors only forward message and cause to the parent and add no state of their own.
 */
package jp.melvoza.amebasp.common.exception;

/**
 * 通信しようとしましたが、通信可能な環境ではなかったときに発生します。
 */
public class OfflineServerCallException extends ServerCallException {

	private static final long serialVersionUID = 1L;

	public OfflineServerCallException() {
		super();
	}

	public OfflineServerCallException(String message) {
		super(message);
	}

	public OfflineServerCallException(String message, Throwable cause) {
		super(message, cause);
	}

	public OfflineServerCallException(Throwable cause) {
		super(cause);
	}

}
