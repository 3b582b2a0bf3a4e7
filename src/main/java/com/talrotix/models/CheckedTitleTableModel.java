/*
 * Shows a list of ListItems as a two-column table: an editable check box in column 0 and the
 * item's text in column 1. The check state is stored in each item's own value map under the key
 * "cb", so it stays with the items rather than in the model.
 */
package com.talrotix.models;

import java.util.ArrayList;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import com.talrotix.ListItem;

/**
 * Table model of titles with a check box column
 *
 */
public final class CheckedTitleTableModel extends AbstractTableModel {
	private ArrayList rows = null;

	/**
	 * The list is kept by reference, not copied; every item's value must be a Map, and any map
	 * lacking "cb" gets false so that column 0 never reads null.
	 */
	public void setRows(ArrayList rows) {
		for (int i=0; i<rows.size(); i++) {
			ListItem li = (ListItem)rows.get(i);
			Map lim = (Map)li.getValue();
			Object o = lim.get("cb");
			if(o==null)
			    lim.put("cb", new Boolean(false));
		}
		this.rows = rows;
		fireTableDataChanged();
	}

	public int getColumnCount() {
		return 2;
	}

	public int getRowCount() {
		if(rows==null) return 0;
		return rows.size();
	}

	public String getColumnName(int i) {
		if (i==0) {
			return "";
		} else {
			return "Title";
		}
	}

	public boolean isCellEditable(int r, int c) {
		if (c==0) return true;
		return false;
	}

	public Class getColumnClass(int i) {
		if(i==0)
		    return Boolean.class;
		else
		    return String.class;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	public void setValueAt(Object newValue, int row, int column) {
		ListItem li = (ListItem)rows.get(row);
		Map lim = (Map)li.getValue();
		lim.put("cb", newValue);
		fireTableCellUpdated(row, column);
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int row, int column) {
		ListItem li = (ListItem)rows.get(row);
		if(column==0) {
			Map lim = (Map)li.getValue();
			return lim.get("cb");		    
		} else {
			return li.toString();
		}
	}
}
