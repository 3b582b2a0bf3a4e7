package com.talrotix.dialogs;

import java.io.File;

/**
 * File name extensions, as ImageFileFilter compares them.
 */
final class FileExtensions
{
  private FileExtensions()
  {
  }

  /**
   * The lowercase text after the last dot of the file's name, or null when the name has no dot
   * or ends with one.
   */
  static String getExtension(File f)
  {
    String name = f.getName();
    int dot = name.lastIndexOf('.');
    if (dot > 0 && dot < name.length() - 1)
    {
      return name.substring(dot + 1).toLowerCase();
    }
    return null;
  }
}
