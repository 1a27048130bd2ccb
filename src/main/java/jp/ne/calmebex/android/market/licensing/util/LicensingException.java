/*
 * A checked exception for licensing failures, with an optional detail message.
 */
package jp.ne.calmebex.android.market.licensing.util;

public class LicensingException extends Exception {

	private static final long serialVersionUID = 1L;

	public LicensingException() {
	}

	public LicensingException(String detailMessage) {
		super(detailMessage);
	}
}
