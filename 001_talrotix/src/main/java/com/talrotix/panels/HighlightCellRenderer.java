package com.talrotix.panels;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Highlights only the focused cell; the isSelected flag is not used. One label is reused for every
 * cell, so a null value is shown as empty text.
 */
class HighlightCellRenderer extends JLabel implements TableCellRenderer {
	private Color selectedBackground = Color.blue;
	private Color selectedForeground = Color.white;
	private Color background = Color.white;
	private Color foreground = Color.black;

	public HighlightCellRenderer() {
		setOpaque(true);
	}

	public Component getTableCellRendererComponent(
		JTable table,
		Object value,
		boolean isSelected,
		boolean hasFocus,
		int row,
		int column) {
		if (value != null) {
			setText(value.toString());
		} else {
			setText("");
		}
		
		// highlight the cell that has the focus
		if (hasFocus) {
			setBackground(selectedBackground);
			setForeground(selectedForeground);
		} else {
			setBackground(background);
			setForeground(foreground);
		}
		
		return this;
	}
}
