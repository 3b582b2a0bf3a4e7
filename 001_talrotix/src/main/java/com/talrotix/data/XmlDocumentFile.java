package com.talrotix.data;

import com.talrotix.util.AppLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * This file-based data storage manages XML documents provided by org.dom4j.Document so that only
 * the specific document is retrieved, not the entire file. An API is provided that allows adding,
 * replacing, and deleting documents from the file. The file can be read using a sequential
 * iterator.
 * 
 * The methods within this class are not synchronized. Synchronization should be handled using an
 * external layer that provides read/write locks.
 */
public class XmlDocumentFile {
   private static final AppLogger log = AppLogger.forClass(XmlDocumentFile.class);

   /** parses stored documents */
   private SAXReader saxReader = new SAXReader();

   /**
    * Every file starts with this line; the constructor rejects an existing file whose first line
    * lacks the "/XmlDocumentFile/" prefix.
    */
   private final String fileHeader = "/XmlDocumentFile/version=1.0\n";
   private final byte[] padding = "                                                  ".getBytes();
   private OutputFormat outputFormat;

   /** random access to the file for adding/removing */
   RandomAccessFile randomAccessFile;
   private boolean dirty = false;
   File dataFile = null;

   /** buffer for reading record content, grown when needed */
   byte[] readBuffer = new byte[20000];

   /** true when records will be appended even if there is a free space in the file */
   private boolean freeSpaceDisabled = true;

   /** list of deleted entries, used for free space list */
   ArrayList deletedEntries = new ArrayList();

   /** list of active records maintained as we change the index */
   ArrayList activeEntries = null;

   /**
    * 2 skips a record whose End tag is missing when the next Start tag is found; any other value
    * fails the index build.
    */
   private int recoveryMode = 1;

   /**
    * Create new XmlDocumentFile if the path does not exist and open it. The document index will be
    * completely built at startup and entries will be read in randomly when needed.
    */
   public XmlDocumentFile(String path) throws XmlDocumentFileException {
      this(new File(path), 1);
   }

   /**
    * Creates new XmlDocumentFile if the path does not exist and open it. The document index will be
    * completely built at startup and entries will be read in randomly when needed.
    */
   public XmlDocumentFile(File file, int recoveryMode) throws XmlDocumentFileException {
      dataFile = file;
      this.recoveryMode = recoveryMode;
      try {
         int newFile = 0;
         initOutputFormat();
         // do not resolve external entities of stored documents
         saxReader.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
               return new InputSource(new StringReader(""));
            }
         });
         if (!file.exists()) {
            newFile = 1;
         }
         if (newFile == 0) {
            if (!file.canWrite()) {
               JOptionPane.showMessageDialog(null, new String[] {
                  "The file " + file.getAbsolutePath() + " is READ-ONLY.",
                  "Please change to READ-WRITE before proceeding." });
               System.exit(0);
            }
         }

         randomAccessFile = new RandomAccessFile(file, "rw");
         if (newFile != 0) {
            // write signature at beginning of file
            randomAccessFile.write(fileHeader.getBytes());
         } else {
            String header = randomAccessFile.readLine();
            if (header == null || !header.startsWith("/XmlDocumentFile/")) {
               log.warn("File is not a valid XmlDocumentFile: " + file.getAbsolutePath());
               throw new IOException("Invalid XmlDocumentFile");
            }
         }

         if (activeEntries == null) {
            log.debug("building index");
            // A separate reader scans from the start. The header line is not a Start tag, so
            // readIndexEntry skips it. ISO-8859-1 reads each byte as one character, so the
            // counted characters are the byte offsets that seek uses.
            CountingBufferedReader reader = new CountingBufferedReader(new InputStreamReader(new FileInputStream(file), "ISO-8859-1"), 50000);
            try {
            activeEntries = new ArrayList();
            /*
             * Entries:	/Start/A,123
             * ## A = active (D = deleted), 123 = ID
             */
            while (true) {
               IndexEntry indexEntry = readIndexEntry(reader);
               if (indexEntry == null) {
                  break;
               } else {
                  if (indexEntry.type == 'A') {
                     activeEntries.add(indexEntry);
                  } else {
                     deletedEntries.add(indexEntry);
                  }
               }
            }
            log.debug("index built");
            } finally {
               reader.close();
            }
         }
      } catch (Exception e) {
         close();
         throw new XmlDocumentFileException(e);
      }

      log.debug("index size = " + activeEntries.size());
   }

   /**
    * Return sequential iterator for reading through every document in the file.
    */
   public XmlDocumentFileIterator iterator() {
      // The iterator copies the entry list, so later adds and deletes do not change which entries
      // it visits.
      return new XmlDocumentFileIterator(activeEntries, this);
   }

   /**
    * Closes this XmlDocumentFile -- this object should be discarded after calling this method.
    */
   public void close() {
      // Errors on close are ignored; the instance cannot be used afterwards.
      try {
         if (randomAccessFile != null) {
            randomAccessFile.close();
         }
         randomAccessFile = null;
      } catch (Exception fubar) {
      }
   }

   private void initOutputFormat() {
      outputFormat = OutputFormat.createPrettyPrint();
      outputFormat.setEncoding("UTF-8");
   }

   /**
    * Returns count of active records in the file.
    */
   public int getActiveCount() {
      return activeEntries.size();
   }

   /**
    * Returns count of deleted records in the file.
    */
   public int getDeletedCount() {
      return deletedEntries.size();
   }

   /**
    * Reads and parses the document of the given index entry.
    */
   protected Document readDocument(Object index) throws XmlDocumentFileException, DocumentException {
      try {
         if (!(index instanceof IndexEntry)) {
            return null;
         }
         IndexEntry indexEntry = (IndexEntry) index;
         randomAccessFile.seek(indexEntry.offset);
         // Consumes the Start line, so the following read begins at the document data.
         String temp = randomAccessFile.readLine();
         if (!temp.startsWith("/Start/")) {
            log.error("Expected Start tag - index out of sync.");
            return null;
         }

         // read data into memory
         if (indexEntry.dataLength >= readBuffer.length) {
            readBuffer = new byte[indexEntry.dataLength];
         }
         if (randomAccessFile.read(readBuffer, 0, indexEntry.dataLength) != indexEntry.dataLength) {
            log.error("read() returned differing byte size for id " + indexEntry.id);
            throw new XmlDocumentFileException("Invalid Format: read() returned fewer bytes than expected for id " + indexEntry.id);
         }

         // parse data into XML Document
         String docAsString = new String(readBuffer, 0, indexEntry.dataLength);
         StringReader stringReader = new StringReader(docAsString);
         Document doc = saxReader.read(stringReader);
         stringReader.close();
         return doc;
      } catch (IOException e) {
         throw new XmlDocumentFileException(e);
      }
   }

   /**
    * Delete the document for the given id. If the id can not be found, an error is logged and
    * false is returned.
    * 
    * @param id
    *           Id of document.
    * @exception XmlDocumentFileException
    *               Underlying IOException that should be treated as fatal.
    * @return False if warning condition occurs -- document for id not found in index.
    */
   public boolean deleteDocument(String id) throws XmlDocumentFileException {
      try {
         // read from index
         int idx = indexOfId(id);
         if (idx == -1) {
            log.error("Document for ID " + id + " not found.");
            return false;
         }
         IndexEntry entry = (IndexEntry) activeEntries.get(idx);
         if (entry == null) {
            return false;
         } else {
            // only seek/write to file if format is correct
            if (verifyRecordAt(entry.offset) == true) {
               randomAccessFile.write("/Start/D".getBytes());
               activeEntries.remove(idx);
               deletedEntries.add(entry);
               return true;
            }
            return false;
         }

      } catch (IOException e) {
         throw new XmlDocumentFileException(e);
      }
   }

   /**
    * Checks that a Start tag is at the offset and leaves the file positioned there.
    * 
    * @return false if no Start tag is found at the offset
    */
   private boolean verifyRecordAt(long offset) throws IOException {
      // seek to offset and validate the record is in the correct format
      // prior to overwriting the record in place.
      randomAccessFile.seek(offset);
      String temp = randomAccessFile.readLine();
      if (!temp.startsWith("/Start/")) {
         JOptionPane.showMessageDialog(null, new String[] { "Unable to modify data file due to a format error.",
            "This may be a bug or your data file may be damaged.", "Please contact support@vendor.example" });
         return false;
      }

      randomAccessFile.seek(offset);
      return true;
   }

   /**
    * Linear scan over the active entries; with duplicate ids, the first match wins.
    */
   private int indexOfId(String id) {
      for (int i = 0; i < activeEntries.size(); i++) {
         IndexEntry indexEntry = (IndexEntry) activeEntries.get(i);
         if (indexEntry.id.equals(id)) {
            return i;
         }
      }
      return -1;
   }

   /**
    * Replace a XML document in the file.
    */
   public boolean replaceDocument(Document newDocument, String id) throws XmlDocumentFileException {
      // read from index
      int idx = indexOfId(id);
      if (idx == -1) {
         log.error("Document for ID " + id + " not found.");
         return false;
      }
      IndexEntry entry = (IndexEntry) activeEntries.get(idx);
      if (entry == null) {
         return false;
      } else {
         // ensure proper format prior to overwrite
         if (documentToString(newDocument) == null) {
            return false;
         }
         // mark the existing entry deleted, then add the new one
         try {
            // The old record is marked deleted before the new one is written, so its id is never
            // active twice in the file.
            if (verifyRecordAt(entry.offset) == true) {
               randomAccessFile.write("/Start/D".getBytes());
            } else {
               return false;
            }
            activeEntries.remove(idx);
            deletedEntries.add(entry);
            return addDocument(newDocument, id);
         } catch (IOException e) {
            throw new XmlDocumentFileException(e);
         }
      }
   }

   /**
    * Add a new XML document to the file.
    */
   public boolean addDocument(Document newDocument, String id) throws XmlDocumentFileException {
      String xmlStr = documentToString(newDocument);
      if (xmlStr == null) {
         throw new XmlDocumentFileException("Unable to convert document to string for id " + id);
      }

      // Returns false while freeSpaceDisabled is set, so the document is appended.
      if (reuseDeletedSlot(xmlStr, id) == true) {
         return true;
      }

      // write new entry at end of file.
      IndexEntry newEntry = null;
      try {
         // The lengths here are provisional; appendRecord sets offset, totalLength and dataLength.
         newEntry = new IndexEntry(randomAccessFile.length(), 'A', xmlStr.length(), 0, id);
      } catch (IOException e) {
         throw new XmlDocumentFileException(e);
      }
      appendRecord(newEntry, xmlStr, id);
      activeEntries.add(newEntry);
      return true;
   }

   /**
    * Writes the document into a large enough deleted slot, if free space reuse is enabled.
    * 
    * @return true if a deleted slot was reused
    * @throws XmlDocumentFileException
    */
   private boolean reuseDeletedSlot(String xmlStr, String id) throws XmlDocumentFileException {
      // find empty slot
      if (freeSpaceDisabled) {
         return false;
      }
      // A slot must be at least 20 characters larger than the document.
      int idx = findFreeSlot(xmlStr.length() + 20);

      if (idx != -1) {
         // replace deleted entry in place instead of appending
         IndexEntry oldEntry = (IndexEntry) deletedEntries.get(idx);
         writeInPlace(oldEntry, xmlStr, id);
         deletedEntries.remove(idx);
         activeEntries.add(oldEntry);
         return true;
      }
      return false;
   }

   /**
    * Overwrites the record of the given entry with the document.
    * 
    * @throws XmlDocumentFileException
    */
   private void writeInPlace(IndexEntry oldEntry, String xmlStr, String id) throws XmlDocumentFileException {
      try {
         int length = xmlStr.length();
         oldEntry.id = id;
         oldEntry.type = 'A';

         randomAccessFile.seek(oldEntry.offset);
         randomAccessFile.write(buildStartTag(oldEntry).getBytes());

         randomAccessFile.write(xmlStr.getBytes());
         // fill rest of slot with blanks before the '\n'
         if (length < oldEntry.dataLength) {
            int x = (oldEntry.dataLength - length) / padding.length;
            int leftover = (oldEntry.dataLength - length) % padding.length - 1;
            for (int i = 0; i < x; i++)
               randomAccessFile.write(padding);
            for (int i = 0; i < leftover; i++)
               randomAccessFile.writeByte(' ');
            randomAccessFile.writeByte('\n');
         }
         randomAccessFile.write("\n/End/\n".getBytes());
      } catch (IOException e) {
         throw new XmlDocumentFileException(e);
      }
   }

   /**
    * Writes the document as a new record at the end of the file.
    * 
    * @throws XmlDocumentFileException
    */
   private void appendRecord(IndexEntry newEntry, String xmlStr, String id) throws XmlDocumentFileException {
      try {
         byte[] data = xmlStr.getBytes();
         int length = data.length;
         newEntry.id = id;
         newEntry.type = 'A';
         newEntry.offset = randomAccessFile.length();
         randomAccessFile.seek(newEntry.offset);
         String startTag = buildStartTag(newEntry);
         // The Start tag begins with '\n', so the stored offset is one past the end of file, where
         // "/Start/" begins.
         newEntry.offset++; // adjust for initial linefeed placed in file

         randomAccessFile.write(startTag.getBytes());
         randomAccessFile.write(data);
         newEntry.totalLength = length + startTag.length();
         newEntry.dataLength = length;

         // terminate new entry
         randomAccessFile.write("\n/End/\n".getBytes());
      } catch (IOException e) {
         throw new XmlDocumentFileException(e);
      }
   }

   /**
    * Builds the Start tag line of the entry.
    */
   private String buildStartTag(IndexEntry newEntry) {
      StringBuffer temp = new StringBuffer();
      temp.append("\n/Start/");
      temp.append(newEntry.type);
      temp.append(',');
      temp.append(newEntry.id);
      temp.append('\n');
      return temp.toString();
   }

   /**
    * Returns the first deleted entry whose totalLength is at least length, or -1.
    */
   private int findFreeSlot(int length) {
      if (freeSpaceDisabled) {
         return -1;
      }
      // find free slot in list
      for (int i = 0; i < deletedEntries.size(); i++) {
         IndexEntry entry = (IndexEntry) deletedEntries.get(i);
         if (length <= entry.totalLength) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Serializes the document, or returns null if that fails.
    */
   private String documentToString(Document newDocument) {
      try {
         StringWriter writer = new StringWriter();
         XMLWriter xmlWriter = new XMLWriter(writer, outputFormat);
         xmlWriter.write(newDocument);
         xmlWriter.flush();
         String str = writer.getBuffer().toString();

         // disposing
         xmlWriter.close();

         return str;
      } catch (Exception e) {
         log.warnWithThrowable("converting xml document to string", e);
         return null;
      }
   }

   /**
    * Returns null at EOF. Offsets come from the reader's character count, one per byte, and are
    * taken before the Start line. A Start tag with no End tag before EOF always throws, whatever
    * the recovery mode.
    */
   private IndexEntry readIndexEntry(CountingBufferedReader reader) throws XmlDocumentFileException {
      IndexEntry indexEntry = null;
      try {
         long offset = reader.getCharsRead();
         String line = reader.readLine();
         if (line == null) { // return if EOF reached
            return null;
         }
         if (!line.startsWith("/Start/")) {
            // skip lines until the next Start tag
            offset = reader.getCharsRead();
            // Lines outside a record are skipped; offset tracks the start of each line, so it ends
            // on the Start line.
            while ((line = reader.readLine()) != null && !line.startsWith("/Start/")) {
               offset = reader.getCharsRead();
            }
         }
         if (line == null) {
            return null;
         }
         long currentOffset = offset;
         String temp;
         while ((temp = reader.readLine()) != null && !temp.equals("/End/")) {
            if (temp.startsWith("/Start/")) {
               // recovery mode 2 skips a record without End tag instead of failing
               if (recoveryMode != 2) {
                  log.error("Found Start tag, expected End in record at " + offset);
                  throw new XmlDocumentFileException("Invalid Format: Found Start tag, expected End.");
               }
               log.warn("Found Start tag, expected End in record at " + offset + ", skipping");
               // The broken record is dropped and the entry starts at the later Start tag.
               offset = currentOffset;
               line = temp;
            }
            currentOffset = reader.getCharsRead();
         }
         
         if (temp == null) {
            throw new XmlDocumentFileException("Invalid Format: Unexpected EOF, missing End tag for last record");
         }
         
         // "/Start/" is 7 characters, so index 7 is the type and the id follows the comma.
         // Example: "/Start/A,123" gives type 'A' and id "123".
         char type = line.charAt(7);
         String id = line.substring(9);
         // Spans from the start of the Start line to the start of the End line.
         int totalLength = (int) (currentOffset - offset);
         int dataLength = (int) (currentOffset - offset) - (line.length() + 3);
         indexEntry = new IndexEntry(offset, type, totalLength, dataLength, id);
      } catch (IOException e) {
         throw new XmlDocumentFileException(e);
      }
      return indexEntry;
   }

   /**
    * Writes a copy holding only active records and the lines before the first record, then renames
    * the original to ".old" and the copy to the original name.
    */
   public static boolean repairFile(String filename) {
      try {
         File orig = new File(filename);
         File newfile = new File(filename + ".tmp");
         BufferedReader reader = new BufferedReader(new FileReader(orig));
         BufferedWriter writer = new BufferedWriter(new FileWriter(newfile));

         String temp = null;
         boolean olddata = true;

         try {
            while ((temp = reader.readLine()) != null) {
               if (temp.startsWith("/Start/A")) {
                  olddata = true;
                  // the '\n' keeps tags from running together
                  writer.write('\n');
               } else if (temp.startsWith("/Start/D")) {
                  // Deleted records are dropped until the next active Start tag; "/StartD" is
                  // treated the same way.
                  olddata = false;
               } else if (temp.startsWith("/StartD")) {
                  olddata = false;
               }
               if (olddata == true) {
                  writer.write(temp);
                  writer.write('\n');
               }
            }
         } catch (Exception fubar) {
            log.warnWithThrowable("during repair -- stopped", fubar);
            reader.close();
            writer.close();
            return false;
         }
         reader.close();
         writer.close();
         orig.renameTo(new File(filename + ".old"));
         newfile.renameTo(orig);
         return true;
      } catch (Exception fubar) {
         log.errorWithThrowable("repairing data file", fubar);

         return false;
      }
   }


} // end class XmlDocumentFile
