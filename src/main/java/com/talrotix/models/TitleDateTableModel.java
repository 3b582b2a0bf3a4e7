/*
 * A read-only, two-column Swing table model over a list of ListItem rows: column 0 shows each
 * item's toString and column 1 the "releaseDate" string from the Map that the item's getValue
 * returns. setItems replaces the list and sortByColumn replaces it with a reordered copy; both
 * notify the table afterwards. getSelectedItems turns the table's selected row numbers back into
 * items by using them directly as list positions.
 */
package com.talrotix.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import com.talrotix.ListItem;

/**
 * Table model listing titles with their release dates.
 */
public final class TitleDateTableModel extends AbstractTableModel
{
  /**
   * Stays null until setItems is called. getRowCount then reports 0, but getValueAt,
   * getSelectedItems and sortByColumn all dereference it, so they need a list first.
   */
  private List items = null;

  public final void setItems(List items)
  {
    this.items = items;
    fireTableDataChanged();
  }

  public final int getColumnCount()
  {
    return 2;
  }

  public final int getRowCount()
  {
    return items == null ? 0 : items.size();
  }

  public final String getColumnName(final int iColumn)
  {
    switch (iColumn)
    {
      case 0:
        return "Title";
      case 1:
        return "Release Date";
      default:
        return "";
    }
  }

  public final boolean isCellEditable(int row, int col)
  {
    return false;
  }

  /**
   * Every column reports String. The Class object is looked up once and then cached in the static
   * classRef.
   */
  public final Class getColumnClass(int col)
  {

    if (classRef == null)
      return classRef = classForName("java.lang.String");
    else
      return classRef;
  }

  public final ArrayList getSelectedItems(JTable t)
  {
    ArrayList al = new ArrayList();
    int[] sel = t.getSelectedRows();
    ListItem li;

    for (int i = 0; i < sel.length; ++i)
    {
      // View row numbers are used unchanged as list indexes, so the table's row order must match
      // the list order.
      li = (ListItem) items.get(sel[i]);
      al.add(li);
    }

    return al;
  }

  public final void setValueAt(Object value, int row, int col)
  {
    // not used
  }

  public final Object getValueAt(int nRow, int iColumn)
  {
    String sData;
    ListItem li;
    Map m;
    // Each item must be a ListItem whose value is a Map; column 1 returns the raw string stored
    // under "releaseDate".
    li = (ListItem) items.get(nRow);
    m = (Map) li.getValue();

    if (iColumn == 0)
    {
      return li.toString();
    }
    else if (iColumn == 1)
    {
      sData = (String) m.get("releaseDate");
      return sData;
    }

    return "";
  }

  public final void sortByColumn(int nCol, final boolean bAscending)
  {
    // Dates are parsed as text such as "05 Mar, 2004", with the month name read in the default
    // locale.
    final SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy");
    // sort the items and store the result
    ListItem[] ar = (ListItem[]) items.toArray(new ListItem[items.size()]);

    switch (nCol)
    {
      case 0: // title compare
      {
        Arrays.sort(ar, new Comparator()
        {
          public final int compare(Object o1, Object o2)
          {
            ListItem li1 = (ListItem) o1;
            ListItem li2 = (ListItem) o2;
            final String sTitle1 = li1.toString();
            final String sTitle2 = li2.toString();

            // With bAscending true, titles come in natural String order; with false, that order is
            // reversed.
            if (bAscending) // ascending order
              return sTitle1.compareTo(sTitle2);
            else // descending order
            {
              int nValue = sTitle1.compareTo(sTitle2);

              if (nValue != 0)
                nValue = -nValue;

              return nValue;
            }
          }
        });
      }
      break;

      case 1: // sort by release date
      {
        Arrays.sort(ar, new Comparator()
        {
          public final int compare(Object o1, Object o2)
          {
            ListItem li1 = (ListItem) o1, li2 = (ListItem) o2;
            Map m;
            m = (Map) li1.getValue();
            final String sDate1 = (String) m.get("releaseDate");
            m = (Map) li2.getValue();
            final String sDate2 = (String) m.get("releaseDate");

            /* empty release dates sort last */
            if (sDate1.length() == 0 && sDate2.length() == 0)
              return 0;
            else if (sDate1.length() == 0)
              return 1;
            else if (sDate2.length() == 0)
              return -1;

            // A date that fails to parse sorts after parsed dates and before empty ones.
            Date dtTemp1 = parseDate(sdf, sDate1);
            Date dtTemp2 = parseDate(sdf, sDate2);

            if (dtTemp1 == null && dtTemp2 == null)
              return 0;
            else if (dtTemp1 == null)
              return 1;
            else if (dtTemp2 == null)
              return -1;

            // For "01 Jan, 2000" against "15 Jun, 1999", compareTo is positive, so 1999 comes
            // first when ascending; the negation below flips that. The empty and unparsable cases
            // return before this point and are never negated, so they stay at the end in both
            // directions.
            int nValue = dtTemp1.compareTo(dtTemp2);

            if (!bAscending && nValue != 0)
              nValue = -nValue;

            return nValue;
          }
        });
      }
      break;

      default:
        // An unknown column number leaves the order unchanged and fires no event.
        return;
    }

    // Arrays.asList gives a fixed-size list backed by the sorted array, so later add or remove
    // calls on items would throw.
    items = Arrays.asList(ar);
    fireTableDataChanged();
  }

  /**
   * Returns null instead of throwing so that the comparator can rank unparsable text.
   */
  private static Date parseDate(SimpleDateFormat sdf, String s)
  {
    try
    {
      return sdf.parse(s);
    }
    catch (ParseException e)
    {
      return null;
    }
  }

  private static Class classForName(String s)
  {
    try
    {
      return Class.forName(s);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  static Class classRef; // reference to java.lang.String
}
