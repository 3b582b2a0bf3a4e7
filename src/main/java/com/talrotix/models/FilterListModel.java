package com.talrotix.models;

import java.util.List;

import javax.swing.AbstractListModel;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Implements a ListModel class to display the currently available filters in the
 corresponding list on the sidebar

 */
public final class FilterListModel extends AbstractListModel
{
  Document document = null;

  /**
   * Construct the model to hold the XML representing the filter definitions.
   @param filterDoc Document An XML document specifying the filter definitions.
   */
  public FilterListModel(Document filterDoc)
  {
    document = filterDoc;
    fireContentsChanged(this, 0, getSize());
  }

  public final void refresh()
  {
    fireContentsChanged(this, 0, getSize());
  }

  public final Object getElementAt(int index)
  {
    if (document != null)
    {
      // Rows are the "name" attributes of the root's "filter" children, and index must be within
      // that list.
      List l = document.getRootElement().elements("filter");
      Element filter = (Element) (l.get(index));
      return filter.attributeValue("name");
    }
    else
    {
      return null;
    }
  }

  /**
   * Add a child element with the given name to the root of the xml model.
   @param name String
   */
  public final Element addFilter(String name)
  {
    // The argument names the new element itself, not a name attribute. No change event is fired,
    // so call refresh() afterwards.
    Element newElem = document.getRootElement().addElement(name);
    return newElem;
  }

  public final int getSize()
  {
    int size = 0;

    // With no document the list is empty.
    if (document == null)
      size = 0;
    else
    {
      List l = document.getRootElement().elements("filter");
      size = l.size();
    }

    return size;
  }
}
