/*
 * Draws each table cell as an opaque label with fixed colours: white on blue when the cell is
 * selected, black on white otherwise. The same label instance is reused for every cell, so each
 * call resets its text and colours.
 */
package com.talrotix.panels;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

final class ColoredCellRenderer extends JLabel implements TableCellRenderer
{
	private Color selectedBackground = Color.blue;
	private Color selectedForeground = Color.white;
	private Color background = Color.white;
	private Color foreground = Color.black;

	public ColoredCellRenderer() {
		super();
		// Without opacity a JLabel paints no background, and the selection colour would not show.
		setOpaque(true);
	}

	public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus,
				int row, int column) 
	{
		// A null value clears the text from the previously rendered cell.
		if (value != null)
			setText(value.toString());
		else
			setText("");

		// Both colours are set on every call, because the shared label keeps whatever the previous
		// cell left.
		if (isSelected) {
			setBackground(selectedBackground);
			setForeground(selectedForeground);
		} else {
			setBackground(background);
			setForeground(foreground);
		}
		return this;
	}
}
