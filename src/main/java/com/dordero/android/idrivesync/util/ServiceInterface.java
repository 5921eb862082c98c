package com.dordero.android.idrivesync.util;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * FavService's binder interface (offline-view downloads), in the shape of an AIDL interface.
 * FavService returns a Stub from onBind; clients in the same process get it back with
 * Stub.asInterface.
 */
public interface ServiceInterface extends IInterface {

	void add(String parentPath, String fileName) throws RemoteException;

	void remove(String fullPath) throws RemoteException;

	String getDownloadStatus(String fullPath) throws RemoteException;

	String getProgress(String fullPath) throws RemoteException;

	String getFileBeingDownloaded() throws RemoteException;

	void pauseDownloadForRename(String oldPath, String newPath) throws RemoteException;

	void pauseDownloadForDelete(String folderPath) throws RemoteException;

	public static abstract class Stub extends Binder implements ServiceInterface {

		private static final String DESCRIPTOR = "com.dordero.android.idrivesync.util.ServiceInterface";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** Returns the interface behind a binder that FavService handed out in this process. */
		public static ServiceInterface asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			return (ServiceInterface) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
