/*
 * Fills queued DVD records with data scraped from several IMDB pages and reports progress and
 * results to a ScrapeListener. enqueue adds entries, and startDownload stores the listener and
 * runs the queue on a new thread. For each entry, run asks the listener whether to continue, fills
 * the record in place through fetchDvdInfo, and then reports the record, or null on failure.
 * fetchDvdInfo merges the matching DVD edition, reads cover, director, ASIN, actors, plot and
 * optional awards, and then downloads cover images not yet stored under the data directory. Static
 * helpers cover title and region searches, and two public methods fetch a plot or awards on their
 * own.
 */
package com.talrotix.imdb;

import com.talrotix.ListItem;
import com.talrotix.amazon.DVDRec;
import com.talrotix.amazon.ScrapeListener;
import com.talrotix.helpers.AppSettings;
import com.talrotix.util.BinaryFetcher;
import com.talrotix.util.DvdService;
import com.talrotix.util.HttpFactory;
import com.talrotix.util.Logger;
import com.talrotix.util.TextFetcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.methods.GetMethod;
import org.dom4j.DocumentException;

public final class ImdbDownloader implements Runnable {

  private Logger log = Logger.getLogger(ImdbDownloader.class);
  /**
   * Gates both image checks. While it is true, an image is downloaded only when its local file is
   * absent; if it were false, no image would be fetched.
   */
  private boolean fetchImages = true;
  /**
   * Holds Entry objects until run swaps it for a fresh list, so entries enqueued during a download
   * wait for the next run.
   */
  private ArrayList queue = new ArrayList();
  /**
   * May be null; every callback in run is guarded, so a download can run without any listener.
   */
  private ScrapeListener listener = null;

  public static String combinedUrl(String id) {
    StringBuffer sb = new StringBuffer();
    sb.append("http://www.imdb.com/title/tt");
    sb.append(id);
    sb.append("/combined");
    return sb.toString();
  }

  public static String dvdUrl(String id) {
    StringBuffer sb = new StringBuffer();
    sb.append("http://www.imdb.com/title/tt");
    sb.append(id);
    sb.append("/dvd");
    return sb.toString();
  }

  public static String plotSummaryUrl(String id) {
    StringBuffer sb = new StringBuffer();
    sb.append("http://www.imdb.com/title/tt");
    sb.append(id);
    sb.append("/plotsummary");
    return sb.toString();
  }

  public static String fullCreditsUrl(String id) {
    StringBuffer sb = new StringBuffer();
    sb.append("http://www.imdb.com/title/tt");
    sb.append(id);
    sb.append("/fullcredits");
    return sb.toString();
  }

  private static String awardsUrl(String id) {
    StringBuffer sb = new StringBuffer();
    sb.append("http://www.imdb.com/title/tt");
    sb.append(id);
    sb.append("/awards");
    return sb.toString();
  }


  /**
   * The label is handed back unchanged as the key argument of onRecordMerged, and isNew is passed
   * through so the listener can choose between save and update.
   */
  public final void enqueue(DVDRec rec, String label, boolean isNew) {
    queue.add(new Entry(label, rec, isNew));
  }

  /**
   * Each call starts a new thread; because run is synchronized, two downloads started back to back
   * run one after the other rather than together.
   */
  public final void startDownload(ScrapeListener statLsnr) {
    this.listener = statLsnr;
    new Thread(this).start();
  }

  /**
   * Runs on the caller's thread and fills rec in place; failures are only logged, and no listener
   * is notified.
   */
  public final void fetchInfo(DVDRec rec) {
    try {
      fetchDvdInfo(rec);
    } catch (IOException e) {
      log.error("from fetchInfo", e);
    } catch (DocumentException de) {
      log.error("parsing xml", de);
    } catch (Exception e) {
      log.error("General exception in fetchInfo", e);
    }

  }


  public final synchronized void run() {

    // The local copy shadows the field, so the loop works on a snapshot that later enqueue calls
    // cannot change.
    ArrayList queue = this.queue;
    this.queue = new ArrayList();
    try {

      if (listener != null) {
        // ImdbDownloadListener creates its progress dialog here, so this call must come before any
        // acceptItem call.
        listener.onPageLoaded(queue.size()); //send number so meter style progress can be set.
      }


      for (int idx = 0; idx < queue.size(); idx++) {

        Entry e = (Entry) queue.get(idx);
        DVDRec rec = e.rec;


        boolean keepGoing = true;

        if (listener != null) {
          // The index is zero-based. Returning false stops the loop, leaving later entries
          // unfetched, but onComplete still runs from the finally block.
          keepGoing = listener.acceptItem(idx, rec.getTitle());
        }
        if (!keepGoing) {
          break;
        }

        try {
          // The return value is not needed because rec is filled in place.
          fetchDvdInfo(rec);
        } catch (IOException ex) {
          log.error("from fetchInfo", ex);

          if (listener != null) {
            // A null fetched record tells the listener that this entry failed, so nothing is
            // stored for it.
            listener.onRecordMerged(null, e.label, null, e.isNew);
          }
          continue;

        } catch (DocumentException de) {
          log.error("parsing xml", de);

          if (listener != null) {
            listener.onRecordMerged(null, e.label, null, e.isNew);
          }
          continue;
        } catch (Exception ex) {
          log.error("General exception in fetchInfo", ex);
          if (listener != null) {
            listener.onRecordMerged(null, e.label, null, e.isNew);
          }
          continue;
        }


        if (listener != null) {
          // The original-record argument is always null from this class.
          listener.onRecordMerged(rec, e.label, null, e.isNew);
        }
      }

    } finally {
      // Runs after a normal end, a break or an exception thrown by a listener callback.
      if (listener != null) {
        listener.onComplete();
      }
    }


  }


  /**
   * Any IOException or DocumentException propagates to the caller. Only the ASIN lookup catches
   * its own failures.
   */
  private DVDRec fetchDvdInfo(DVDRec rec) throws IOException, DocumentException {

    ImdbDvdParser parser = new ImdbDvdParser();
    TextFetcher main = null;
    TextFetcher fullCredits = null;
    TextFetcher plotSummary = null;
    TextFetcher awards = null;
    BinaryFetcher largeImage = null;
    BinaryFetcher smallImage = null;

    URL combinedURL = new URL(ImdbDownloader.combinedUrl(rec.getImdbId()));
    main = new TextFetcher(combinedURL);

    URL fullPageURL = new URL(fullCreditsUrl(rec.getImdbId()));
    fullCredits = new TextFetcher(fullPageURL);

    URL infoPageURL = new URL(plotSummaryUrl(rec.getImdbId()));
    plotSummary = new TextFetcher(infoPageURL);

    if (AppSettings.isFetchImdbAwards()) {
      URL awardsUrl = new URL(awardsUrl(rec.getImdbId()));
      awards = new TextFetcher(awardsUrl);
    }

    logProgress(rec.getImdbId(), "Retrieving base data");

    //lookup and locate the dvd and match the keys
    if (rec.getImdbKey().length() > 0) {
      ArrayList dvdList = new ArrayList();
      dvdList = parser.lookupDvd(rec.getImdbId());
      DVDRec matchedDvd = null;
      boolean gotMatch = false;
      // Stops at the first edition whose IMDB key equals the record's and copies that edition's
      // fields onto rec. If no edition matches, rec keeps its own values.
      for (int i = 0; i < dvdList.size() && !gotMatch; i++) {
        matchedDvd = (DVDRec)dvdList.get(i);
        if (matchedDvd.getImdbKey().equals(rec.getImdbKey())) {
          gotMatch = true;

          rec.setTitle(matchedDvd.getTitle());
          rec.setAspect(matchedDvd.getAspect());
          rec.setRuntime(matchedDvd.getRuntime());
          rec.setStudio(matchedDvd.getStudio());
          rec.setAnamorphic(matchedDvd.isAnamorphic());
          rec.setAudio(matchedDvd.getAudio());
          rec.setExtras(matchedDvd.getExtras());
          rec.setFormat(matchedDvd.getFormat());
          rec.setDirector(matchedDvd.getDirector());
        }
      }
    }

    logProgress(rec.getImdbId(), "Retrieving main page");

    // A null page skips the cover, director and ASIN steps and the image file naming.
    String html = main.getText();
    if (html != null) {
      ImdbDvdParser.fillCoverAndDirector(html, rec);
    }


    if (html != null) {
      if (rec.getAsin().length() == 0) {
        //no asin for this one, try resolving it through the imdb redirect to amazon

        try {
          //the /r/ link redirects to an amazon url that carries the ASIN
          String pattern = "<a href=\"/r/([a-z0-9]+?)\" title=\"DVD available at Amazon.com";
          // The captured group is the redirect key placed after /r/ in the forward URL.
          String key = ImdbDvdParser.firstMatch(html, pattern);
          String amznForwardUrlTemp = "http://www.imdb.com/r/" + key;

          // The forward is not followed. The ASIN is read from its Location header between
          // "/ASIN/" and the next "/", so ".../ASIN/B000ABC123/..." gives "B000ABC123".
          GetMethod forward = HttpFactory.createGetMethod(amznForwardUrlTemp);
          // Redirects are turned off so the Location header can be read directly; the request
          // reuses the client of the main-page fetcher.
          forward.setFollowRedirects(false);
          main.getClient().executeMethod(forward);
          Header location = forward.getResponseHeader("location");
          forward.releaseConnection();
          if (location != null) {
            String amznForwardUrlBody = location.getValue();
            pattern = "/ASIN/(.*?)/";
            String asin = ImdbDvdParser.firstMatch(amznForwardUrlBody, pattern);
            // The ASIN is set only when the match is not empty, so a failed match leaves the
            // record's empty ASIN in place.
            if (asin.length() > 0) {
              rec.setAsin(asin);
            }
          }

        } catch (Exception e) {
          // Any failure here is logged, and the rest of the download continues.
          log.error("Unexpected exception resolving ASIN" + e);
        }

        //add imdbid
        int pos = rec.getSmallImageUrl().lastIndexOf('/');
        // The small image name gets the IMDB id as a prefix: id "0123456" with URL ".../cover.jpg"
        // gives "0123456_cover.jpg". The large image file name is not set in this branch.
        if (pos > 0) {
          String scrd = rec.getImdbId() + "_" + rec.getSmallImageUrl().substring(pos + 1);
          rec.setSmallImageFile(scrd);
        }

      } else {

        // With a known ASIN, both file names are the bare last path segment of their URLs.
        int pos = rec.getSmallImageUrl().lastIndexOf('/');
        if (pos > 0) {
          rec.setSmallImageFile(rec.getSmallImageUrl().substring(pos + 1));
        }
        pos = rec.getLargeImageUrl().lastIndexOf('/');
        if (pos > 0) {
          rec.setLargeImageFile(rec.getLargeImageUrl().substring(pos + 1));
        }
      }
    }
    logProgress(rec.getImdbId(), "Retrieving credits");
    html = fullCredits.getText();
    if (html != null) {
      parser.fillActors(html, rec);
    }

    logProgress(rec.getImdbId(), "Retrieving plot");
    html = plotSummary.getText();
    // extractPlot returns "" for a null page, so the plot is always set, possibly to an empty
    // string.
    String plot = extractPlot(html);
    rec.setPlot(plot);

    if (awards != null) {
      logProgress(rec.getImdbId(), "Retrieving awards");
      html = awards.getText();
      if (html != null) {
        String theAwards = ImdbDvdParser.extractAwards(html);
        rec.setAwards(theAwards);
      }
    }

    // The large image is fetched only if its file is missing locally and its URL is non-null and
    // non-empty.
    if (needsLargeImage(rec) && rec.getLargeImageUrl() != null && rec.getLargeImageUrl().length() > 0) {
      largeImage = new BinaryFetcher(new URL(rec.getLargeImageUrl()));
    }

    if (needsSmallImage(rec) && rec.getSmallImageUrl().length() > 0) {
      smallImage = new BinaryFetcher(new URL(rec.getSmallImageUrl()));
    }

    if (largeImage != null) {
      logProgress(rec.getImdbId(), "Retrieving large image");

      // A null result skips saving without an error.
      byte data[] = largeImage.getData();
      if (data != null) {
        saveLargeImage(data, rec.getLargeImageFile());
      }
    }

    if (smallImage != null) {
      logProgress(rec.getImdbId(), "Retrieving small image");

      byte data[] = smallImage.getData();
      if (data != null) {
        saveSmallImage(data, rec.getSmallImageFile());
      }
    }


    return rec;
  }

  private void logProgress(String id, String msg) {
    log.info("imdbid=" + id + ", " + msg);
  }

  /**
   * Returns "" for a null or empty id or on any failure, so callers never see an exception.
   */
  public final String fetchPlot(String imdbId) {
    if (imdbId == null || imdbId.length() == 0) {
      return "";
    }
    TextFetcher plotSummary = null;
    try {
      URL infoPageURL = new URL(plotSummaryUrl(imdbId));
      plotSummary = new TextFetcher(infoPageURL);
      String html = plotSummary.getText();
      return extractPlot(html);
    } catch (Exception e) {
      log.error("fetching imdb plot for " + imdbId, e);
      return "";
    }
  }

  /**
   * As with fetchPlot, a null or empty id or any failure gives "".
   */
  public final String fetchAwards(String imdbId) {
    String awds = "";
    if (imdbId == null || imdbId.length() == 0) {
      return "";
    }

    try {

      TextFetcher awards = null;
      URL url = new URL(awardsUrl(imdbId));
      awards = new TextFetcher(url);
      String html = awards.getText();

      ImdbDvdParser parser = new ImdbDvdParser();
      awds = ImdbDvdParser.extractAwards(html);

    } catch (Exception e) {
      log.error("fetching imdb awards for " + imdbId, e);
      return "";
    }

    return awds;
  }

  /**
   * For '<p class="plotpar">A story.</p>', pos lands on "plotpar", and adding 7 + 2 skips
   * 'plotpar">'. The text up to the next "</p>" is "A story.", which is then entity-decoded.
   * Without a marker or a closing tag, the result is "".
   */
  private static String extractPlot(String html) {
    if (html == null) {
      return "";
    }
    String plot = "";

    int pos = html.indexOf("plotpar");
    if (pos != -1) {
      pos += "plotpar".length() + 2;  //skip the class name plus the closing quote and bracket
      int end = html.indexOf("</p>", pos);

      if (end > 0) {
        plot = html.substring(pos, end);
        plot = DvdService.decodeEntities(plot);
      }
    }

    return plot;
  }

  //true if the large image should be downloaded
  private boolean needsLargeImage(DVDRec rec) throws IOException {
    boolean get = false;

    // The file name must be non-empty, and the file is looked up as <dataDir>/images/large/<name>.
    if (fetchImages && rec.getLargeImageFile().length() != 0) {

      String ifile = AppSettings.getDataDir() + "/images/large/" + rec.getLargeImageFile();
      File localImage = new File(ifile);
      if (localImage.exists()) {
        log.debug("image exists -- delete to reload");
        get = false;
      } else {
        get = true;
      }
    }
    return get;
  }

  //true if the small image should be downloaded
  private boolean needsSmallImage(DVDRec rec) throws IOException {
    boolean get = false;

    if (fetchImages && rec.getSmallImageFile().length() != 0) {
      String ifile = AppSettings.getDataDir() + "/images/small/" + rec.getSmallImageFile();
      File localImage = new File(ifile);
      if (localImage.exists()) {
        log.debug("image exists -- delete to reload");
        get = false;
      } else {
        get = true;
      }
    }
    return get;
  }

  //return false if the image file already exists, true otherwise
  private static boolean saveLargeImage(byte[] data, String filename) throws IOException {

    // Returns false without writing if the file already exists; fetchDvdInfo ignores the result.
    String ifile = AppSettings.getDataDir() + "/images/large/" + filename;
    File localImage = new File(ifile);
    if (localImage.exists()) {
      return false;
    }

    if (data != null) {
      FileOutputStream fio = new FileOutputStream(localImage);
      try {
        fio.write(data);
      } finally {
        fio.close();
      }
    }

    return true;
  }

  private static boolean saveSmallImage(byte[] data, String filename) throws IOException {

    String ifile = AppSettings.getDataDir() + "/images/small/" + filename;
    File localImage = new File(ifile);

    // Unlike saveLargeImage, this writes over an existing file and always returns true.
    if (data != null) {
      FileOutputStream fio = new FileOutputStream(localImage);
      try {
        fio.write(data);
      } finally {
        fio.close();
      }
    }


    return true;

  }

  /**
   * Returns ListItems labelled by title for the editions whose region equals the given one
   * exactly. The list is empty when none match.
   */
  public static ArrayList searchByRegion(String imdbKey, String region) throws IOException {

    ImdbDvdParser parser = new ImdbDvdParser();
    ArrayList dvdList = new ArrayList();
    ArrayList dvdNames = new ArrayList();
    DVDRec matchedDvd = null;

    //lookup and locate the dvd and match the keys
    dvdList = parser.lookupDvd(imdbKey);

    for (int i = 0; i < dvdList.size(); i++) {
      matchedDvd = (DVDRec)dvdList.get(i);
      if (matchedDvd.getRegion().equals(region)) {
        ListItem item = new ListItem(matchedDvd.getTitle(), matchedDvd);
        dvdNames.add(item);
      }
    }

    return dvdNames;

  }


  /**
   * Delegates to a new parser and returns its result unchanged.
   */
  public static List searchTitles(String searchstring) {
    ImdbDvdParser parser = new ImdbDvdParser();
    return parser.searchTitles(searchstring);
  }

//----- INNER CLASS -------
  private static final class Entry {//use this to enqueue and send to download listener
    /**
     * Carries the enqueue arguments unchanged to the onRecordMerged call in run.
     */
    final String label;
    final DVDRec rec;
    final boolean isNew; //true if is new

    Entry(String label, DVDRec rec, boolean isNew) {
      this.label = label;
      this.rec = rec;
      this.isNew = isNew;
    }
  }

}
