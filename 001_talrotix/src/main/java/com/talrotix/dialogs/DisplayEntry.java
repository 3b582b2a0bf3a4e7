package com.talrotix.dialogs;

/**
 * Holder of four strings, displayed by its label.
 */
class DisplayEntry
{
  /**
   * Stores all four values as given.
   */
  public DisplayEntry(String label, String key, String path, String value)
  {
    this.label = label;
    this.key = key;
    this.path = path;
    this.value = value;
  }

  public String toString()
  {
    // Lists and combos show only the label.
    return(label);
  }

  public String label;
  public String key;
  public String path;
  public String value;
}
