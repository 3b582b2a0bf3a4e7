/*
 * Presents a list of LabeledValue entries as a read-only two-column Swing table: the label in the
 * first column, and its weight as text in the second.
 */
package com.talrotix.dialogs;

import com.talrotix.helpers.LabeledValue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

class DirectorTableModel extends AbstractTableModel {
  private List rows = null;

  public DirectorTableModel(ArrayList list) {
    rows = list;
    fireTableDataChanged();
  }

  /**
   * @see javax.swing.table.TableModel#getColumnCount()
   */
  public int getColumnCount() {
    return 2;
  }

  /**
   * @see javax.swing.table.TableModel#getRowCount()
   */
  public int getRowCount() {
    // A null list reads as an empty table of zero rows.
    return rows == null ? 0 : rows.size();
  }

  public String getColumnName(int column) {
    if (column == 0)
      return "Director";
    else
      return "Titles";
  }

  public boolean isCellEditable(int rowIndex, int colIndex) {
    return false;
  }

  public Class getColumnClass(int columnIndex) {
    return String.class;
  }

  public void setValueAt(Object arg0, int arg1, int arg2) {
  }

  public Object getValueAt(int row, int col) {
    // Each row must be a LabeledValue. Any column other than 0 yields the weight as a decimal
    // string, so a weight of 3 shows as "3".
    LabeledValue lv = (LabeledValue) rows.get(row);
    if (col == 0)
      return lv.label;
    else
      return Integer.toString(lv.weight);

  }

}
