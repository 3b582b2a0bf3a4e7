/*
 * Pairs a journal action code with a record id; isDelete is true only for the exact action "D",
 * and the no-arg constructor leaves both fields null.
 */
package com.talrotix.data;

import java.io.Serializable;

final class JournalEntry implements Serializable {

  public JournalEntry() {
  }

  public JournalEntry(String action, String id) {
    this.action = action;
    this.id = id;
  }

  public final String getAction() {
    return action;
  }

  public final String getId() {
    return id;
  }

  public final boolean isDelete() {
    if(action.equals("D")) {
      return true;
    } else {
      return false;
    }
  }

  private String action;
  private String id;
}
