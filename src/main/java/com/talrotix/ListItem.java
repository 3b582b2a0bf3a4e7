/*
 * Pairs a display label with an arbitrary value: toString yields the label, and getValue yields
 * the payload.
 */
package com.talrotix;

public final class ListItem {

	String label = null;
	Object value = null;

	public ListItem(String label, Object value) {
		this.label = label;
		this.value = value;
	}

	public final String toString() {
		return (label);
	}

	public final Object getValue() {
		return (value);
	}
	
}
