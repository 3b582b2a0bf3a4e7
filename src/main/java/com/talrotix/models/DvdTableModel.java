/*
 * Holds the full list of DVD ListItems and the subset that a single-column table shows. setRecords
 * installs the full list and shows all of it; setFilter narrows it by free text over several
 * record fields, and applyFilter narrows it by a filter definition in an XML element handed to
 * RecordMatcher. Both rebuild the same filteredRecords list in place and notify the table, and
 * every row lookup, selectedRecords included, reads that list.
 */
package com.talrotix.models;

import com.talrotix.ListItem;
import com.talrotix.amazon.DVDRec;
import com.talrotix.helpers.RecordMatcher;
import com.talrotix.util.Logger;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.dom4j.Element;

/**
 * Table model holding all records and the currently filtered subset
 *
 */
public final class DvdTableModel
    extends AbstractTableModel {
    private static Logger logger =
        Logger.getLogger(DvdTableModel.class);
    private List allRecords = null;
    /**
     * Reused for every filter pass and handed out live by getFilteredRecords, so callers see later
     * changes.
     */
    private List filteredRecords = new ArrayList();
    private String filterText = ""; // current filter text
    private Element filterElement = null;
    
    public List applyFilter(Element fe) {
    	filterElement = fe;
    	ArrayList titles = new ArrayList();
    	filterText = "";
    	filteredRecords.clear();
    	// With no records loaded, returns the empty titles list without firing a table change.
    	if (allRecords == null) 
    	    return titles;
    	if (filterElement == null) {
    		filteredRecords.addAll(0, allRecords);
    	} else {
    		try {
    			// The titles list is passed into every match call and returned to the caller, so
    			// whatever the matcher adds to it comes back from here.
    			RecordMatcher rm = new RecordMatcher(filterElement);
    			for(int i=0; i<allRecords.size();i++) {
    				ListItem li = (ListItem)allRecords.get(i);
    				DVDRec rec = (DVDRec)li.getValue();
    				if(rm.matches(rec, titles))
    				    filteredRecords.add(li);
    			}
    		} catch (Exception e) {
    			logger.error("Applying filter: "+filterElement.attributeValue("name"), e);
    		}
    	}
    	fireTableDataChanged();
    	return titles;
    }

    /**
     * Sets the filter text
     *
     * @param s Filter text to use
     */
    public void setFilter(String s) {
        // Lowercased once here; a null or empty text shows every record, and with no records
        // loaded the method returns without notifying the table.
        if (s == null) {
            filterText = "";
        }
        else {
            filterText = s.toLowerCase();
        }
        filteredRecords.clear();
        if (allRecords == null) {
            return;
        }
        if ((s == null) || (s.length() == 0)) {
        	filteredRecords.addAll(0, allRecords);
        }
        else { // Search
            for (int i = 0; i < allRecords.size(); i++) {
                ListItem li = (ListItem) allRecords.get(i);
                DVDRec rec = (DVDRec) li.getValue();
                if (matches(rec, filterText)) {
                    filteredRecords.add(li);
                }
            }
        }
        fireTableDataChanged();
    }

    /**
     * Title, director, audio and actor names match on a substring, while aspect, genre and
     * subgenre must equal the text in full: "war" matches the title "Star Wars" but a genre only
     * when it is "war" in any case. Aspect is compared as stored, without lowercasing.
     */
    private static boolean matches(DVDRec rec, String filterText) {
        String lcFilterText = filterText.toLowerCase();
        String attr = rec.getTitle().toLowerCase();
        if (attr.indexOf(lcFilterText) >= 0) {
            return true;
        }

        attr = rec.getDirector().toLowerCase();
        if (attr.indexOf(lcFilterText) >= 0) {
            return true;
        }

        attr = rec.getAspect();
        if (attr.equals(lcFilterText)) {
            return true;
        }

        attr = rec.getAudio().toLowerCase();
        if (attr.indexOf(lcFilterText) >= 0) {
            return true;
        }

        attr = rec.getGenre().toLowerCase();
        if (attr.equals(lcFilterText)) {
            return true;
        }

        attr = rec.getSubgenre().toLowerCase();
        if (attr.equals(lcFilterText)) {
            return true;
        }

        String[] act = rec.getActorsList();
        for (int i = 0; i < act.length; i++) {
            attr = act[i].toLowerCase();
            if (attr.indexOf(lcFilterText) >= 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns a list of filtered items
     *
     * @return a list of filtered items
     */
    public List getFilteredRecords() {
        return filteredRecords;
    }

    /**
     * Sets the list of records the table will operate on
     *
     * @param l Records to show
     */
    public void setRecords(List l) {
        // The list is kept by reference and must not be null, since addAll copies it straight into
        // the filtered view.
        allRecords = l;
        filteredRecords.clear();
    	filteredRecords.addAll(0, allRecords);
        fireTableDataChanged();
    }

    public int getColumnCount() {
        return 1;
    }

    public int getRowCount() {
        return filteredRecords.size();
    }

    public String getColumnName(int i) {
        return "";
    }

    public boolean isCellEditable(int r, int c) {
        return false;
    }

    public Class getColumnClass(int i) {
        return String.class;
    }

    /**
     * Returns list of items selected in table at JTable parameter
     *
     * @param jt JTable to query for selection
     *
     * @return list of selected ListItems
     */
    public java.util.ArrayList selectedRecords(javax.swing.JTable jt) {
        java.util.ArrayList al = new java.util.ArrayList();
        // Selected view indices are used directly as positions in filteredRecords.
        int[] selIdxs = jt.getSelectedRows();
        for (int i = 0; i < selIdxs.length; i++) {
            al.add((ListItem) filteredRecords.get(selIdxs[i]));
        }
        return al;
    }

    public void setValueAt(Object newValue, int row, int column) {
    }

    /**
     * Returns the whole ListItem whatever the column, so a cell renderer can read the record
     * itself.
     */
    public Object getValueAt(int row, int column) {
        ListItem li = (ListItem) filteredRecords.get(row);
        return li;
    }
}
