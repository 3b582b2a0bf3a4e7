/*
 * Holds a text with a count starting at 1 and index 0.
 */
package com.talrotix.helpers;

public final class TextCounter {
    public String text;
    public int    count;
    public int    index;

    public TextCounter(String text, String index) {
	this.text = text;
	count = 1;
	this.index = 0;
    }
}
