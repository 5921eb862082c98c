package com.dordero.android.idrivesync.util;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * CameraUploadService's binder interface, in the shape of an AIDL interface. The service returns
 * a Stub from onBind; clients in the same process get it back with Stub.asInterface.
 */
public interface CameraUploadInterface extends IInterface {

	String getCurrentStatus() throws RemoteException;

	String getUploadFileName() throws RemoteException;

	String getUploadFileID() throws RemoteException;

	String getUploadFileMimeType() throws RemoteException;

	int getUploadProgress() throws RemoteException;

	String getFileIDForPath(String path) throws RemoteException;

	public static abstract class Stub extends Binder implements CameraUploadInterface {

		private static final String DESCRIPTOR = "com.dordero.android.idrivesync.util.CameraUploadInterface";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** Returns the interface behind a binder that CameraUploadService handed out in this process. */
		public static CameraUploadInterface asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			return (CameraUploadInterface) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
