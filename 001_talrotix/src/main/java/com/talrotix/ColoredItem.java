package com.talrotix;

import java.awt.Color;

/** this class simply holds an item and its assigned colors, a flag, and
  * a string value to use as the "toString" */
public class ColoredItem
{
    /**
     * The label is what toString returns, so any list that renders this object shows the label,
     * not the value.
     */
    public ColoredItem(String s, Object o)
    {
        label = s;
        value = o;
    }

    public String toString() { return label; }
    public Object getValue() { return value; }
    public void setForeground(Color foreground) { this.foreground = foreground; }
    public void setBackground(Color background) { this.background = background; }
    /**
     * Only bit 0x01 is read or set; clearFlags resets every bit.
     */
    public void clearFlags() { flags = 0; }
    public void setFlagged() { flags |= 0x01; }

    public Color getForeground() { return foreground; }
    public Color getBackground() { return background; }
    public boolean isFlagged() { return (flags & 0x01) != 0; }

    String label = null;
    Object value = null;
    /**
     * Colours stay null until set.
     */
    Color foreground = null;
    Color background = null;
    int flags = 0;
}
