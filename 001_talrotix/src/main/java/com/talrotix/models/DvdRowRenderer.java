/*
 * Draws the title cell of the collection table from a ColoredItem wrapping a DvdItem. Colours
 * follow a fixed priority: selection first, then the flagged highlight, then the item's own
 * colours, then a white background with black text. The same label is configured and returned for
 * every cell, so each call sets the text and both colours to avoid carrying over the previous
 * cell's look.
 */
package com.talrotix.models;

import com.talrotix.ColoredItem;
import com.talrotix.amazon.DvdItem;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class DvdRowRenderer extends JLabel implements TableCellRenderer {
    /**
     * Light orange background for flagged rows that are not selected.
     */
    private Color highlightColor = new Color(255, 204, 153);

    public DvdRowRenderer() {
        this.setOpaque(true); //MUST do this for background to show up.
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {
        // The cell value must be a ColoredItem wrapping a DvdItem, as column 1 of
        // DvdCollectionTableModel supplies; any other value fails the cast.
        ColoredItem item = (ColoredItem) value;
        DvdItem dvdItem = (DvdItem) item.getValue();
        this.setText(dvdItem.getTitle());
        if (isSelected) {
            this.setBackground(Color.blue);
            this.setForeground(Color.white);
        } else {
            if (item.isFlagged()) {
                this.setBackground(highlightColor);
                this.setForeground(Color.black);
            } else {
                if (item.getBackground() != null) {
                    this.setBackground(item.getBackground());
                } else {
                    this.setBackground(Color.white);
                }
                if (item.getForeground() != null) {
                    this.setForeground(item.getForeground());
                } else {
                    this.setForeground(Color.black);
                }
            }
        }

        return this;
    }
}
