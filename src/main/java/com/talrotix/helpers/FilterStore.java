package com.talrotix.helpers;

import com.talrotix.data.DataStore;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * DESCRIPTION: reads and adds named filters in the data store's filter document
 */
public final class FilterStore {

    /**
     * lists the names of the filters in the data store
     * 
     * @return String[] names
     */
    public static String[] getFilterNames() {
        Document document = DataStore.getInstance().loadFilterDocument();
        List fl = document.selectNodes("/filters/filter");
        String[] output = new String[fl.size()];
        for (int i = 0; i < fl.size(); i++) {
            output[i] = ((Element) fl.get(i)).attributeValue("name");
        }
        return output;
    }

    /**
     * adds a filter with one criteria to the data store
     * 
     * @param filterName
     *            String
     * @param fieldName
     *            String
     * @param fieldValue
     *            String
     */
    public static void addFilter(String filterName, String fieldName, String fieldValue) {
        Document document = DataStore.getInstance().loadFilterDocument();
        Element fl = document.getRootElement().addElement("filter");
        fl.addAttribute("name", filterName);
        Element el = fl.addElement("criteria");
        el.addAttribute("type", fieldName);
        el.addElement("pattern").setText(fieldValue);

        DataStore.getInstance().saveFilters(document);
    }
}
