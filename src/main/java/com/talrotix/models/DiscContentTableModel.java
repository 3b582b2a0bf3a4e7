package com.talrotix.models;

import java.util.ArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import com.talrotix.util.DvdService;

/**
 * Table model for disc|content entries
 *
 */
public final class DiscContentTableModel extends AbstractTableModel implements TableModelListener {
	/**
	 * Content is everything after the first "|"; an entry without "|" is a disc with empty
	 * content.
	 */
	private ArrayList entries = null; // strings are typically of the form disk|content
	private boolean modified = false;
	
	/**
	 * Sets up model with contents of string
	 * @param entries_ contents of string[] are disc|content
	 */
	public void setEntries(String[] entries_) {
		modified = false;
		// Empty strings are dropped and a null array gives an empty table; loading clears the
		// modified flag.
		if (entries_!=null) {
			entries = new ArrayList();
			for(int i=0; i<entries_.length; i++) {
				if (entries_[i].length()>0)
				    entries.add(entries_[i]);
			}
		} else {
			entries = new ArrayList();
		}
		fireTableDataChanged();
	}
	
	public boolean isModified() { return modified;}
	public void clearModified() {modified=false;}
	
    /**
     * Every entry is followed by "<br>", including the last: ["1|Movie", "2|Extras"] gives
     * "1|Movie<br>2|Extras<br>". Needs setEntries or addEntry first.
     */
    public String joinEntries() {
      StringBuffer sb = new StringBuffer();
      for (int i=0; i<entries.size(); i++) {
    	  sb.append((String)entries.get(i));
    	  sb.append("<br>");
      }
      return sb.toString();
    }

    public void removeEntry(int index) {
    	modified=true;
		entries.remove(index);
		fireTableDataChanged();
    }
    public void addEntry() {
    	if(entries==null)
    	    entries = new ArrayList();
    	entries.add(new String());
		fireTableDataChanged();
		modified=true;
    }

	public int getColumnCount() {
		return 2;
	}

	public int getRowCount() {
		if(entries==null) return 0;
		return entries.size();
	}

	public String getColumnName(int i) {
		if (i==0) {
			return "Disc";
		} else {
			return "Content";
		}
	}

	public boolean isCellEditable(int r, int c) {
		return true;
	}

	public Class getColumnClass(int i) {
		return String.class;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	public void setValueAt(Object newValue, int row, int column) {		
		// A disc edit keeps the content, and a content edit keeps the disc, so "1|Movie" with
		// "Extras" becomes "1|Extras".
		String s = (String)newValue;
		String t = (String)entries.get(row);
		if (column==1) { // if content modified
			if (t.indexOf("|")>0) { // disc already present
				s = t.substring(0, t.indexOf("|"))+"|"+s; // replace previous content
			}
			else {
				s = t+"|"+s;
			}
		}
		else if (t.indexOf("|")>=0) { // disc modified: keep its content
			s = s+t.substring(t.indexOf("|"));
		}
		entries.set(row, s);
		modified=true;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int row, int column) {
		// Text is entity-decoded for display, while setValueAt stores edits as given.
		String v = (String)entries.get(row);
		int idx = v.indexOf("|");
		if((idx<0)&&(column==0)) return v;
		if((idx<0)&&(column==1)) return "";
		if(column==0)
		    return DvdService.decodeEntities(v.substring(0, idx));
		else
		    return DvdService.decodeEntities(v.substring(idx+1)); 
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.event.TableModelListener#tableChanged(javax.swing.event.TableModelEvent)
	 */
	public void tableChanged(TableModelEvent e) {
		// Only has effect once this model is registered as a listener.
		modified=true;
	}
}
