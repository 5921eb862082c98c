/*
 * Stand-in for de.jalsatix.open.NoSecondaryStorageException (served by no registry): thrown by
 * Environment2 when the device has no secondary external storage.
 */
package de.jalsatix.open;

public class NoSecondaryStorageException extends Exception {
}
