package com.talrotix.dialogs;

import java.io.File;

// pairs a display name with a file
class NamedFile {
  String name;
  File file;

  /**
   * Neither argument is checked, and a null name makes toString return null.
   */
  NamedFile(String name, File file) {
    this.name = name;
    this.file = file;
  }

  public String toString() { // shows the display name
    return name;
  }
}
