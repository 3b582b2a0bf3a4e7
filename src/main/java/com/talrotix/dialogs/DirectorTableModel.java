package com.talrotix.dialogs;

import com.talrotix.helpers.NamedCounter;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only, two-column model with one row per NamedCounter: director name, then title count.
 */
final class DirectorTableModel extends AbstractTableModel {

    /**
     * Null gives zero rows, so getValueAt is never reached without a list.
     */
    private List entries = null; // of NamedCounter

    /**
     * Constructor
     * @param newEntries list of NamedCounter objects with director, count pair to be
     * listed in the table
     */
    public DirectorTableModel(ArrayList newEntries) {
        // Keeps the caller's list itself, not a copy. Later changes to that list are not announced
        // to the table. At construction no listeners are attached yet.
        entries = newEntries;
        fireTableDataChanged();
    }

    /**
     * Implemented to return the number of columns
     * @see javax.swing.table.AbstractTableModel#getColumnCount
     * @return the number of columns
     */
    public int getColumnCount() {
        return 2;
    }

    /**
     * Implemented to return the number of rows
     * @see javax.swing.table.AbstractTableModel#getRowCount
     * @return the number of rows
     */
    public int getRowCount() {
        return (entries == null) ? 0 : entries.size();
    }

    public String getColumnName(int column) {
        return column==0 ? "Director" : "Titles";
    }

    /**
     * No cells are editable
     * @return false
     */
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    // All columns are rendered as strings
    static Class loadedClass;

    /**
     * Both columns report String. The class is looked up once and cached in a static field shared
     * by all instances.
     */
    public Class getColumnClass(int column) {
        return (loadedClass == null)
                ? (loadedClass = loadClass("java.lang.String"))
                : loadedClass;
    }

    /**
     * Not implemented
     * @see javax.swing.table.AbstractTableModel#setValueAt
     */
    public void setValueAt(Object value, int row, int column) {

    }

    /**
     * Gets the current value at the row, column table cell
     * @see javax.swing.table.AbstractTableModel#getValueAt
     */
    public Object getValueAt(int row, int column) {
        NamedCounter pair = (NamedCounter) entries.get(row);
        // Counts are returned as text, so string ordering applies if sorted: "10" comes before
        // "9".
        return (column == 0)
            ? pair.name
            : Integer.toString(pair.count);
    }

    /**
     * Turns the checked ClassNotFoundException into an Error, so callers need no try/catch.
     */
    private static Class loadClass(String x) {
        try {
            return Class.forName(x);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
