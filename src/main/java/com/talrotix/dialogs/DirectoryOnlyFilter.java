package com.talrotix.dialogs;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * JFileChooser file filter to limit choices to directories only.
 */
class DirectoryOnlyFilter extends FileFilter
{
  public boolean accept(File testFile)
  {
    // Plain files are never offered.
    return testFile.isDirectory();
  }
  
  /**
   * Text the chooser shows for this filter.
   */
  public String getDescription()
  {
    return("Just Directories");
  }
}
