/*
 * A checked exception wrapping only a cause, whose toString() becomes the message when non-null.
 */
package jp.melvoza.amebasp.common.android.exception;

/**
 * MelvozaSPのホームアプリケーションがインストールされていない場合に発生します。
 */
public class MelvozaSPHomeNotInstallException extends Exception {

	private static final long serialVersionUID = 1L;

	public MelvozaSPHomeNotInstallException(Throwable cause) {
		super(cause);
	}
}
