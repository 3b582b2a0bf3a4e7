package com.talrotix.helpers;

/**
 * A label with a weight; toString() returns the label.
 */
public class LabeledValue {

    public String label;

    /**
     * The weight of this labeled value; defaults to 1.
     */
    public int weight = 1;

    public LabeledValue(String aLabel) {
        label = aLabel;
    }

    public String toString() {
        return label;
    }
}
