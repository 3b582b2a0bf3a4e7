/*
 * Renders table cells as word-wrapped text in a 10-point Helvetica text area. One instance serves
 * every cell, and each call only replaces its text.
 */
package com.talrotix.panels;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

//-----------------------------------------------------------------------------
public class WrappedTextCellRenderer extends JTextArea implements
TableCellRenderer {

  //---------------------------------------------------------------------------------
  public WrappedTextCellRenderer() {
    setFont(new Font("Helvetica", Font.PLAIN, 10));
    setVisible(true);
    setEnabled(true);
    setEditable(true);
    setWrapStyleWord(true);
    setLineWrap(true);
    setSize(200, 60);
  }

  //---------------------------------------------------------------------------------
  public Component getTableCellRendererComponent(JTable table, Object value,
      boolean isSelected, boolean hasFocus, int rowIndex, int vColIndex) {
    // A null cell value is shown as empty text instead of "null".
    setText(value == null ? "" : value.toString());
    return this;
  }

}
