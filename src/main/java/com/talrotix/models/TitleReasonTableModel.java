/*
 * Read-only two-column table of title and reason, where each row is a String array and the column
 * index picks its element.
 */
package com.talrotix.models;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model listing titles together with a reason
 *
 */
public final class TitleReasonTableModel extends AbstractTableModel {
    private List rows = null;

    /**
     * constructor
     *
     * @param rows_ A list of 2 element string arrays containing a title and a reason
     */
    public TitleReasonTableModel(List rows_) {
        super();
        setRows(rows_);
    }
    
    /**
     * Keeps the list by reference; called from the constructor, the change event fires before any
     * listener can be attached.
     */
    private void setRows(List rows_) {
    	rows = rows_;
    	fireTableDataChanged();
    }

    public int getColumnCount() {
        return 2;
    }

    public int getRowCount() {
        if (rows == null) {
            return 0;
        }
        else {
            return rows.size();
        }
    }

    public String getColumnName(int i) {
        if (i == 0) {
            return "Title";
        }
        else {
            return "Reason";
        }
    }

    public boolean isCellEditable(int r, int c) {
        return false;
    }

    public Class getColumnClass(int i) {
        return String.class ;
    }

    public void setValueAt(Object newValue, int row, int column) {
    }

    /**
     * Column 0 reads element 0, the title, and column 1 element 1, the reason; a shorter array
     * throws on the reason column.
     */
    public Object getValueAt(int row, int col) {
        String[] col2 = (String[]) rows.get(row);
        return col2[col];
    }
}
