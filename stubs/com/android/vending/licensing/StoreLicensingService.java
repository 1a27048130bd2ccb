/*
 * Stand-in for the store app's licensing service, which can't be had here. It always answers
 * NOT_LICENSED (0x1) for the package and nonce it was asked about; a test binds it where the
 * device would have the store.
 */
package com.android.vending.licensing;

import android.os.RemoteException;

public class StoreLicensingService extends ILicensingService.Stub {

	/** The store's answer: the package is not licensed. */
	public static final int NOT_LICENSED = 0x1;

	@Override
	public void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException {
		String signedData = NOT_LICENSED + "|" + nonce + "|" + packageName + "|1|" + "0|" + System.currentTimeMillis();
		listener.verifyLicense(NOT_LICENSED, signedData, "");
	}
}
