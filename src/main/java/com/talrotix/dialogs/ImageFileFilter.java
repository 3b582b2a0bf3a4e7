/*
 * Lets a file chooser show directories, so the user can move through folders, and files whose
 * extension from FileExtensions.getExtension is tiff, tif, gif, jpeg, jpg or png. Any other file
 * is rejected, including one with a null extension.
 */
package com.talrotix.dialogs;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ImageFileFilter extends FileFilter {

  public boolean accept(File f) {
    if (f.isDirectory()) {
      return true;
    }

    String extension = FileExtensions.getExtension(f);
    if (extension != null) {
      if (extension.equals("tiff") ||
          extension.equals("tif") ||
          extension.equals("gif") ||
          extension.equals("jpeg") ||
          extension.equals("jpg") ||
          extension.equals("png")) {
        return true;
      }
      else {
        return false;
      }
    }
    return false;
  }

  /**
   * This text labels the filter in the file chooser.
   */
  public String getDescription() {
    return "Just Images";
  }
}
