/*
 * Mutable label and value pair with public weight (default 1) and position (default 0).
 */
package com.talrotix.helpers;

public class NamedValue {
    public String label;
    public String value;
    public int weight = 1;
	public int position = 0;

    public NamedValue(String label,String value) {
        this.label = label;
        this.value = value;
    }
    
}
