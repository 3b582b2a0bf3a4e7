/*
 * Keeps an in-memory list of DVD records loaded from talrotix.data under baseDir and mirrors adds,
 * updates and removals to that file through an XmlDocumentFile. loadRecords must run first, since
 * it creates the store that every write goes through and replaces the list. Lookups, counts,
 * sorting, filtering and XML export scan the list linearly, casting each element to DVDRec. Adds
 * and updates take a fresh id from the store, and removals and updates journal a delete of the old
 * id.
 */
package com.talrotix.data;

import com.talrotix.ListItem;
import com.talrotix.amazon.DVDRec;
import com.talrotix.helpers.AppSettings;
import com.talrotix.helpers.RecordMatcher;
import com.talrotix.util.Logger;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public final class DvdCollection extends DataStore {
  /**
   * Set by loadRecords and nulled by clearCache; record writes go through it, so they depend on
   * loadRecords having run.
   */
  XmlDocumentFile store;

  public DvdCollection() {
  }

  /**
   * Linear scan returning true on the first exact, case-sensitive ASIN match; a null or empty asin
   * is false without scanning.
   */
  public final boolean hasRecord(String asin) {
    if(StringUtils.isEmpty(asin)) {
      return false;
    }

    for(int i = 0; i < records.size(); i++) {
      DVDRec rec = (DVDRec)records.get(i);

      if(rec.getAsin().equals(asin)) {
        return true;
      }
    }

    return false;
  }

  public final DVDRec getRecord(String asin) {
    if(StringUtils.isEmpty(asin)) {
      return null;
    }

    for(int i = 0; i < records.size(); i++) {
      DVDRec rec = (DVDRec)records.get(i);

      if(rec.getAsin().equals(asin)) {
        return rec;
      }
    }

    return null;
  }

  public final boolean hasImdbKey(String imdbKey) {
    if(imdbKey == null || imdbKey.length() == 0) {
      return false;
    }

    for(int i = 0; i < records.size(); i++) {
      DVDRec rec = (DVDRec)records.get(i);

      if(rec.getImdbKey().equals(imdbKey)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Sums disc counts stored as strings, skipping any that do not parse, so "2", "" and "3" total
   * 5.
   */
  public final int getDiscCount() {
    int total = 0;
    for(int i = 0; i < records.size(); i++) {
      DVDRec rec = (DVDRec)records.get(i);

      try {
        int numDiscs = Integer.parseInt(rec.getDiscs());
        total += numDiscs;
      } catch(Exception ignore) {
      }
    }

    return total;
  }

  public final Document getCollectionXml() {
    // builds an xml document of the dvd collection
    Document doc = DocumentHelper.createDocument();
    Element root = doc.addElement("titles");
    root.addAttribute("region", AppSettings.getHomeRegionCode());

    for(int index = 0; index < records.size(); index++) {
      DVDRec rec = (DVDRec)records.get(index);
      // A record is left out when its rating starts with X in either case, or when both ASIN and
      // IMDb id are empty.
      boolean include = true;
      String rating = rec.getRating();
      if((rating.startsWith("X")) || (rating.startsWith("x"))) {
        include = false;
      }
      if((rec.getAsin().length()) == 0 && (rec.getImdbId().length() == 0)) {
        include = false;
      }
      if(include) {
        String asin = rec.getAsin();
        String title = rec.getTitle();
        String imdbId = rec.getImdbId();
        String myRating = rec.getMyRating();
        String region = rec.getRegion();
        Element movie = root.addElement("dvd");
        movie.addAttribute("asin", asin);
        movie.addAttribute("title", title);
        movie.addAttribute("imdbid", imdbId);
        // This attribute carries getMyRating, not the getRating value tested above.
        movie.addAttribute("rating", myRating);
        movie.addAttribute("region", region);
      }
    }
    return doc;
  }

  public final int getRecordCount() {
    return records.size();
  }

  /**
   * Returns the live list, so caller changes alter the collection but are not written to disk.
   */
  public final ArrayList getRecords() {
    return records;
  }

  public final List getOverdueLoans() {
    ArrayList listItems = new ArrayList();
    Calendar now = Calendar.getInstance();
    Date today = new Date();

    for(int i = 0; i < records.size(); i++) {
      DVDRec rec = (DVDRec)records.get(i);

      String checkoutDate = rec.getLoanDate();
      if(checkoutDate.length() == 0) {
        continue;
      }

      String loanDays = rec.getLoanDays();
      try {
        // checks for overdue items
        int days = Integer.parseInt(loanDays);
        now.setTime(dateFormat.parse(checkoutDate));
        now.add(Calendar.DAY_OF_YEAR, days);
        Date dueDate = now.getTime();
        // Due date is loan date plus loan days: a loan dated ten days ago with 7 loan days fell
        // due three days ago and is listed; with 14 days it is not.
        if(dueDate.before(today)) {
          listItems.add(new ListItem(rec.getTitle(), rec));
        }
      } catch(Exception e1) {
        this.log
            .error("Parsing loan due info: [" + rec.getLoanDate() + ","
                + rec.getLoanDays() + "]", e1);
      }
    }
    return listItems;
  }

  /**
   * Titled records become ListItems sorted by their toString text in case-sensitive String order;
   * untitled records are left out.
   */
  public final List getSortedTitles() {
    ArrayList<ListItem> listItems = new ArrayList<ListItem>(records.size());
    for(int i = 0; i < records.size(); i++) {
      DVDRec rec = (DVDRec)records.get(i);
      if(rec.getTitle().length() != 0) {
        listItems.add(new ListItem(rec.getTitle(), rec));
      }
    }
    Collections.sort(listItems, new Comparator() {
      @Override
      public int compare(Object left, Object right) {
        ListItem rec1 = (ListItem)left;
        ListItem rec2 = (ListItem)right;

        return rec1.toString().compareTo(rec2.toString());
      }
    });
    return listItems;
  }

  /**
   * Sorts a new list built from the argument, which shadows the field; untitled records are
   * dropped and the input is not reordered.
   */
  public final List filterRecords(List records, final String sortKey) {
    ArrayList sortRecords = new ArrayList(records.size());
    for(int i = 0; i < records.size(); i++) {
      DVDRec rec = (DVDRec)records.get(i);
      if(rec.getTitle().length() != 0) {
        sortRecords.add(rec);
      }
    }
    Collections.sort(sortRecords, new Comparator() {
      private String key;
      private int mode;
      {
        key = sortKey;

        // Keys match exactly; any other key leaves mode at its default 0, so sorting falls back to
        // title order.
        if(key.equals("title")) {
          mode = 0;
        } else if(key.equals("genre,title")) {
          mode = 1;
        } else if(key.equals("location,title")) {
          mode = 3;
        }

      }

      public int compare(Object left, Object right) {
        DVDRec rec1 = (DVDRec)left;
        DVDRec rec2 = (DVDRec)right;
        int compare = 0;
        String genre1;
        String genre2;
        if(mode == 1) {
          genre1 = rec1.getGenre();
          genre2 = rec2.getGenre();

          // Equal genres fall back to title, so Drama/B, Drama/A, Comedy/Z sort as Comedy/Z,
          // Drama/A, Drama/B.
          if(genre1.equals(genre2)) {
            compare = rec1.getTitle().compareTo(rec2.getTitle());
          } else {
            compare = genre1.compareTo(genre2);
          }

        } else if(mode == 0) {
          compare = rec1.getTitle().toString().compareTo(rec2.getTitle());
        } else if(mode == 3) {
          genre1 = rec1.getLocation();
          genre2 = rec2.getLocation();
          if(genre1.equals(genre2)) {
            compare = rec1.getTitle().compareTo(rec2.getTitle());
          } else {
            compare = genre1.compareTo(genre2);
          }

        }
        return compare;
      }
    });
    return sortRecords;
  }

  /**
   * Calls the no-argument getter named by key, such as "getGenre", on every record and returns its
   * distinct trimmed non-empty values, HTML-unescaped and sorted.
   */
  public final ArrayList queryFieldValues(String key) {
    try {
      Class rc = dvdRecClass;
      if(rc == null) {
        dvdRecClass = rc = classForName("com.talrotix.amazon.DVDRec");
      }

      Method method = rc.getMethod(key, (Class[])null);

      HashMap sorter = new HashMap();
      ArrayList list = new ArrayList(records.size());
      for(int i = 0; i < records.size(); i++) {
        DVDRec rec = (DVDRec)records.get(i);
        String name = (String)method.invoke(rec, (Object[])null);

        if(name != null && name.length() > 0) {
          // Duplicates are removed before unescaping, so "A&amp;B" and "A&B" both end up in the
          // list as "A&B".
          sorter.put(name.trim(), null);
        }
      }

      Iterator iter = sorter.keySet().iterator();
      while(iter.hasNext()) {
        String name = (String)iter.next();
        list.add(StringEscapeUtils.unescapeHtml(name));
      }
      Collections.sort(list);
      return list;
    } catch(Exception e) {
      this.log.error("loading field list: " + key, e);
    }
    return new ArrayList();
  }

  /**
   * Opens talrotix.data under baseDir. A failure is only logged, and records keeps its previous
   * contents.
   */
  public final void loadRecords() throws IOException, DocumentException {
    try {
      String basePath = baseDir + "/talrotix.data";
      store = new XmlDocumentFile(basePath);
      // The list is replaced, not merged, so a list taken earlier from getRecords no longer
      // reflects the collection.
      records = store.load();
    } catch(Exception e) {
      this.log.error("loading data", e);
    }
  }

  /**
   * Matches by id with null-safe equality, so two null ids count as equal; only the first match is
   * removed.
   */
  public final void removeRecord(DVDRec movie) throws IOException {
    for(int i = 0; i < records.size(); i++) {
      DVDRec item = (DVDRec)records.get(i);
      String id1 = item.getId();
      String id2 = movie.getId();
      if(StringUtils.equals(id1, id2)) {
        // Memory changes before the journal; if the delete entry cannot be written, the failure is
        // only logged and the record stays out of the list.
        records.remove(i);
        // remove and clear from data
        try {
          store.deleteRecord(movie.getId());
          return;
        } catch(Exception e) {
          this.log.error("deleting id " + movie.getId());
        }
        return;
      }
    }
    this.log
        .error("Unexpected Error: element to be deleted is missing from XML source: "
            + movie.toString());
  }

  public final void updateRecord(DVDRec movie) throws IOException {
    try {
      // find this record so we can update in memory

      String oldId;
      String id2;
      int i;

      // On exit i is the index of the first record with the same id, or records.size() when none
      // has it.
      for(i = 0; i < records.size(); i++) {
        DVDRec item = (DVDRec)records.get(i);
        if(item.getId().equals(movie.getId())) {
          break;
        }
      }
      if(i == records.size()) {
        this.log
            .error("Unexpected Error: element to be updated is missing from XML source: "
                + movie.toString());
        return;
      }

      // get next id, update to disk before changing id for index
      Document doc = DocumentHelper.createDocument();
      Element root = doc.addElement("dvdlist");
      Element dvd1 = root.addElement("dvd");

      id2 = Integer.toString(nextId());

      // retrieve old id for update deletion, then set as new id
      oldId = movie.getId();
      // If replaceRecord throws, the old id restored here stays on the record and slot i is
      // untouched. Example: id 7 with next id 12 writes the XML as 12, journals a delete of 7,
      // appends 12, then sets id 12.
      movie.setId(id2);
      movie.writeTo(dvd1);
      movie.setId(oldId);
      store.replaceRecord(doc, oldId, id2);
      movie.setId(id2);

      // finally write to index
      records.set(i, movie);
    } catch(Exception e) {
      this.log.error("updating title " + movie.getTitle(), e);
    }
  }

  /**
   * For callers that cannot handle IOException; updateRecord already catches and logs any
   * Exception raised in its body.
   */
  public final void updateRecordQuietly(DVDRec rec) {
    try {
      updateRecord(rec);
    } catch(IOException e) {
      this.log.error("performing lazy update", e);
    }
  }

  /**
   * Writes after this need loadRecords to create a new store.
   */
  public final void clearCache() {
    store = null;
  }

  /**
   * The store's counter starts past the highest id read from its journal and data file and
   * increments on each call.
   */
  private int nextId() {
    return store.allocateId();
  }

  /**
   * Untitled records are refused with a log entry. The record joins the list before the disk
   * append; a failed append takes it out again and throws.
   */
  public final void saveRecord(DVDRec rec) throws IOException {
    if(rec.getTitle().length() == 0) {
      this.log
          .error("An invalid entry was prevented from being added: asin="
              + rec.getAsin());
      return;
    }

    // The id is taken before the append, so the counter advances even when the append fails and
    // the record is removed again.
    String id = Integer.toString(nextId());
    rec.setId(id);
    records.add(rec);

    Document doc = DocumentHelper.createDocument();
    Element root = doc.addElement("dvdlist");
    Element dvd1 = root.addElement("dvd");
    rec.writeTo(dvd1);

    try {
      store.appendRecord(doc, id);
    } catch(Exception e) {
      this.log.error("adding title " + rec.getTitle());
      records.remove(rec);
      throw new IOException("adding title " + rec.getTitle(), e);
    }
  }

  public final List parseFilter(Element filterElement) {
    // evaluate the filter against all records and return the
    // list
    //
    ArrayList results = new ArrayList();
    ArrayList matches = new ArrayList();

    List criteriaList = filterElement.elements("criteria");
    // A filter without criteria children returns every titled record, sorted, without using
    // RecordMatcher.
    if(criteriaList.size() == 0) {
      return this.getSortedTitles();
    }


    try {
      RecordMatcher matcher = new RecordMatcher(filterElement);
      for(int i = 0; i < records.size(); i++) {
        DVDRec rec = (DVDRec)records.get(i);
        boolean result = matcher.matches(rec, matches);
        if(result) {
          results.add(rec);
        }
      }

    } catch(Exception e) {
      // A failure partway through is logged and the records matched before it are still returned.
      this.log.error(
          "Applying filter: " + filterElement.attributeValue("name"), e);
    }
    // Unlike the no-criteria path, matched records without a title are kept.
    ArrayList<ListItem> listResults = new ArrayList<ListItem>(results.size());
    for(int i = 0; i < results.size(); i++) {
      DVDRec rec = (DVDRec)results.get(i);
      listResults.add(new ListItem(rec.getTitle(), rec));
    }
    Collections.sort(listResults, new Comparator() {
      @Override
      public int compare(Object left, Object right) {
        ListItem rec1 = (ListItem)left;
        ListItem rec2 = (ListItem)right;

        return rec1.toString().compareTo(rec2.toString());
      }
    });
    return listResults;
  }

  private Logger log;

  /**
   * Every method here casts its elements to DVDRec, so it must hold only DVDRec objects.
   */
  ArrayList records;

  static Class dvdRecClass;

  static Class selfClass;
  {
    // Runs for each instance before the constructor body; the class is looked up once and cached
    // in selfClass.
    log = Logger.getLogger((selfClass != null) ? selfClass
        : (selfClass = classForName("com.talrotix.data.DvdCollection")));
    records = new ArrayList();
  }

  private static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
