/*
 * Checked exception for a certificate or response that cannot be read, with or without a cause;
 * CertificateVerifier throws it from parsing and from both later steps.
 */
package jp.ne.calmebex.andronavi.lib.auth;

/**
 * 証明書または応答データを検証できない場合に送出される
 */
public class InvalidCertificateException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidCertificateException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidCertificateException(String message) {
		super(message);
	}
}
