package com.talrotix.dialogs;

import com.talrotix.helpers.NamedValue;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Simple wrapper around an ArrayList that provides an AbstractTableModel interface
 */
class ActorTableModel extends javax.swing.table.AbstractTableModel
{
   /** Set of the data rows */
   private List rows = null;

   private boolean ascending = false;


    /** Creates a new instance of ActorTableModel */
    public ActorTableModel(ArrayList data)
    {
      // The caller's list is kept by reference, not copied, until the first sort replaces it.
      rows = data;
      fireTableDataChanged();
    }

   /**
    * Returns the number of columns, which is hard-coded to 3
    *
    * @return    Hard-coded to 3
    */
   public int getColumnCount()
   {
      return 3;
   }

   /**
    * Gives back the number of elements in the ArrayList holding the data
    *
    * @return    ArrayList size
    */
   public int getRowCount()
   {

      // A null data list shows as an empty table.
      return rows == null ? 0 : rows.size();
   }

   /**
    * Provides the column names, which are hard-coded to "Actor", "Distinct Roles"
    * and "In Collection".
    *
    * @param    colIndex         Index of the column to return the name for
    *
    * @return    Column name
    */
   public String getColumnName(int colIndex)
   {
      if (colIndex == 0)
         return "Actor";
      else if (colIndex == 1)
         return "Distinct Roles";
      else
         return "In Collection";
   }

   /**
    * Returns false, meaning all cells are read-only
    *
    * @param    rowIndex         (unused)
    * @param    colIndex         (unused)
    *
    * @return    boolean false, meaning not editable
    */
   public boolean isCellEditable(int rowIndex, int colIndex)
   {
      return false;
   }

   /**
    * The manner in which the data should be displayed.
    *
    * @param columnIndex Index of the column to query the class of
    *
    * @return Assumes all strings
    */
   public Class getColumnClass(int columnIndex)
   {
      return java.lang.String.class;
   }

   /**
    * Attempts to update the backing store with the value fetched from the selected cell.  NOTE: Not implemented, read only
    *
    * @param    value            Desired value
    * @param    rowIndex         Row of the cell to update
    * @param    colIndex         Column of the cell to update
    */
   public void setValueAt(Object value, int rowIndex, int colIndex)
   {
      // Unused
   }

   /**
    * Provides the contents of the requested cell
    *
    * @param    rowIndex         Index of the row
    * @param    colIndex         Index of the column
    *
    * @return    Value found at [rowIndex, colIndex]
    */
   public Object getValueAt(int rowIndex, int colIndex)
   {
      String retval = null;
      // Rows must be NamedValue instances. Column 1 shows weight and column 2 shows position.
      NamedValue pair = (NamedValue) rows.get(rowIndex);
      if (colIndex == 0)
         retval = pair.label;
      else if (colIndex == 1)
         retval = Integer.toString (pair.weight);
      else
         retval = Integer.toString (pair.position);

      return retval;
   }

   /**
    * Only column 0 honours the ascending flag; columns 1 and 2 always sort highest first. Any
    * other column leaves the order unchanged and fires no event.
    */
   public void sortByColumn (final int column, final boolean ascending)
   {
      // Sorting works on an array copy, so the caller's list keeps its original order. rows then
      // becomes a fixed-size list backed by this array.
      if (rows == null) return;
      NamedValue[] sortable = (NamedValue[]) rows.toArray (new NamedValue[rows.size()]);
      if (column == 0)
      {
         java.util.Arrays.sort (sortable, new Comparator ()
            {
               public int compare(Object o1, Object o2)
               {
                  NamedValue p1 = (NamedValue) o1;
                  NamedValue p2 = (NamedValue) o2;
                  if (!ascending)
                     return p2.label.compareTo(p1.label);
                  else
                     return p1.label.compareTo(p2.label);
               }
            });
         rows = java.util.Arrays.asList (sortable);
         fireTableDataChanged();
      }
      else if (column == 1)
      {  // Sort by distinct roles, highest first
         java.util.Arrays.sort (sortable, new Comparator ()
            {
               public int compare(Object o1, Object o2)
               {
                  NamedValue p1 = (NamedValue) o1;
                  NamedValue p2 = (NamedValue) o2;
                  // Sorts descending by weight. For weights 5 and 2 this returns 2 - 5 = -3, so 5
                  // sorts first.
                  return p2.weight-p1.weight;
               }
            });
         rows = java.util.Arrays.asList (sortable);
         fireTableDataChanged();
      }
      else if (column == 2)
      {  // Sort by count in collection, highest first
         java.util.Arrays.sort (sortable, new Comparator ()
            {
               public int compare(Object o1, Object o2)
               {
                  NamedValue p1 = (NamedValue) o1;
                  NamedValue p2 = (NamedValue) o2;
                  return p2.position-p1.position;
               }
            });
         rows = java.util.Arrays.asList (sortable);
         fireTableDataChanged();
      }
   }
}
