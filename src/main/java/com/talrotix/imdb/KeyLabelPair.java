/*
 * Holds a key with a display label, and toString yields the label only.
 */
package com.talrotix.imdb;

public final class KeyLabelPair {

	public String key;
	public String label;

	public KeyLabelPair(String k, String l) {
		key = k;
		label = l;
	}
	
	public final String toString() {
		return(label);
	}
	
}
