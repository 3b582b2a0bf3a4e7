/*
 * Read-only list model that shows a caller's List as it stands, by reference; a null list reads as
 * empty, and no change events are fired when the list is altered.
 */
package com.talrotix.models;

import java.util.List;

import javax.swing.AbstractListModel;

/**
 * List model whose contents are any object
 *
 */
public final class ListItemsModel extends AbstractListModel {
	List items = null;
    
    public ListItemsModel(List items_) {
        items = items_;
    }
    
    public Object getElementAt(int index) {
        if (items != null) {
            return items.get(index);
        }
        else {
            return null;
        }
    }
    
    public int getSize() {
        if (items == null) {
            return 0;
        }
        else {
            return items.size();
        }
    }
}
