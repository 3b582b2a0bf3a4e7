package com.talrotix.dialogs;

/**
 * Holder of four strings, displayed by its description.
 */
class ReportEntry
{
  /**
   * Stores all four values as given.
   */
  public ReportEntry(String description, String name, String location, String order)
  {
    this.description = description;
    this.name = name;
    this.location = location;
    this.order = order;
  }

  public String toString()
  {
    // Lists and combos show only the description.
    return(description);
  }

  public String description;
  public String name;
  public String location;
  public String order;
}
