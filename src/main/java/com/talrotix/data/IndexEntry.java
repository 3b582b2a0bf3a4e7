package com.talrotix.data;

import java.io.Serializable;

/**
 * Component of XmlDocumentFile index.
 */
class IndexEntry implements Serializable {
   /**
    * offset in file where /Start/ tag of the entry is located.
    */
   public long offset;
   public String id;
   /**
    * 'A' for an active record, 'D' for a deleted one.
    */
   public char type;
   public int totalLength;
   /**
    * Number of bytes read after the Start line to get the document.
    */
   public int dataLength;

   public IndexEntry(long offset, char active, int totalLength, int dataLength, String id) {
      this.offset = offset;
      this.type = active;
      this.id = id;
      this.totalLength = totalLength;
      this.dataLength = dataLength;
   }
}
