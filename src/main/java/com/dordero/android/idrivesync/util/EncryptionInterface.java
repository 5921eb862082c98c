package com.dordero.android.idrivesync.util;

/**
 * Callback for the encryption option the user selected.
 */
public interface EncryptionInterface
{

	/**
	 * The interface fixes no set of allowed values for encryptionType.
	 */
	void encryptionOptionSelected(String encryptionType);
}
