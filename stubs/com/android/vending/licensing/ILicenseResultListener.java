/*
 * Stand-in for the store's licensing result callback interface (see ILicensingService).
 */
package com.android.vending.licensing;

import android.os.RemoteException;

public interface ILicenseResultListener {

	void verifyLicense(int responseCode, String signedData, String signature) throws RemoteException;
}
