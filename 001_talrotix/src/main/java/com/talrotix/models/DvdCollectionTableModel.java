/*
 * Backs the main collection table, where each row is a ColoredItem wrapping a DvdItem. Column 0
 * shows whichever field AppConfig names as the user-defined column: a star icon for "User Rating",
 * text otherwise. Column 1 hands the ColoredItem itself to the renderer after colouring it from
 * the filter DVDDataAgent finds for it, and column 2 shows an icon when the disc is on loan.
 * sortBy reorders a copy of the items and swaps it in, findRowByTitle searches the current order,
 * and getSelectedDvds maps the table selection back to items.
 */
package com.talrotix.models;

import com.talrotix.ColoredItem;
import com.talrotix.amazon.DvdItem;
import com.talrotix.data.DVDDataAgent;
import com.talrotix.data.Filter;
import com.talrotix.helpers.AppConfig;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class DvdCollectionTableModel extends AbstractTableModel {
    /**
     * Index i holds the icon for rating i+1, loaded from /images/sr1.png through /images/sr5.png.
     */
    private ImageIcon ratingIcons[] = new ImageIcon[5];
    private ImageIcon outIcon;
    /**
     * Null until setItems runs; each call to sortBy replaces it with a fixed-size list from
     * Arrays.asList.
     */
    private List items = null;

    public DvdCollectionTableModel() {
        loadIcons();
    }

    public int findRowByTitle(String title) {
        if (items == null) {
            return -1;
        }
        // Case-insensitive prefix match that returns the first row in the current order: "star"
        // matches both "Star Wars" and "Stardust", whichever is listed first.
        title = title.toLowerCase();
        for (int i = 0; i < items.size(); i++) {
            ColoredItem item = (ColoredItem) items.get(i);
            DvdItem dvdItem = (DvdItem) item.getValue();
            if (dvdItem.getTitle().toLowerCase().startsWith(title)) {
                return i;
            }
        }

        return -1;
    }

    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items;
        fireTableDataChanged();
    }

    //=============================================
    // Methods from AbstractTableModel

    public int getColumnCount() {
        return 3;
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
                return AppConfig.getUserDefAlphaColumn();
            case 1:
                return "Title";
            default:
                return "out";
        }
    }

    public boolean isCellEditable(int rowIndex, int colIndex) {
        return false;
    }

    public Class getColumnClass(int col) {
        if (col == 0) {
            // Must agree with getValueAt: only the rating choice yields icons, so JTable uses an
            // icon renderer for it and a text renderer for the other choices.
            String userValue = AppConfig.getUserDefAlphaColumn();
            if (userValue.equals("User Rating")) {
                return ImageIcon.class;
            }
            return String.class;
        }
        if (col == 1) {
            return String.class;
        }

        return ImageIcon.class;
    }

    /**
     * Selected row numbers are used directly as indexes into items, so the table's view order must
     * match the model order.
     */
    public ArrayList getSelectedDvds(JTable table) {
        ArrayList results = new ArrayList();

        int rows[] = table.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            results.add((ColoredItem) items.get(rows[i]));
        }

        return results;
    }

    public void setValueAt(Object aValue, int row, int col) {

    }

    public Object getValueAt(int row, int col) {
        ColoredItem item = (ColoredItem) items.get(row);
        DvdItem dvd = (DvdItem) item.getValue();
        if (col == 0) {
            String type = AppConfig.getUserDefAlphaColumn();
            if (type.equals("User Rating")) {
                String rating = dvd.getMyRating();
                // A missing or empty rating gives an empty cell. Otherwise the rating is parsed as
                // an integer, and only 1 to 5 map to icons; for example, "3" gives ratingIcons[2].
                if (rating == null || rating.length() == 0) {
                    return null;
                }
                int num = Integer.parseInt(rating);
                if (num > 0 && num <= ratingIcons.length) {
                    return ratingIcons[num - 1];
                }
                return null;
            }
            if (type.equals("Director")) {
                return dvd.getDirector();
            }
            if (type.equals("MPAA Rating")) {
                return dvd.getAgeRating();
            }
            if (type.equals("Studio")) {
                return dvd.getStudio();
            }
            if (type.equals("Location")) {
                return dvd.getLocation();
            }
        } else if (col == 1) {
            // Colours are written onto the shared ColoredItem each time this cell is read, so the
            // renderer picks them up; with no filter, both are cleared to null and the renderer
            // falls back to its defaults.
            Filter filter = DVDDataAgent.getInstance().findFilter(dvd);
            if (filter != null) {
                item.setForeground(filter.fgColor);
                item.setBackground(filter.bgColor);
            } else {
                item.setForeground(null);
                item.setBackground(null);
            }
            return item;
        } else if (col == 2) {
            if (dvd.isOnLoan()) {
                return outIcon;
            }
            return null;
        }

        // Reached for column 0 when the configured name matches none of the handled fields, and
        // for any column index other than 0 to 2.
        return "";
    }

    /**
     * Loads the five rating icons and the on-loan icon from the classpath; if anything throws, it
     * prints the stack trace and returns false.
     */
    public boolean loadIcons() {
        try {
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Image img;
            for (int i = 0; i < ratingIcons.length; i++) {
                String path = "/images/sr" + (i + 1) + ".png";
                URL url = getClass().getResource(path);
                img = toolkit.getImage(url);
                ratingIcons[i] = new ImageIcon(img);
                if (ratingIcons[i] == null) {
                    System.err.println("img is null for " + path);
                    return false;
                }
            }

            String path = "/images/out_icon.jpg";
            URL url = getClass().getResource(path);
            img = toolkit.getImage(url);
            outIcon = new ImageIcon(img);
            if (outIcon == null) {
                System.err.println("img is null for " + path);
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    public void sortBy(final int col, final boolean ascending) {
        // Sorting works on an array copy, which then replaces items through Arrays.asList before
        // the table is told the data changed. Column 2 has no branch, so a request for it changes
        // nothing.
        ColoredItem array[] = (ColoredItem[]) items.toArray(new ColoredItem[items.size()]);

        if (col == 0) {
            Arrays.sort(array,
                new Comparator() {
                    String column = "";
                    boolean sortAscending = ascending;

                    {
                        // The configured column is read once, when the comparator is built, so the
                        // whole sort uses a single field.
                        column = AppConfig.getUserDefAlphaColumn();
                    }

                    public int compare(Object o1, Object o2) {
                        ColoredItem item1 = (ColoredItem) o1;
                        ColoredItem item2 = (ColoredItem) o2;
                        DvdItem dvdItem1 = (DvdItem) item1.getValue();
                        DvdItem dvdItem2 = (DvdItem) item2.getValue();
                        String obj1 = "";
                        String obj2 = "";
                        if (column.equals("User Rating")) {
                            obj1 = dvdItem1.getMyRating();
                            obj2 = dvdItem2.getMyRating();
                        } else if (column.equals("Director")) {
                            obj1 = dvdItem1.getDirector();
                            obj2 = dvdItem2.getDirector();
                        } else if (column.equals("MPAA Rating")) {
                            obj1 = dvdItem1.getAgeRating();
                            obj2 = dvdItem2.getAgeRating();
                        } else if (column.equals("Studio")) {
                            obj1 = dvdItem1.getStudio();
                            obj2 = dvdItem2.getStudio();
                        }

                        // Missing values compare as empty strings, which sort before any non-empty
                        // text in ascending order.
                        if (obj1 == null) {
                            obj1 = "";
                        }
                        if (obj2 == null) {
                            obj2 = "";
                        }

                        int result = 0;
                        if (sortAscending) {
                            return obj1.compareTo(obj2);
                        }
                        // Descending order negates the string comparison; ratings are compared as
                        // text, which matches numeric order only for single-digit values.
                        result = obj1.compareTo(obj2);
                        if (result != 0) {
                            result = -result;
                        }
                        return result;
                    }
                }
            );

            items = Arrays.asList(array);
            fireTableDataChanged();
        } else if (col == 1) {
            Arrays.sort(array,
                new Comparator() {
                    private final boolean sortAscending = ascending;

                    public int compare(Object o1, Object o2) {
                        ColoredItem item1 = (ColoredItem) o1;
                        ColoredItem item2 = (ColoredItem) o2;

                        // Flagged items go first in either direction, because this check runs
                        // before the ascending/descending branch.
                        if (item1.isFlagged() && !item2.isFlagged()) {
                            return -1;
                        }
                        if (item2.isFlagged() && !item1.isFlagged()) {
                            return 1;
                        }
                        if (sortAscending) {
                            // Titles are compared by toString and case-sensitively, so "alien"
                            // sorts after "Zulu" in ascending order.
                            int result = item1.toString().compareTo(item2.toString());
                            return result;
                        }

                        int result = item1.toString().compareTo(item2.toString());
                        if (result != 0) {
                            result = -result;
                        }
                        return result;
                    }
                }
            );

            items = Arrays.asList(array);
            fireTableDataChanged();
        }
    }

    /**
     * Clears every item's flags but fires no table event, so the view changes only on its next
     * repaint or data change.
     */
    public void refreshItems() {
        for (int i = 0; i < items.size(); i++) {
            ColoredItem item = (ColoredItem) items.get(i);
            item.clearFlags();
        }
    }
}
