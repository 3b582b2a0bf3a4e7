/*
 * Backs the search results table, where each row is a ColoredItem whose value is a map of result
 * attributes. The text columns read the map keys releaseDate, OurPrice and UsedPrice, and the
 * title comes from the item's toString. The first time a thumbnail cell is read, the small image
 * is downloaded with AmazonFetcher and stored back in the same map under "image", so later reads
 * reuse it.
 */
package com.talrotix.models;

import com.talrotix.ColoredItem;
import com.talrotix.amazon.AmazonFetcher;
import com.talrotix.helpers.AppConfig;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

public class SearchResultTableModel extends AbstractTableModel {
    private List items = null;

    public SearchResultTableModel() {

    }

    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items;
        fireTableDataChanged();
    }

    //==========================================================
    // Methods from AbstractTableModel
    public int getColumnCount() {
        return 5;
    }

    public int getRowCount() {
        if (items == null) {
            return 0;
        }

        return items.size();
    }

    public String getColumnName(int col) {
        switch (col) {
            case 0:
                return "Image";
            case 1:
                return "Title";
            case 2:
                return "Release Date";
            case 3:
                return "Amazon";
            case 4:
                return "Used";
            default:
                return "";
        }
    }

    public boolean isCellEditable(int rowIndex, int colIndex) {
        return false;
    }

    public Class getColumnClass(int col) {
        if (col == 0) {
            return ImageIcon.class;
        }
        return String.class;
    }

    public void setValueAt(Object aValue, int row, int col) {

    }

    public Object getValueAt(int row, int col) {
        ColoredItem item = (ColoredItem) items.get(row);
        Map attributes = (Map) item.getValue();
        if (col == 0) {
            // With thumbnails turned off in AppConfig, the column stays empty and nothing is
            // fetched.
            if (!AppConfig.isAmazonShowThumbs()) {
                return null;
            }

            // The download runs inside getValueAt on whatever thread asks for the cell, which for
            // a JTable repaint is the event dispatch thread.
            if (attributes.get("image") == null) {
                Image image = null;
                try {
                    AmazonFetcher fetcher = new AmazonFetcher();
                    byte[] bytes = fetcher.fetchBytes((String) attributes.get("imgUrlSmall"));
                    if (bytes != null) {
                        image = Toolkit.getDefaultToolkit().createImage(bytes);
                    }

                } catch (IOException e) {
                    System.err.println(e.toString());
                }
                // A failed or empty download caches nothing, so the fetch is tried again the next
                // time the cell is read.
                if (image == null) {
                    return null;
                }
                attributes.put("image", new ImageIcon(image));
            }
            return attributes.get("image");
        }
        if (col == 1) {
            return item.toString();
        }
        if (col == 2) {
            return attributes.get("releaseDate");
        }
        if (col == 3) {
            return attributes.get("OurPrice");
        }
        if (col == 4) {
            return attributes.get("UsedPrice");
        }
        // Any column index outside 0 to 4 shows an empty string.
        return "";
    }


}
