/*
 * Renders each table cell as its value's text: white on blue for the cell that has focus, black on
 * white for all others.
 */
package com.talrotix.panels;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class HighlightCellRenderer2 extends JLabel implements TableCellRenderer
{
	private Color selectedBackground = Color.blue;
	private Color selectedForeground = Color.white;

	private Color background = Color.white;
	private Color foreground = Color.black;

	public HighlightCellRenderer2()
	{
		// A JLabel paints no background unless it is opaque, so without this the colors set below
		// would not show.
		setOpaque(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
		boolean isSelected, boolean hasFocus, int row, int column)
	{
		setText(value != null ? value.toString() : "");

		// only the focused cell is highlighted
		if (hasFocus)
		{
			setBackground(selectedBackground);
			setForeground(selectedForeground);
		}
		else
		{
			// The one label is reused for every cell, so both colors are reset on each call rather
			// than left over from the previous cell.
			setBackground(background);
			setForeground(foreground);
		}

		return this;
	}
}
