package com.talrotix.util.sort;

/*
 * Orderable interface requires to only implement custom sorting key
 * comparing function (Comparable way).
 */
public interface Orderable {
	/**
	 * Negative, zero or positive as this sorts before, with or after o.
	 */
	public int compareTo(Object o);
}
