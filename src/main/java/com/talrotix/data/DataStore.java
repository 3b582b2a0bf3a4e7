/*
 * Abstract base for the record store: it holds one shared instance, builds image paths and URLs
 * under the data directory, and reads and writes the wishlist, genre, filter and report XML files
 * with dom4j. Record access, querying and filtering are left abstract. getInstance creates the
 * single concrete store, points it at the data directory and loads the filter document before
 * handing it out. Each XML load goes through createReader, and a load that finds no file builds a
 * default document in memory instead of failing. The parsed filter document is cached in
 * filterDocument and replaced when saveFilters writes a new one, so getFilterRecords sees the last
 * saved set.
 */
package com.talrotix.data;

import com.talrotix.ListItem;
import com.talrotix.amazon.DVDRec;
import com.talrotix.helpers.AppSettings;
import com.talrotix.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public abstract class DataStore {

  /**
   * Genre names placed into a fresh in-memory genre document when loadGenres finds no genre.xml;
   * the returned list keeps this array order.
   */
  private static final String[] defaultGenres = {
    "Action & Adventure", "Comedy", "Drama", "Science Fiction & Fantasy",
    "Horror", "Documentary", "Kids & Family", "Westerns", "Military & War",
    "Anime & Manga", "Television"
  };

  private Logger log = Logger.getLogger(DataStore.class);
  protected static SimpleDateFormat dateFormat = new SimpleDateFormat();
  /**
   * Set once by getInstance. smallImagePath, largeImagePath and the wishlist and genre methods
   * build paths from it, while the image save and delete, filter and report methods call
   * AppSettings.getDataDir() directly.
   */
  protected String baseDir = null;
  /**
   * Shared by every XML write in this class; getInstance sets its encoding to UTF-8 before any
   * write can happen.
   */
  protected OutputFormat outputFormat = OutputFormat.createPrettyPrint();
  /**
   * Null until getFilterDocument or saveFilters stores a document here.
   */
  private Document filterDocument = null;

  /**
   * Created on the first getInstance call and reused afterwards.
   */
  private static DataStore instance;

  /**
   * Returns the shared store, creating it on first call as a DvdCollection whose output encoding,
   * base directory and filter cache are set before it is returned, so later calls get the same
   * configured object.
   */
  public static DataStore getInstance() {
   if (instance == null) {
     instance = new DvdCollection();
      instance.outputFormat.setEncoding("UTF-8");
      String base = AppSettings.getDataDir();
      instance.baseDir = base;
      // Fills the filter cache at startup; getFilterRecords also calls getFilterDocument, so this
      // only moves the first parse earlier.
      instance.getFilterDocument();
    }
    return instance;
  }

  /**
   * Creates a reader that does not resolve external entities.
   * @return SAXReader
   */
  private static SAXReader createReader() {
    final SAXReader reader = new SAXReader();
    // If the parser rejects the first feature, the second is never attempted; the catch leaves the
    // reader with whatever settings it had reached and still returns it.
    try {
      reader.setFeature(
          "http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature(
          "http://xml.org/sax/features/external-parameter-entities", false);
    } catch (SAXException e) {
      // the parser does not support these features
    }
    return reader;
  }

  /**
   * Writes the bytes to images/large/<id> under the data directory. Returns false only when that
   * path already exists, leaving the stored image untouched; otherwise it returns true, including
   * when image is null and nothing is written, or when the write throws and is only logged.
   */
  public final boolean saveLargeImage(byte[] image, String id)
      throws IOException {
    final String targetPath =
      AppSettings.getDataDir() + "/images/large/" + id;
    File lFile = new File(targetPath);
    if (lFile.exists()) {
      return false;
    }
    // only write when image data is present
    if (image != null) {
      try {
        FileOutputStream ofile = new FileOutputStream(lFile);
        ofile.write(image);
        ofile.close();
      } catch (Exception e) {
        log.error("saving large image", e);
      }
    }
    return true;
  }

  /**
   * Unlike saveLargeImage there is no existence check, so a file already at images/small/<id> is
   * overwritten; the result is true in every case, including a null image or a logged write
   * failure.
   */
  public final boolean saveSmallImage(byte[] image, String id)
      throws IOException {
    final String targetPath =
      AppSettings.getDataDir() + "/images/small/" + id;
    File sFile = new File(targetPath);

    // only write when image data is present
    if (image != null) {
      try {
        FileOutputStream ofile = new FileOutputStream(sFile);
        ofile.write(image);
        ofile.close();
      } catch (Exception e) {
        log.error("saving small image", e);
      }
    }
    return true;
  }

  /**
   *  Deletes the small and large image files of a record.
   * @param rec
   */
  public static void deleteImages(final DVDRec rec) {

    // delete the small image
    if (rec.getSmallImageFile().length() > 0) {
      // An empty name means no image is stored, so nothing is deleted; the result of delete() is
      // ignored, so an already missing file is not an error.
      File f = new File(AppSettings.getDataDir()
          + "/images/small/" + rec.getSmallImageFile());
      f.delete();
    }

    // delete large image
    if (rec.getLargeImageFile().length() > 0) {
      // Same rule for the large image: skipped when its name is empty.
      File f = new File(AppSettings.getDataDir()
          + "/images/large/" + rec.getLargeImageFile());
      f.delete();
    }
  }

  /**
   *  returns the url to the small image associated with the DVDRec
   * @param rec
   * @return  url to the small image
   */
  public final URL smallImageUrl(DVDRec rec) {
    File file = null;
    try {
      // Based on smallImagePath, so it uses baseDir; on MalformedURLException the error is logged
      // and null returned, which callers must check for.
      file = new File(smallImagePath(rec));
      final URL url = file.toURL();
      return url;
    } catch (MalformedURLException ex) {
      log.error("Invalid URL = " + file.getPath(), ex);
      return null;
    }
  }

  /**
   * Example: with baseDir /data and small image name abc.jpg the result is
   * /data/images/small/abc.jpg; an empty name yields /data/images/small/, the directory itself.
   */
  public final String smallImagePath(final DVDRec rec) {
    return baseDir + "/images/small/" + rec.getSmallImageFile();
  }

  /**
   * Same as smallImageUrl but for largeImagePath; returns null after logging a malformed URL.
   */
  public final URL largeImageUrl(DVDRec rec)  {
    File file = null;
    try {
      file = new File(largeImagePath(rec));
      final URL url = file.toURL();
      return url;
    } catch (MalformedURLException ex) {
      log.error("Invalid URL = " + file.getPath(), ex);
      return null;
    }
  }

  public final String largeImagePath(final DVDRec rec) {
    return baseDir + "/images/large/" + rec.getLargeImageFile();
  }

  /**
   * getInstance only ever creates a DvdCollection, so that class supplies the record contract
   * declared below.
   */
  public abstract boolean hasRecord(final String asin);

  public abstract DVDRec getRecord(String guid);

  public abstract boolean hasImdbKey(final String imdbKey);

  public abstract Document getCollectionXml();

  public abstract int getRecordCount();

  public abstract ArrayList getRecords();

  public abstract List getOverdueLoans();

  // Wishlist functions
  public final List loadWishlist() {
    SAXReader reader = createReader();
    FileReader fileReader = null;
    try {
      // FileNotFoundException is an IOException, so an absent wishlist.xml is treated as an empty
      // wishlist rather than an error.
      fileReader = new FileReader(baseDir
          + "/wishlist.xml");
    } catch (IOException ex) {
      fileReader = null;
    }

    Document doc;

    // The in-memory <wishlist> root has no children, so the query below finds nothing and an empty
    // list is returned; nothing is written to disk.
    if (fileReader == null) {
      // could not find file - create the document
      doc = DocumentHelper.createDocument();
      doc.addElement("wishlist");
    } else {
      try {
        // On a parse failure the reader is closed and an empty list returned, the same result as
        // an empty wishlist.
        doc = reader.read(fileReader);
        fileReader.close();
      } catch (Exception e) {
        log.error("loading wishlist", e);
        try { fileReader.close(); } catch (IOException ce) {}
        return new ArrayList();
      }
    }

    // Each /wishlist/dvd element becomes a ListItem labelled with its title, whose value is a
    // HashMap holding asin, releaseDate and imdbid; an absent attribute is stored as an empty
    // string, not null.
    List selected = doc.selectNodes("/wishlist/dvd");

    List ret = new ArrayList(selected.size());
    for (int i = 0; i < selected.size(); i++) {
      Element el = (Element) selected.get(i);

      HashMap map = new HashMap();
      Attribute attr = el.attribute("asin");
      String tmpAttr = "";
      if (attr != null) {
        tmpAttr = attr.getText();
      }
      map.put("asin", tmpAttr);

      attr = el.attribute("releaseDate");
      tmpAttr = "";
      if (attr != null) {
        tmpAttr = attr.getText();
      }
      map.put("releaseDate", tmpAttr);

      attr = el.attribute("imdbid");
      tmpAttr = "";
      if (attr != null) {
        tmpAttr = attr.getText();
      }
      map.put("imdbid", tmpAttr);

      attr = el.attribute("title");
      ListItem li = new ListItem(attr.getText(), map);
      ret.add(li);
    }

    return ret;

  }

  /**
   * Rebuilds wishlist.xml from scratch, one dvd element per item in list order, with the item's
   * display text as title.
   */
  public final void saveWishlist(List wishList) {
    Document doc = DocumentHelper.createDocument();
    Element root = doc.addElement("wishlist");

    for (int i = 0; i < wishList.size(); i++) {
      ListItem li = (ListItem) wishList.get(i);
      Object o = li.getValue();

      Element e = root.addElement("dvd");
      e.addAttribute("title", li.toString());

      // A HashMap value, as loadWishlist produces, has each non-null asin, imdbid and releaseDate
      // copied; any other value is cast to DVDRec and its asin and IMDb id are written.
      if (o instanceof HashMap) {
        HashMap map = (HashMap) o;
        String id = (String) map.get("asin");
        if (id != null) {
          e.addAttribute("asin", id);
        }
        id = (String) map.get("imdbid");
        if (id != null) {
          e.addAttribute("imdbid", id);
        }
        id = (String) map.get("releaseDate");
        if (id != null) {
          e.addAttribute("releaseDate", id);

        }
      } else {
        DVDRec r = (DVDRec) o;
        String id = r.getAsin();
        if (id != null) {
          e.addAttribute("asin", id);
        }
        id = r.getImdbId();
        if (id != null) {
          e.addAttribute("imdbid", id);
        }
        e.addAttribute("imdb", r.getImdbId());
      }
    }

    // An IOException is logged and not rethrown, so callers get no signal that the save failed.
    try {
      FileWriter fw = new FileWriter(baseDir
          + "/wishlist.xml");
      XMLWriter aWriter = new XMLWriter(fw, outputFormat);
      aWriter.write(doc);
      aWriter.close();
    } catch (IOException e) {
      log.error("Saving wishlist", e);
    }

  }

  // genre functions
  public final List loadGenres() {
    SAXReader reader = createReader();
    FileReader fileReader = null;
    try {
      fileReader = new FileReader(baseDir + "/genre.xml");
    } catch (IOException ex) {
      fileReader = null;
    }

    Document doc = null;

    // With no genre.xml the eleven defaultGenres come back in array order; they reach disk only
    // when saveGenres is called.
    if (fileReader == null) {
      // no genre's defined
      doc = DocumentHelper.createDocument();
      Element root = doc.addElement("genre");
      for (int i = 0; i < defaultGenres.length; i++) {
        root.addElement("custom").addAttribute("name", defaultGenres[i]);
      }
    } else {
      try {
        doc = reader.read(fileReader);
        fileReader.close();
      } catch (Exception e) {
        log.error("loading genres", e);
        try { fileReader.close(); } catch (IOException ce) {}
        return new ArrayList();
      }
    }

    // Each /genre/custom element contributes its name attribute, in document order.
    List selected = doc.selectNodes("/genre/custom");
    List ret = new ArrayList(selected.size());
    for (int i = 0; i < selected.size(); i++) {
      Element el = (Element) selected.get(i);
      Attribute attr = el.attribute("name");
      ret.add(attr.getText());
    }
    return ret;
  }

  /**
   * Writes genre.xml in the same genre/custom name shape that loadGenres reads, so a save then
   * load gives the same names in the same order; every list element must be a String.
   */
  public final void saveGenres(List genres) {
    Document doc = DocumentHelper.createDocument();
    Element root = doc.addElement("genre");

    for (int i = 0; i < genres.size(); i++) {
      String category = (String) genres.get(i);
      Element el = root.addElement("custom");
      el.addAttribute("name", category);
    }

    try {
      FileWriter fw = new FileWriter(baseDir +  "/genre.xml");
      XMLWriter aWriter = new XMLWriter(fw, outputFormat);
      aWriter.write(doc);
      aWriter.close();
    } catch (IOException e) {
      log.error("Saving genre", e);
    }
  }

  /**
   * Returns the genres currently being used in the database
   * @return List
   */
  public final List getGenreOptions() {
    List savedGenres = loadGenres();
    // Store field values come first and each saved genre is appended after them; duplicates
    // between the two are kept, and the list returned by queryFieldValues is itself extended and
    // returned.
    List databaseItems = queryFieldValues("getGenre");
    for (int i = 0; i < savedGenres.size(); i++) {
      databaseItems.add(savedGenres.get(i));
    }
    // Add the none option to the beginning of the list
    if (databaseItems.size() > 0
        && !databaseItems.get(0).equals("none")) {
      // Insert the none option
      databaseItems.add(0, "none");
    }
    // Example: field values [Drama] and saved [Comedy] give [none, Drama, Comedy]; if both are
    // empty the list stays empty with no none entry, and if the first value is already none
    // nothing is inserted.
    return databaseItems;
  }

  // Filter functions
  public abstract List getSortedTitles();

  /**
   * ReportDialog calls this with a report's order attribute as the second argument.
   */
  public abstract List filterRecords(List dvdrecs, String xpath);

  /**
   * Queries the distinct values of one record field
   *
   * @param fieldname
   * @return ArrayList
   */
  public abstract ArrayList queryFieldValues(String fieldname);

  public abstract void loadRecords() throws IOException, DocumentException;

  public abstract void removeRecord(DVDRec rec) throws IOException;

  public abstract void updateRecord(DVDRec rec) throws IOException;
  public abstract void updateRecordQuietly(DVDRec rec);

  public abstract void clearCache();

  public abstract void saveRecord(DVDRec rec) throws IOException ;

  public abstract int getDiscCount();

  /**
   * Reads filterlist.xml fresh on each call; with no file, or after any read or parse failure, it
   * returns an empty document with a filters root, so callers do not have to handle null.
   */
  public final Document loadFilterDocument() {
    List list = new ArrayList();
    final String fileName =
      AppSettings.getDataDir() + "/filterlist.xml";
    File file = new File(fileName);
    Document doc = null;
    try {
      SAXReader reader = createReader();
      if (!file.exists()) {
        doc = DocumentFactory.getInstance().createDocument();
        doc.setRootElement(DocumentFactory.getInstance().createElement(
              "filters"));
        return doc;
      }

      FileReader fileReader = new FileReader(file);
      try {
        // The reader is closed in finally whether or not parsing succeeds.
        doc = reader.read(fileReader);
      } finally {
        fileReader.close();
      }
      return doc;
    } catch (IOException e) {
      log.error("retrieving filter list", e);
    } catch (DocumentException e) {
      // A file that does not parse is deleted, so the next load starts from an empty filter set
      // and the next saveFilters writes a new one.
      log.error("retrieving filter list", e);
      // delete the bad file
      file.delete();
    }

    doc = DocumentFactory.getInstance().createDocument();
    doc.setRootElement(DocumentFactory.getInstance().createElement("filters"));
    return doc;

  }

  /**
   * Parses only on first use; later calls return the cached document, including any replacement
   * stored by saveFilters, so changes made to the file by other means are not seen.
   */
  public final Document getFilterDocument() {
    if (filterDocument != null) {
      return filterDocument;
    }
    filterDocument = loadFilterDocument();
    return filterDocument;
  }

  /**
   * Prefers reports.xml in the data directory and otherwise falls back to a /reports.xml classpath
   * resource; returns null when neither exists or on any read or parse error.
   */
  public final Document loadReports() {
    URL url = null;
    final String fileName =
      AppSettings.getDataDir() + "/reports.xml";
    File file = new File(fileName);
    if (file.exists()) {
      try {
        url = file.toURL();
      } catch (MalformedURLException ex) {
        log.error("loading reports", ex);
      }
    } else {
      url = this.getClass().getResource("/reports.xml");
      if (url == null) {
        log.warn("loadReports - reports.xml missing");
        return null;
      }
    }
    try {
      SAXReader reader = createReader();
      InputStream is = url.openStream();
      if (is == null) {
        return null;
      }
      Document doc;
      // The stream is closed in finally even when parsing fails.
      try {
        doc = reader.read(is);
      } finally {
        is.close();
      }
      return doc;
    } catch (IOException e) {
      log.error("loading reports", e);
      return null;
    } catch (DocumentException e) {
      log.error("loading reports", e);
      return null;
    }
  }

  /**
   * A null document is ignored. The cache is replaced only after the write and close succeed; if
   * they throw, the error is only logged and the cache keeps its old document.
   */
  public final void saveFilters(Document doc) {
    try {
      if (doc != null) {
        FileWriter fw = new FileWriter(AppSettings.getDataDir()
                            + "/filterlist.xml");
        XMLWriter aWriter = new XMLWriter(fw, outputFormat);
        aWriter.write(doc);
        aWriter.close();
        filterDocument = doc;
      }
    } catch (Exception e) {
      log.error("saving filters", e);
    }
  }

  /**
   * 
   * Load a saved filter by name
   * @param name is the stored name of the filter
   * @return List that corresponds to the parsed filter.
   */
  public final List getFilterRecords(final String name) {
    // Makes sure the cache is filled, since filterDocument is used directly below.
    getFilterDocument();
    // compare names directly so that quotes in a name cannot change the query
    Element e = null;
    final List filters = filterDocument.selectNodes("/filters/filter");
    // Stops at the first match, so with duplicate names the earliest filter in the document wins.
    // String.valueOf turns a null name into the text null, which matches only a filter literally
    // named that.
    for (int i = 0; i < filters.size() && e == null; i++) {
      final Element filter = (Element) filters.get(i);
      if (String.valueOf(name).equals(filter.attributeValue("name"))) {
        e = filter;
      }
    }
    // An unknown name gives null rather than an empty list.
    if (e == null) {
      return null;
    }
    return parseFilter(e);
  }

  /**
   * ReportDialog reads each entry of the returned list as a ListItem and keeps only its value.
   */
  public abstract List parseFilter(Element filter);
}
