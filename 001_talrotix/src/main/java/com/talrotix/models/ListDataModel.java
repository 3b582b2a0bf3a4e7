/*
 * Read-only list model over a caller-supplied List; a null list shows as empty, and no change
 * events are fired, so later edits to the list go unannounced.
 */
package com.talrotix.models;

import java.util.List;

import javax.swing.AbstractListModel;

public class ListDataModel extends AbstractListModel {
    List items = null;

    public ListDataModel(List items) {
        this.items = items;
    }

    public Object getElementAt(int index) {
        if (items != null) {
            return items.get(index);
        }
        return null;
    }

    public int getSize() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }
}
