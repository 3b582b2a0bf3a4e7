package com.talrotix.models;

import java.util.ArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import com.talrotix.util.DvdService;

/**
 * Table model for actor...role entries
 *
 */
public final class ActorRoleTableModel extends AbstractTableModel implements TableModelListener {
	/**
	 * Role is the text after the first "..." separator; an entry without one is an actor with an
	 * empty role.
	 */
	private ArrayList entries = null; // strings are typically of the form actor...role
	private boolean modified = false;
	
	public void setEntries(String[] entries_) {
		modified = false;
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
     * Every entry is followed by "<br>", including the last.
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
		entries.remove(index);
		fireTableDataChanged();
    }
    
    public void addEntry() {
    	if(entries==null)
    	    entries = new ArrayList();
    	entries.add(new String());
		fireTableDataChanged();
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
			return "Actor";
		} else {
			return "Role";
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
		// An actor edit keeps the role, and a role edit keeps the actor, so "Name...Old" with "New"
		// becomes "Name...New".
		String s = (String)newValue;
		String t = (String)entries.get(row);
		int idx = actorEnd(t);
		if (column==1) { // if role modified
			if (t.indexOf("...")>0) { // actor already present
				s = t.substring(0, idx)+"..."+s; // replace previous role
			}
			else {
				s = t+"..."+s;
			}
		}
		else if (idx>0) { // actor modified: keep its role
			s = s+t.substring(idx);
		}
		entries.set(row, s);
		modified=true;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int row, int column) {
		String v = (String)entries.get(row);
		int idx = actorEnd(v);
		if((idx<0)&&(column==0)) return v;
		if((idx<0)&&(column==1)) return "";
		if(column==0)
		    return DvdService.decodeEntities(v.substring(0, idx));
		else
		    return DvdService.decodeEntities(v.substring(idx+3)); 
	}
	
	/**
	 * Where the actor ends in a "Name...Role" entry, or -1 without "...". A fourth dot stays with
	 * the actor: "Smith Jr....Bob" gives actor "Smith Jr." and role "Bob".
	 */
	private static int actorEnd(String v) {
		int idx = v.indexOf("...");
		if (v.startsWith("....", idx)) idx++;
		return idx;
	}

	public void tableChanged(TableModelEvent e) {
		modified=true;
	}
}
