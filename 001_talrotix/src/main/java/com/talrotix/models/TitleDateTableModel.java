/*
 * Lists titles and release dates for ColoredItems whose values are attribute maps, and sortBy
 * reorders the rows by either column. Both columns are plain strings: the title from the item's
 * toString and the date from the map's releaseDate entry. Sorting copies the items into an array,
 * sorts it and swaps in the result as a fixed-size list from Arrays.asList before telling the
 * table the data changed.
 */
package com.talrotix.models;

import com.talrotix.ColoredItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class TitleDateTableModel extends AbstractTableModel {
    /**
     * Null until setItems runs; getRowCount reports zero in that state, but sortBy and
     * getSelectedDvds need it set.
     */
    private List items = null;

    public TitleDateTableModel() {

    }

    public void setItems(List items) {
        this.items = items;
        fireTableDataChanged();
    }

    //=========================================================
    // Methods from AbstractTableModel
    public int getColumnCount() {
        return 2;
    }

    public int getRowCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    public String getColumnName(int col) {
        switch (col) {
            case 0:
                return "Title";
            case 1:
                return "Release Date";
            default:
                return "";
        }
    }

    public boolean isCellEditable(int rowIndex, int colIndex) {
        return false;
    }

    public Class getColumnClass(int col) {
        return String.class;
    }

    public ArrayList getSelectedDvds(JTable table) {
        ArrayList results = new ArrayList();
        
        // Selected row numbers index items directly, so the table's view order must match the
        // model order.
        int rows[] = table.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            results.add((ColoredItem) items.get(rows[i]));
        }
        
        return results;
    }

    public void setValueAt(Object aValue, int row, int col) {
        
    }

    public Object getValueAt(int row, int col) {
        ColoredItem item = (ColoredItem) items.get(row);
        Map attributes = (Map) item.getValue();
        if (col == 0) {
            return item.toString();
        } else if (col == 1) {
            // The releaseDate entry must be a String or null, and it is shown as stored, without
            // parsing.
            return (String) attributes.get("releaseDate");
        }
        return "";
    }
    
    public void sortBy(final int col, final boolean ascending) {
        // Shared by every comparison in one sort; the pattern expects text such as "05 Mar, 2004",
        // and month names are matched in the default locale.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM, yyyy");
        ColoredItem array[] = (ColoredItem[]) items.toArray(new ColoredItem[items.size()]);
        
        // Only columns 0 and 1 are handled; any other value leaves the items and the table as they
        // are.
        if (col == 0) {
            Arrays.sort(array,
                new Comparator() {
                    private final boolean sortAscending = ascending;
                    
                    public int compare(Object o1, Object o2) {
                        ColoredItem item1 = (ColoredItem) o1;
                        ColoredItem item2 = (ColoredItem) o2;
                        
                        // Titles compare case-sensitively by their toString text.
                        String obj1 = item1.toString();
                        String obj2 = item2.toString();
                        if (sortAscending) {
                            return obj1.compareTo(obj2);
                        }
                        int result = obj1.compareTo(obj2);
                        if (result != 0) {
                            result = -result;
                        }
                        return result;
                    }
                }
            );
            items = Arrays.asList(array);
            fireTableDataChanged();
        } else if (col == 1) {
            Arrays.sort(array,
                new Comparator() {
                    private final boolean sortAscending = ascending;
                    
                    public int compare(Object o1, Object o2) {
                        ColoredItem item1 = (ColoredItem) o1;
                        ColoredItem item2 = (ColoredItem) o2;
                        
                        Map map1 = (Map) item1.getValue();
                        Map map2 = (Map) item2.getValue();
                        
                        // Every item must carry a non-null releaseDate here, because its length is
                        // read before any other check.
                        String obj1 = (String) map1.get("releaseDate");
                        String obj2 = (String) map2.get("releaseDate");
                        
                        // Empty dates sort last in both directions because these returns skip the
                        // reversal below: "" against "05 Mar, 2004" gives 1 either way.
                        if (obj1.length() == 0 && obj2.length() == 0) {
                            return 0;
                        }
                        if (obj1.length() == 0) {
                            return 1;
                        }
                        if (obj2.length() == 0) {
                            return -1;
                        }
                        
                        int result = 0;
                        // Dates that fail to parse sort after parsed dates in both directions,
                        // and among themselves by their text.
                        Date date1 = null;
                        Date date2 = null;
                        try {
                            // A parse failure leaves the date null instead of aborting the sort.
                            date1 = dateFormat.parse(obj1);
                        } catch (Exception e) {
                           //ignore
                        }
                        try {
                            date2 = dateFormat.parse(obj2);
                        } catch (Exception e) {
                           //ignore
                        }
                        if (date1 != null && date2 != null) {
                            // Two parsed dates compare chronologically: "12 Jan, 2005" sorts
                            // before "05 Mar, 2006" when ascending, although their text order is
                            // the reverse.
                            result = date1.compareTo(date2);
                        } else if (date1 != null) {
                            return -1;
                        } else if (date2 != null) {
                            return 1;
                        } else {
                            result = obj1.compareTo(obj2);
                        }
                        // When ascending is false, the order is reversed.
                        if (!sortAscending && result != 0) {
                            result = -result;
                        }
                        
                        return result;
                    }
                }
            );
            items = Arrays.asList(array);
            fireTableDataChanged();
        }
    }    
}
