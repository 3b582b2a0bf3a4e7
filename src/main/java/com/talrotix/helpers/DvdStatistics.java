package com.talrotix.helpers;

import com.talrotix.amazon.DVDRec;
import com.talrotix.data.DataStore;
import com.talrotix.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// ------------------------------------------------
// File DvdStatistics.java
// -----------------------------------------------

public final class DvdStatistics {

  /**
   * Return stats about directors
   *
   * @return
   */
  public static ArrayList getDirectorTallies() {
    int index;
    Map tally = new HashMap();
    NamedCounter nc;
    List records = DataStore.getInstance().getRecords();

    for (index = 0; index < records.size(); index++) {
      DVDRec dvr = (DVDRec) records.get(index);

      if (dvr.getDirector().length() == 0)
        continue;

      nc = (NamedCounter) tally.get(dvr.getDirector());
      if (nc == null)
        tally.put(dvr.getDirector(), new NamedCounter(dvr.getDirector())); else
        nc.count++;
    }

    // Sort the list
    List lst = new ArrayList(tally.values());

    // Sort descending by count
    Collections.sort(lst, new Comparator() {
      // Higher counts come first; equal counts fall back to ascending name order, so the output
      // order does not depend on HashMap order.
      public final int compare(Object o1, Object o2) {
        NamedCounter g1 = (NamedCounter) o1;
        NamedCounter g2 = (NamedCounter) o2;

        // If counts are equal sort
        // by name instead
        if (g1.count == g2.count)
          return g1.name.compareTo(g2.name);

        return g2.count - g1.count;
      }
    });

    // Remove any unique entries
    Iterator i = lst.iterator();
    while (i.hasNext()) {
      nc = (NamedCounter) i.next();
      if (nc.count == 1) i.remove();
    }

    // The cast holds because lst was built as an ArrayList.
    return (ArrayList) lst;
  }

  /**
   * Return stats about genres including subgenres
   *
   * @return
   */
  public static ArrayList getGenreTallies() {
    int index;
    Map tally = new HashMap();
    NamedCounter nc;
    List records = DataStore.getInstance().getRecords();
    for (index = 0; index < records.size(); index++) {
      DVDRec dvr = (DVDRec) records.get(index);

      if (dvr.getGenre().length() == 0)
        continue;

      nc = (NamedCounter) tally.get(dvr.getGenre());
      if (nc == null)
        tally.put(dvr.getGenre(), new NamedCounter(dvr.getGenre())); else
        nc.count++;

      // Handle subgenre
      if (dvr.getSubgenre().length() > 0) {
        nc = (NamedCounter) tally.get(dvr.getSubgenre());
        if (nc == null)
          tally.put(dvr.getSubgenre(), new NamedCounter(dvr.getSubgenre())); else
          nc.count++;
      }
    }

    // Sort the list
    List lst = new ArrayList(tally.values());

    // Sort descending by count
    Collections.sort(lst, new Comparator() {
      public final int compare(Object o1, Object o2) {
        NamedCounter g1 = (NamedCounter) o1;
        NamedCounter g2 = (NamedCounter) o2;

        // If counts are equal sort
        // by name instead
        if (g1.count == g2.count)
          return g1.name.compareTo(g2.name);

        return g2.count - g1.count;
      }
    });
    return (ArrayList) lst;
  }

  /**
   * Return stats about ratings
   *
   * @return
   */
  public static ArrayList getRatingTallies() {
    int index;
    Map tally = new HashMap();
    NamedCounter nc;
    List records = DataStore.getInstance().getRecords();
    for (index = 0; index < records.size(); index++) {
      DVDRec dvr = (DVDRec) records.get(index);

      if (dvr.getRating().length() == 0)
        continue;

      nc = (NamedCounter) tally.get(dvr.getRating());
      if (nc == null)
        tally.put(dvr.getRating(), new NamedCounter(dvr.getRating())); else
        nc.count++;
    }

    // Sort the list
    List lst = new ArrayList(tally.values());

    // Sort descending by count
    Collections.sort(lst, new Comparator() {
      public final int compare(Object o1, Object o2) {
        NamedCounter g1 = (NamedCounter) o1;
        NamedCounter g2 = (NamedCounter) o2;

        // If counts are equal sort
        // by name instead
        if (g1.count == g2.count)
          return g1.name.compareTo(g2.name);

        return g2.count - g1.count;
      }
    });
    return (ArrayList) lst;
  }

  /**
   * Return stats about aspect ratios
   *
   * @return
   */
  public static ArrayList getAspectTallies() {
    int index;
    Map tally = new HashMap();
    NamedCounter nc;
    List records = DataStore.getInstance().getRecords();
    for (index = 0; index < records.size(); index++) {
      DVDRec dvr = (DVDRec) records.get(index);

      // An empty aspect is not skipped; it is tallied under the empty name.
      String aspect = dvr.getAspect();
      if (aspect.length() > 0)
        aspect.charAt(0);

      nc = (NamedCounter) tally.get(aspect);
      if (nc == null)
        tally.put(aspect, new NamedCounter(aspect)); else
        nc.count++;
    }

    // Sort the list
    List lst = new ArrayList(tally.values());

    // Sort descending by count
    Collections.sort(lst, new Comparator() {
      public final int compare(Object o1, Object o2) {
        NamedCounter g1 = (NamedCounter) o1;
        NamedCounter g2 = (NamedCounter) o2;

        // If counts are equal sort
        // by name instead
        if (g1.count == g2.count)
          return g1.name.compareTo(g2.name);

        return g2.count - g1.count;
      }
    });
    return (ArrayList) lst;
  }

  /**
   * Return stats about decades
   *
   * @return
   */
  public static ArrayList getDecadeTallies() {
    int index;
    Map tally = new HashMap();
    NamedCounter nc;
    List records = DataStore.getInstance().getRecords();
    for (index = 0; index < records.size(); index++) {
      DVDRec dvr = (DVDRec) records.get(index);

      // The year is read from the last four characters. For example, "March 15, 1994" gives "19",
      // so the record is tallied as "1990's". Strings of four characters or fewer, such as "1994"
      // alone, and years not starting with 19 or 20 fall into "Unknown".
      String rd = dvr.getReleaseDate();
      String decade = "Unknown";
      if (rd.length() > 4) {
        int rdl = rd.length();
        String s2 = rd.substring(rdl - 4, rdl - 2);
        if (s2.equals("19") || s2.equals("20"))
          decade = rd.substring(rdl - 4, rdl - 1) + "0's";
      }

      nc = (NamedCounter) tally.get(decade);
      if (nc == null)
        tally.put(decade, new NamedCounter(decade)); else
        nc.count++;
    }

    // Sort the list
    List lst = new ArrayList(tally.values());

    // Sort descending by count
    Collections.sort(lst, new Comparator() {
      public final int compare(Object o1, Object o2) {
        NamedCounter g1 = (NamedCounter) o1;
        NamedCounter g2 = (NamedCounter) o2;

        // If counts are equal sort
        // by name instead
        if (g1.count == g2.count)
          return g1.name.compareTo(g2.name);

        return g2.count - g1.count;
      }
    });

    return (ArrayList) lst;
  }

  /**
   * Sort actor pairs into order, then iterate that list and search for
   * repeats. Store the repeats into a tally and sort that.
   *
   * @return
   */
  public static ArrayList getTopActorPairs() {
    int index;
    Iterator it;
    Map tally = new HashMap();
    TextCounter nc;
    TextCounter g1;
    TextCounter g2;

    // Find all actor pairs
    List records = DataStore.getInstance().getRecords();
    for (index = 0; index < records.size(); index++) {
      DVDRec rec = (DVDRec) records.get(index);

      String[] actors = rec.getActorsList();

      for (int i2 = 0; i2 < actors.length; i2++) {
        // Each actors entry is split on a literal "..."; entries with an empty side are skipped.
        // The map key is both halves joined.
        String[] pair = actors[i2].split("\\.\\.\\.", -1);
        if (pair.length < 2 || pair[0].length() == 0 || pair[1].length() == 0)
          continue;

        nc = (TextCounter) tally.get(pair[0] + pair[1]);
        if (nc == null)
          tally.put(pair[0] + pair[1], new TextCounter(pair[0], pair[1])); else
          nc.count++;
      }
    }

    // Sort pairs into alpha order
    // Sort the list
    List lst = new ArrayList(tally.values());
    // Sorting on text, descending, puts equal texts next to each other, which the grouping loop
    // below relies on.
    Collections.sort(lst, new Comparator() {
      public int compare(Object o1, Object o2) {
        TextCounter g1 = (TextCounter) o1;
        TextCounter g2 = (TextCounter) o2;

        return g2.text.compareTo(g1.text);
      }
    });

    if (lst.isEmpty())
      return new ArrayList();

    // Tally up actors that always play together
    g2 = (TextCounter) lst.get(0);

    List pairs = new ArrayList();
    pairs.add(g2);
    g2.index = g2.count;
    g2.count = 1;
    // Groups runs of equal text into their first entry, whose index becomes the sum of the run's
    // counts and count the number of entries. Counts 2, 1, 1 give index 4 and count 3.
    for (index = 1; index < lst.size(); index++) {
      g1 = (TextCounter) lst.get(index);
      if (g1.text.equals(g2.text)) {
        g2.index += g1.count;
        g2.count++;
        continue;
      }

      g2 = g1;
      pairs.add(g2);
      g2.index = g2.count;
      g2.count = 1;
    }

    // Remove pairs with only one movie in common
    it = pairs.iterator();
    // Entries whose summed index is 1 are dropped.
    while (it.hasNext()) {
      nc = (TextCounter) it.next();
      if (nc.index == 1)
        it.remove();
    }

    // Sort pairs into count order
    Collections.sort(pairs, new Comparator() {
      // Final order is by count descending, with ties in descending text order.
      public int compare(Object o1, Object o2) {
        TextCounter g1 = (TextCounter) o1;
        TextCounter g2 = (TextCounter) o2;

        // If counts are equal sort
        // by name instead
        if (g1.count == g2.count)
          return g2.text.compareTo(g1.text);

        return g2.count - g1.count;
      }
    });

    return (ArrayList) pairs;
  }

  // ///////////////////////////////////
  // static initializer for this class
  // ///////////////////////////////////

  static {
    Logger.getLogger(DvdStatistics.class);
  }
}
