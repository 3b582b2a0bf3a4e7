/*
 * Backs a two-column Disc/Content grid whose rows are single strings of the form disc, "|",
 * content. Rows load through setRows with empty strings dropped, are split on the first "|" when
 * read and rebuilt around it when edited, and toHtml joins the stored strings with "<br>".
 * removeRow, addRow, setValueAt and tableChanged all set the modified flag; setRows and
 * clearModified reset it.
 */
package com.talrotix.models;

import com.talrotix.util.XmlService;

import java.util.ArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

public class DiscTableModel extends AbstractTableModel implements TableModelListener {
    /**
     * Null until setRows or addRow runs; getRowCount reports zero rows in that state.
     */
    private ArrayList rows = null;
    private boolean modified = false;

    public DiscTableModel() {

    }

    public void setRows(String items[]) {
        modified = false;

        if (items != null) {
            rows = new ArrayList();
            for (int i = 0; i < items.length; i++) {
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
        modified = true;
        rows.remove(row);
        this.fireTableDataChanged();
    }

    public void addRow() {
        if (rows == null) {
            rows = new ArrayList();
        }
        rows.add(new String());
        this.fireTableDataChanged();
        // The flag is set after the event fires, so a listener that checks isModified during that
        // event still sees the earlier value.
        modified = true;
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
            return "Disc";
        }
        return "Content";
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
        // Editing content keeps the text up to and including the first "|": "1|Feature" with
        // "Extras" becomes "1|Extras", and a row without "|" gains one, so "1" becomes "1|Extras".
        if (col == 1) {
            if (source.indexOf("|") > 0) {
                target = source.substring(0, source.indexOf("|")) + "|";
                target += ((String) value);
            } else {
                target = source + "|" + value;
            }
        } else if (source.indexOf("|") >= 0) {
            // Editing the disc keeps the first "|" and everything after it: "1|Feature" with "2"
            // becomes "2|Feature".
            target = value + source.substring(source.indexOf("|"));
        } else {
            target = value;
        }
        rows.set(row, target);
        modified = true;
    }

    public Object getValueAt(int rowIndex, int colIndex) {
        String source = (String) rows.get(rowIndex);
        int sepPos = source.indexOf("|");
        if (sepPos < 0 && colIndex == 0) {
            return source;
        }
        if (sepPos < 0 && colIndex == 1) {
            return "";
        }

        if (colIndex == 0) {
            return XmlService.decodeNumericEntities(source.substring(0, sepPos));
        }

        // Content is everything after the first "|", so any later "|" stays part of the content.
        return XmlService.decodeNumericEntities(source.substring(sepPos + 1, source.length()));
    }

    public void tableChanged(TableModelEvent e) {
        modified = true;
    }
}
