/*
 * Base class whose open and close do nothing until a subclass overrides them.
 */
package com.dordero.android.idrivesync.util;

public abstract class DBAdapter {
  public void open() {}

  public void close() {}
}
