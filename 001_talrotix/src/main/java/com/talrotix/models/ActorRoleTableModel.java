/*
 * Backs a two-column Actor/Role grid whose rows are single strings holding an actor and a role
 * joined by "...". setRows loads the strings, getValueAt splits each one on demand, setValueAt
 * rewrites one half while keeping the other, and toHtml joins the raw strings for display. The
 * modified flag is reset by setRows and clearModified and set only in tableChanged.
 */
package com.talrotix.models;

import com.talrotix.util.XmlService;

import java.util.ArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

public class ActorRoleTableModel extends AbstractTableModel implements TableModelListener {
    /**
     * Null until setRows or addRow runs; getRowCount reports zero rows in that state.
     */
    private ArrayList rows = null;
    private boolean modified = false;

    public ActorRoleTableModel() {

    }

    public void setRows(String items[]) {
        modified = false;

        if (items != null) {
            rows = new ArrayList();
            for (int i = 0; i < items.length; i++) {
                // Empty strings are skipped, so a blank entry never becomes a row.
                if (items[i].length() > 0) {
                    rows.add(items[i]);
                }
            }
        } else {
            rows = new ArrayList();
        }

        fireTableDataChanged();
    }

    public boolean isModified() {
        return modified;
    }

    public void clearModified() {
        modified = false;
    }

    public String toHtml() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < rows.size(); i++) {
            sb.append((String)rows.get(i));
            sb.append("<br>");
        }
        return sb.toString();
    }

    public void removeRow(int row) {
        rows.remove(row);
        this.fireTableDataChanged();
    }

    public void addRow() {
        if (rows == null) {
            rows = new ArrayList();
        }
        // A new row is an empty string, which reads as an empty actor and an empty role because it
        // holds no separator.
        rows.add(new String());
        this.fireTableDataChanged();
    }

    //============================================
    // Methods from AbstractTableModel
    public int getColumnCount() {
        return 2;
    }

    public int getRowCount() {
        if (rows == null) {
            return 0;
        }
        return rows.size();
    }

    public String getColumnName(int columnIndex) {
        if (columnIndex == 0) {
            return "Actor";
        }
        return "Role";
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return true;
    }

    public Class getColumnClass(int colIndex) {
        return String.class;
    }

    public void setValueAt(Object aValue, int row, int col) {
        String value = (String) aValue;
        String source = (String) rows.get(row);
        String target = "";
        int sepPos = source.indexOf("...");
        // When the first separator is followed by one more dot, the split moves right by one so
        // that dot stays with the actor: for "Smith....Bob", sepPos goes from 5 to 6, leaving the
        // tail "...Bob".
        if (sepPos >= 0 && source.startsWith("....", sepPos)) {
            sepPos++;
        }
        if (col == 1) {
            if (source.indexOf("...") > 0) {
                target = source.substring(0, sepPos) + "...";
                target += ((String) value);
            } else {
                target = source + "..." + value;
            }
        } else {
            // Editing the actor keeps everything from the separator on, so "Smith...Bob" with the
            // value "Jones" becomes "Jones...Bob"; a row with no separator is replaced by the
            // value.
            target = sepPos >= 0 ? value + source.substring(sepPos) : value;
        }
        rows.set(row, target);
    }

    public Object getValueAt(int rowIndex, int colIndex) {
        String source = (String) rows.get(rowIndex);
        int sepPos = source.indexOf("...");
        if (sepPos < 0 && colIndex == 0) {
            return source;
        }
        if (sepPos < 0 && colIndex == 1) {
            return "";
        }
        if (source.startsWith("....", sepPos)) {
            sepPos++;
        }

        if (colIndex == 0) {
            return XmlService.decodeNumericEntities(source.substring(0, sepPos));
        }

        // The role starts three characters past sepPos, so "Smith....Bob" gives the actor "Smith."
        // and the role "Bob".
        return XmlService.decodeNumericEntities(source.substring(sepPos + 3, source.length()));
    }

    public void tableChanged(TableModelEvent e) {
        modified = true;
    }
}
