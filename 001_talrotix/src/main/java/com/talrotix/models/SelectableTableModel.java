/*
 * Backs a table with a checkbox column and a title column over ColoredItems whose values are
 * attribute maps. The check state lives in each map under "cb", so it stays with the items
 * themselves and is kept when they are handed to another model instance.
 */
package com.talrotix.models;

import com.talrotix.ColoredItem;

import java.util.ArrayList;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

public class SelectableTableModel extends AbstractTableModel {
    private ArrayList items = null;
    
    public SelectableTableModel() {
        
    }
    
    public void setItems(ArrayList items) {
        // Each map that lacks "cb" gets a Boolean false, so column 0 never returns null to the
        // checkbox renderer; values already present are kept.
        for (int i = 0; i < items.size(); i++) {
            ColoredItem item = (ColoredItem) items.get(i);
            Map attributes = (Map) item.getValue();
            if (attributes.get("cb") == null) {
                attributes.put("cb", new Boolean(false));
            }
        }
        this.items = items;
        fireTableDataChanged();
    }
    
    //======================================================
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
        if (col == 0) {
            return "";
        }
        
        return "Title";
    }

    public boolean isCellEditable(int rowIndex, int colIndex) {
        if (colIndex == 0) {
            return true;
        }
        return false;
    }

    public Class getColumnClass(int col) {
        if (col == 0) {
            // The Boolean class makes JTable render and edit column 0 as a checkbox.
            return Boolean.class;
        }
        return String.class;
    }
    
    public void setValueAt(Object aValue, int row, int col) {
        ColoredItem item = (ColoredItem) items.get(row);
        Map attributes = (Map) item.getValue();
        // Edits write straight into the item's map, so anything holding the same items sees the
        // new state.
        attributes.put("cb", aValue);
        fireTableCellUpdated(row, col);
    }

    public Object getValueAt(int row, int col) {
        ColoredItem item = (ColoredItem) items.get(row);
        if (col == 0) {
            Map attributes = (Map) item.getValue();
            return attributes.get("cb");
        }
        return item.toString();
    }
}
