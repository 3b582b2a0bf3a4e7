/*
 * Checked data-layer exception; a wrapped cause survives only as its toString message.
 */
package com.talrotix.data;

public final class DataException extends Exception {
  public DataException(String s) {
    super(s);
  }

  public DataException(Throwable cause) {
    super(cause.toString());
  }
}
