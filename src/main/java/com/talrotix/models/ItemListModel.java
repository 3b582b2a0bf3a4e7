/*
 * List model over a caller-owned ArrayList that also maps between items and a JList's selected
 * indices, matching items by equality.
 */
package com.talrotix.models;

import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.JList;

import org.apache.commons.lang.ArrayUtils;

public final class ItemListModel extends AbstractListModel {
    ArrayList items = new ArrayList();

    public ItemListModel(ArrayList items_) {
        items = items_;
    }
    
    /**
     * For each wanted item in order, adds every index whose item equals it, so duplicates give
     * several indices and unmatched items give none: items [a, b, a] with selection [a] give [0,
     * 2].
     */
    private int[] indicesOf(ArrayList newSel) {
        ArrayList indices = new ArrayList(newSel.size());
        for (int j = 0; j < newSel.size(); j++) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).equals(newSel.get(j))) {
                    indices.add(new Integer(i));
                }
            }
        }
        return ArrayUtils.toPrimitive((Integer[]) indices
            .toArray(new Integer[indices.size()]));
    }
    
    public void selectItems(JList jl, ArrayList newSel) {
        int[] sel = indicesOf(newSel);
        jl.setSelectedIndices(sel);
    }
    
    public ArrayList selectedItems(JList jl) {
        int[] sel = jl.getSelectedIndices();
        ArrayList a = new ArrayList(sel.length);
        for (int i = 0; i < sel.length; i++) {
            a.add(items.get(sel[i]));
        }
        return a;
    }

    /**
     * Reports a change over the whole list rather than an added interval, so listeners refresh
     * every row.
     */
    public void addItem(Object o) {
    	items.add(o);
    	fireContentsChanged(this, 0, items.size() - 1);
    }
    
    public Object getElementAt(int index) {
        if (items != null) {
            return items.get(index);
        }
        else {
            return null;
        }
    }

    /**
     * A null list is ignored; an index out of range throws from ArrayList.remove.
     */
    public void removeItem(int index) {
    	if(items==null)
    	    return;
    	items.remove(index);
    	fireContentsChanged(this, 0, items.size() - 1);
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
