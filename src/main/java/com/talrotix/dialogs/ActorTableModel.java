/*
 * Shows a list of counter objects as a read-only three-column table: text first, then two integer
 * fields rendered as strings. Rows come from the list given to the constructor. sortRows copies
 * them into an array, sorts that array by the chosen column, makes a view of it the new row list
 * and notifies listeners, so the caller's original list keeps its old order. Every column reports
 * String as its class.
 */
package com.talrotix.dialogs;

import java.util.Arrays;
import java.util.Comparator;

final class ActorTableModel extends javax.swing.table.AbstractTableModel {
	private java.util.List rows = null;

	public ActorTableModel( java.util.ArrayList newRows ) {
		rows = newRows;
		fireTableDataChanged();
	}

	public final int getColumnCount() {
		return 3;
	}

	/**
	 * A null list counts as zero rows, so the table shows empty instead of failing.
	 */
	public final int getRowCount() {
		return rows == null ? 0 : rows.size();
	}

	public final String getColumnName( int c ) {
		if (c == 0) return "Actor";
		else if (c == 1) return "Distinct Roles";
		else return "In Collection";
	}

	public final boolean isCellEditable(int r, int c ) {
  		return false;
    }

	
	/**
	 * Edits are dropped. With isCellEditable always false, row data changes only through sortRows.
	 */
	public final void setValueAt( Object o, int r, int c ) {
	}

	private static Class stringClass;

	/**
	 * The String class is looked up by name once and cached in a static field shared by every
	 * instance.
	 */
	public final Class getColumnClass( int c ) { 
		if( stringClass == null ) {
			stringClass = classForName( "java.lang.String" );
		}
		return stringClass;	
	}

	/**
	 * r must be a valid index, and each element must be a TextCounter or the cast throws.
	 */
	public final Object getValueAt( int r, int c ) {
		com.talrotix.helpers.TextCounter counter = (com.talrotix.helpers.TextCounter)rows.get( r );
		if( c == 0 ) {
			return counter.text;
		} else if( c == 1 ) {
			// Numbers are returned as text because every column is declared as String.
			return Integer.toString( counter.count );
		} else {
			return Integer.toString( counter.index );
		}
	}

	/**
	 * Column 0 sorts by text in the requested direction. Columns 1 and 2 always sort descending,
	 * so counts 3, 7, 5 become 7, 5, 3. Any other column returns with no change and no
	 * notification.
	 */
	public final void sortRows( int c, final boolean sortAscending ) {
		if( rows == null ) return;

        com.talrotix.helpers.TextCounter [] counters = (com.talrotix.helpers.TextCounter[])rows.toArray( new com.talrotix.helpers.TextCounter[rows.size()] );

		if( c == 0 ) {
        	Comparator comparator = new Comparator() {
        		public final int compare( Object o1, Object o2 ) {
        			com.talrotix.helpers.TextCounter x = (com.talrotix.helpers.TextCounter)o1;
        			com.talrotix.helpers.TextCounter y = (com.talrotix.helpers.TextCounter)o2;
        			if (sortAscending == false) {
        		        return y.text.compareTo( x.text );
        			} else {
        				return x.text.compareTo(y.text);
        			}
        		}
        	};
        	Arrays.sort( counters, comparator );
		} else if( c == 1 ) {
        	Comparator comparator = new Comparator() {
        		public final int compare( Object o1, Object o2 ) {
        			com.talrotix.helpers.TextCounter x = (com.talrotix.helpers.TextCounter)o1;
        			com.talrotix.helpers.TextCounter y = (com.talrotix.helpers.TextCounter)o2;
        			// The result is positive when y has the larger count, which places larger
        			// counts first.
        			return y.count - x.count;
        		}
        	};
        	Arrays.sort( counters, comparator );
		} else if( c == 2 ) {
        	Comparator comparator = new Comparator() {
        		public final int compare( Object o1, Object o2 ) {
        			com.talrotix.helpers.TextCounter x = (com.talrotix.helpers.TextCounter)o1;
        			com.talrotix.helpers.TextCounter y = (com.talrotix.helpers.TextCounter)o2;
        			return y.index - x.index;
        		}
        	};
        	Arrays.sort( counters, comparator );
		} else {
			return;
		}

        // Arrays.asList returns a fixed-size list backed by the sorted array.
        rows = Arrays.asList( counters );
        fireTableDataChanged();
 	}

	private static Class classForName( String name ) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException ex) {
            // Rethrows the checked exception as an Error so getColumnClass does not have to
            // declare it.
            throw new NoClassDefFoundError( ex.getMessage());
		}
	}
}
