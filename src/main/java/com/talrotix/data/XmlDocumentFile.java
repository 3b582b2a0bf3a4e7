package com.talrotix.data;

import com.talrotix.amazon.DVDRec;
import com.talrotix.util.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Append-only record file plus a .jrnl side file. Each record is framed as "/Start/<action>,<id>",
 * XML lines, then "/End/". Deletes and replacements only append journal lines. Load drops
 * journal-deleted ids and rewrites the file once the journal exceeds five entries.
 */
public final class XmlDocumentFile {
  private File file; // backing file
  private BufferedWriter sweepWriter;
  private boolean endOfFile;

  private StringBuffer buffer;
  private ArrayList journal;
  private int nextId;
  private OutputFormat format;

  static Class fileClass;

  private static Logger log;
  static {
    Class cls;
    log = Logger.getLogger(((cls = fileClass) != null) ? cls
        : (fileClass = loadClass("com.talrotix.data.XmlDocumentFile")));
  }

  /**
   * The journal is read first, so nextId already exceeds every journaled id before load.
   */
  public XmlDocumentFile(String path) {
    SAXReader reader = new SAXReader();
    buffer = new StringBuffer(10000);
    sweepWriter = null;
    endOfFile = false;
    journal = new ArrayList();
    nextId = 1;

    createFormat();
    file = new File(path);
    readJournal(file.getAbsolutePath());
  }

  private boolean needsSweep() {
    // we sweep after more than five journal entries
    //
    // return true if a full sweep is needed
    if(journal.size() > 5) {
      return true;
    }

    return false;
  }

  /**
   * Ids start at 1 and move past every id seen in the journal and, after load, in the data file.
   */
  public int allocateId() {
    // returns the next free record id
    return nextId++;
  }

  /**
   * A missing file is created with just the header. An existing file's first line must start with
   * "/XmlDocumentFile/". endOfFile is never reset, so a second call on one instance returns no
   * records.
   */
  public ArrayList load() throws Exception {
    BufferedReader reader = null;
    try {
      ArrayList records = new ArrayList();
      File outputFile;
      boolean isMissing = !file.exists();
      String Magic = "/XmlDocumentFile/version=1.0\n";
      String versionLine = null;

      if(isMissing) {
        // missing file, write the header and do general processing
        BufferedWriter out = new BufferedWriter(new FileWriter(file));
        out.write(Magic);
        out.close();
        reader = new BufferedReader(new FileReader(file), 50000);
      } else {
        // a real file
        reader = new BufferedReader(new FileReader(file), 100000);

        versionLine = reader.readLine();
        if(versionLine == null || !versionLine.startsWith("/XmlDocumentFile/")) {
          log.error("File is not a valid XmlDocumentFile: "
              + file.getAbsolutePath());
          throw new IOException("Invalid XmlDocumentFile");
        }
      }

      outputFile = new File(file.getAbsolutePath() + ".tmp");
      // see if a sweep is needed, do so if journal entries > 5
      if(needsSweep()) {
        // readRecord copies each kept record to the temp file
        //
        log.info("sweeping database");
        sweepWriter = new BufferedWriter(new FileWriter(outputFile), 100000);
        sweepWriter.write("/XmlDocumentFile/version=1.0\n");
      }

      log.debug("loading records");
      while(!endOfFile) {
        DVDRec record = readRecord(reader);
        if(record != null) {
          records.add(record);
        }
      }
      log.debug("records loaded - " + records.size());
      reader.close();

      if(sweepWriter != null) {
        sweepWriter.close();
        sweepWriter = null;

        // The old file goes to .bak before the temp file takes its name, so a failed rename leaves
        // the data in .bak. The journal is deleted only after both renames succeed; otherwise it
        // stays for the next load.
        File backupFile = new File(file.getAbsolutePath() + ".bak");
        backupFile.delete();
        if(!file.renameTo(backupFile)) {
          log.error("unable to backup data file to "
              + backupFile.getAbsolutePath());
          throw new IOException("Unable to backup data to "
              + backupFile.getAbsolutePath());
        }
        if(!outputFile.renameTo(file)) {
          String msg = "Unable to rename " + outputFile.getAbsolutePath()
              + " to " + file.getAbsolutePath();
          log.error(msg);
          throw new IOException(msg);
        }

        // the journal can now be discarded, the sweep added only non-deleted
        // entries the latest versions of any added records
        //
        String journalFilePath = file.getAbsolutePath() + ".jrnl";
        File journalFile = new File(journalFilePath);
        journalFile.delete();
        journal = new ArrayList();
      }
      return records;
    }

    catch(Exception e) {
      if(reader != null) {
        try {
          reader.close();
        } catch(IOException e2) {
        }
      }
      if(sweepWriter != null) {
        try {
          sweepWriter.close();
        } catch(IOException e2) {
        }
        sweepWriter = null;
      }
      // Every failure reaches the caller as a DataException carrying only the cause's text.
      throw new DataException(e);
    }
  }

  /**
   * Any delete entry for the id hides it, whatever its position relative to the add.
   */
  private boolean isDeletedId(String key) {
    // return true if this record is marked for delete
    // the journal entries are in timestamp order
    for(int i = 0; i < journal.size(); i++) {
      JournalEntry jrnl = (JournalEntry)journal.get(i);
      if(jrnl.getId().equals(key) && jrnl.isDelete()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Each line is "<action>|<id>". A malformed line, such as one with no '|' or a non-numeric id,
   * deletes the journal file, but entries read before it stay in memory.
   */
  private void readJournal(String path) {
    // a corrupted journal file is discarded
    //
    BufferedReader infile = null;
    File jrnlFile = null;
    try {
      String journalFilePath = path + ".jrnl";
      jrnlFile = new File(journalFilePath);
      String line;
      if(!jrnlFile.exists()) {
        log.warn("journal file missing");
        return;
      }
      infile = new BufferedReader(new FileReader(journalFilePath));
      while((line = infile.readLine()) != null) {
        String[] args = line.split("\\|"); //split on |
        JournalEntry entry = new JournalEntry(args[0], args[1]);
        journal.add(entry);
        int journalId = Integer.parseInt(entry.getId());
        if(journalId >= nextId) {
          nextId = journalId + 1;
        }
      }
      return;
    } catch(EOFException e) {

    } catch(Exception e) {
      log.error("problem loading journal - ignoring", e);
      jrnlFile.delete();
      return;
    } finally {
      log.info("journal size = " + journal.size());
      if(infile != null) {
        try {
          infile.close();
        } catch(Exception innerException) {
        }
      }
    }
  }

  /**
   * The writer opens in append mode and closes per entry, so the line is on disk before return.
   */
  private void appendJournal(JournalEntry entry) throws Exception {
    // Adds a complete entry: Action, Id,
    //
    BufferedWriter jrnlWriter = null;
    try {
      String journalFilePath = file.getAbsolutePath() + ".jrnl";
      jrnlWriter = new BufferedWriter(new FileWriter(journalFilePath, true));
      jrnlWriter.write(entry.getAction());
      jrnlWriter.write('|');
      jrnlWriter.write(entry.getId());
      jrnlWriter.newLine();
    } catch(Exception e) {
      log.error("adding to journal", e);
      throw e;
    } finally {
      if(jrnlWriter != null) {
        try {
          jrnlWriter.close();
        } catch(Exception e2) {
        }
      }
    }
  }

  private void createFormat() {
    // pretty-printed UTF-8 output
    format = OutputFormat.createPrettyPrint();
    format.setEncoding("UTF-8");
  }

  public boolean deleteRecord(String id) throws DataException {
    try {
      JournalEntry entry = new JournalEntry("D", id);
      appendJournal(entry);
      return true;
    }

    catch(Exception e) {
      throw new DataException(e);
    }
  }

  public boolean replaceRecord(Document doc, String oldId, String newId)
      throws Exception {
    // mark old as deleted, add another with the new id
    //
    appendJournal(new JournalEntry("D", oldId));
    return appendRecord(doc, newId);
  }

  public boolean appendRecord(Document doc, String id) throws Exception {
    // Is the case when we write a record that does not exist
    // as well as for record replacement. The old record, if
    // applicable must have been deleted (journal entry) first.
    //
    String xml = documentToString(doc);
    FileWriter out = new FileWriter(file, true);
    try {
      writeRecord(out, xml, id); // appends on file
    } finally {
      out.close();
    }
    // The data is written before its "A" entry. Loading consults only "D" entries.
    appendJournal(new JournalEntry("A", id));

    return true;
  }

  private void writeRecord(FileWriter fw, String xmlRecord, String id)
      throws DataException {
    // accepts the data formatted as an XML document
    try {
      // write the start
      fw.write(wrapRecord(id, 'A'));
      // now the xml Document record
      // an always-trailing newline to ensure reader always
      // knows when to stop
      fw.write(xmlRecord);
      fw.write("\n/End/\n");
    } catch(IOException e) {
      throw new DataException(e);
    }
  }

  /**
   * Id "12" with 'A' gives "\n/Start/A,12\n". readRecord relies on this exact layout to pull out
   * the action and id.
   */
  private static String wrapRecord(String id, char action) {
    StringBuffer entry = new StringBuffer();
    entry.append("\n/Start/");
    entry.append(action);
    entry.append(',');
    entry.append(id);
    entry.append('\n');
    return entry.toString();
  }

  private String documentToString(Document doc) {
    try {
      StringWriter mockFile = new StringWriter();
      XMLWriter transformer = new XMLWriter(mockFile, format);
      transformer.write(doc);
      transformer.flush();

      StringBuffer sbuf = mockFile.getBuffer();
      String docString = sbuf.toString();
      transformer.close();
      return docString;
    } catch(Exception e) {
      log.warn("converting xml document to string", e);
      return null;
    }
  }

  /**
   * Lines before "<?xml" inside a record are ignored. A stray "/Start/" inside a record is only
   * logged, and reading goes on to "/End/".
   */
  private DVDRec readRecord(BufferedReader infile) throws Exception {
    // reads the next record; returns null if it is excluded or at end of file
    //
    String line;
    buffer.setLength(0);
    boolean isxml = false;
    String tag;

    // skip to the start tag
    while((tag = infile.readLine()) != null && !tag.startsWith("/Start/")) {
    }

    if(tag == null) {
      // eof, no more records
      endOfFile = true;
      return null;
    }

    // now process the data and end tag in one loop
    while((line = infile.readLine()) != null) {
      if(line.startsWith("/Start/")) {
        log.warn("Found Start tag, expected End in record, skipping");
      }
      if(line.equals("/End/")) {
        break;
      }
      if(line.startsWith("<?xml")) {
        isxml = true;
      }
      if(isxml) {
        buffer.append(line);
        buffer.append('\n');
      }
    }

    if(line == null) {
      // end of file before the End tag
      throw new DataException(
          "Invalid Format: Unexpected EOF, missing End tag for last record");
    }

    // "/Start/" is 7 characters, so index 7 is the action and 9 starts the id: "/Start/A,12" gives
    // 'A' and "12". A non-numeric id aborts the whole load.
    char action = tag.charAt(7);
    String id = tag.substring(9);
    int i = Integer.parseInt(id);
    // Deleted and unparsable records still advance nextId.
    if(i >= nextId) {
      nextId = i + 1;
    }

    // Add if this is a valid Add record, not deleted
    if(action == 'A' && !isDeletedId(id)) {
      try {
        // parse the xml document, never resolving external entities
        SAXReader xmlReader = new SAXReader();
        xmlReader.setEntityResolver(new EntityResolver() {
          public InputSource resolveEntity(String publicId, String systemId) {
            return new InputSource(new StringReader(""));
          }
        });
        Document doc2 = xmlReader.read(new StringReader(buffer.toString()));

        DVDRec record = new DVDRec(doc2.getRootElement().element("dvd"));
        // During a sweep, only parsed, non-deleted records are copied, so excluded or failing
        // records vanish from the rewritten file.
        if(sweepWriter != null) {
          sweepWriter.write(tag);
          sweepWriter.write('\n');
          sweepWriter.write(buffer.toString());
          sweepWriter.write('\n'); // put end on new line
          sweepWriter.write("/End/");
          sweepWriter.write("\n");
        }

        return record;
      } catch(Exception e) {
        log.warn("DVDRec creation exception - skipped", e);
        return null;
      }
    }

    log.debug("excluding record id " + id);

    return null;
  }

  private static Class loadClass(String name) {
    // utility method to return the class
    try {
      return Class.forName(name);
    } catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
