/*
 * Renders a table cell as a word-wrapping text area in a small plain font.
 */
package com.talrotix.panels;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

public final class TextCellRenderer extends JTextArea implements TableCellRenderer {

    public TextCellRenderer()
    {
       super();
       setFont(new Font("Helvetica",Font.PLAIN,10));
       setVisible(true);
       setEnabled(true);
       setEditable(true);
       setWrapStyleWord(true);
       setLineWrap(true);
       setSize(200,60);
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column)
    {
       // A null value is shown as empty text.
       setText(value == null ? "" : value.toString());
       // The same component is returned for every cell, so each call replaces the previous cell's
       // text. isSelected and hasFocus are ignored.
       return this;
    }

}
