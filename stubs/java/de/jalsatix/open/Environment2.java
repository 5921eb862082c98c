/*
 * Stand-in for de.jalsatix.open.Environment2 (served by no registry): finds the secondary
 * external storage, such as an SD card, among the storage volumes Android reports.
 */
package de.jalsatix.open;

import android.os.Environment;

import java.io.File;

public class Environment2 {

	/**
	 * The first mounted volume in Android's storage directory (/storage). The primary storage is
	 * not one of them: it lives below /storage/emulated, which is no volume itself.
	 */
	public static File getSecondaryExternalStorageDirectory() throws NoSecondaryStorageException {
		File[] volumes = Environment.getStorageDirectory().listFiles();
		if (volumes != null) {
			for (File volume : volumes) {
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(volume))) {
					return volume;
				}
			}
		}
		throw new NoSecondaryStorageException();
	}
}
