/*
 * Renders each table cell by reconfiguring one label with the value's text and one of two colour
 * pairs.
 */
package com.talrotix.panels;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

final class SelectionCellRenderer
  extends JLabel
  implements TableCellRenderer
{

  public SelectionCellRenderer()
  {
    // A JLabel is transparent by default, so without this the background colours would not be
    // painted.
    setOpaque(true);
  }

  public Component getTableCellRendererComponent(JTable table, 
      Object value, boolean isSelected, boolean hasFocus, int row, int column)
  {
    // A null value shows as empty text rather than failing on toString.
    if (value != null)
      setText(value.toString());
    else
      setText("");
    // Highlighting follows the focused cell.
    if (hasFocus)
    {
      setBackground(selectedBackground);
      setForeground(selectedForeground);
    } 
    else
    {
      setBackground(background);
      setForeground(foreground);
    }
    // The same label is returned for every cell, so each call resets both text and colours.
    return this;
  }

  private Color selectedBackground;

  private Color selectedForeground;

  private Color background;

  private Color foreground;
  {
    // Runs before the constructor body: white on blue when focused, black on white otherwise.
    selectedBackground = Color.blue;
    selectedForeground = Color.white;
    background = Color.white;
    foreground = Color.black;
  }
}
