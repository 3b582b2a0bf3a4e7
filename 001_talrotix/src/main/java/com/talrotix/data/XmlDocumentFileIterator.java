package com.talrotix.data;

import java.util.ArrayList;

import org.dom4j.Document;
import org.dom4j.DocumentException;

/**
 * Sequential iterator over the documents of an XmlDocumentFile.
 */
public class XmlDocumentFileIterator {
   /**
    * Snapshot of the owner's entries, taken at construction.
    */
   private Object[] items;
   private XmlDocumentFile owner;
   int position = 0;

   /**
    * Creates an iterator over a snapshot of the given index entries.
    */
   public XmlDocumentFileIterator(ArrayList items, XmlDocumentFile owner) {
      super();
      this.items = items.toArray(new Object[items.size()]);
      this.owner = owner;
   }

   public boolean hasNext() {
      return position < items.length;
   }

   public Document next() throws DocumentException, XmlDocumentFileException {
      // Calling this after hasNext returns false throws ArrayIndexOutOfBoundsException.
      return owner.readDocument(items[position++]);
   }
}
