/*
 * Stand-in for the store's licensing service interface (the store app, which can't be had here,
 * serves it). In-process only: the binder hands out its local interface, nothing is marshalled.
 */
package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILicensingService extends IInterface {

	void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException;

	abstract class Stub extends Binder implements ILicensingService {

		private static final String DESCRIPTOR = "com.android.vending.licensing.ILicensingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ILicensingService asInterface(IBinder binder) {
			return binder == null ? null : (ILicensingService) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
