package com.talrotix.helpers;

/**
 * 
 * name/value pair where value counts up
 *
 */

public final class NamedCounter {
	public String name;
	/**
	 * Starts at 1, so a new counter already counts one occurrence.
	 */
	public int count = 1;

	public NamedCounter(String n) {
		name = n;
	}

	public final String toString() {
		return (name);
	}
}
