package com.talrotix.amazon;

import com.talrotix.data.DataStore;
import com.talrotix.helpers.AppSettings;
import com.talrotix.imdb.ImdbDownloader;
import com.talrotix.util.BinaryFetcher;
import com.talrotix.util.Logger;
import com.talrotix.util.TextFetcher;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentException;

/**
 * A class designed to fetch information from an Amazon search page and
 * further pages.
 * 
 */
public final class AmazonInfoFetcher implements Runnable 
{
  private boolean enabled = true;
  private StoreSite source;
  private ArrayList queue = new ArrayList();
  private ArrayList results = new ArrayList();
  private ScrapeListener listener = null;
  private Logger log = Logger.getLogger(AmazonInfoFetcher.class);

  public AmazonInfoFetcher() {
    createSource();
  }

  private void createSource() {
	  // The store is chosen once, from the locale set at construction; a later locale change does
	  // not affect this fetcher.
	  source = StoreSite.createForType(AppSettings.getAmazonLocale());
  }

  /**
   * Clear the queue and results lists to remove all previous requests and
   * results.
   */
  public final void reset() {
    queue.clear();
    results.clear();
  }
  
  /**
   * Add an item to the queue to fetch info for.
   * 
   * @param asin ASIN to fetch
   * @param label Label of what is fetched (for UI)
   * @param key Key identifies selected rec on UI
   * @param record DVD record to copy or merge with result of scrape
   * @param isNew True for a new record, false to merge into record
   */
  public final void enqueue(String asin, String label, String key, DVDRec record, boolean isNew) {
    // Items run in the order added since the last reset, and the index passed to acceptItem is the
    // position in this order.
    queue.add(new QueuedItem(asin, label, key, record, isNew));
  }
  
  /**
   * Fetch info for all queued up items, asynchronously.
   * 
   * @param lst Status listener to receive scrape lifecycle events
   * @return The thread that was spawned
   */
  public final Thread startImport(ScrapeListener lst) {
      this.listener = lst;
    Thread thread = new Thread(this);
    thread.start();
    return thread;
  }

  /**
   * Synchronized, so two runs on the same fetcher never interleave. onComplete always fires from
   * the finally block, even after an early return or an unchecked error.
   */
  public final synchronized void run() {
    try {
    	// The listener learns the item count before any network work starts.
    	if ( listener != null) listener.onPageLoaded(queue.size());
      for (int i = 0; i < queue.size(); i++) {
        QueuedItem item = (QueuedItem)queue.get(i);
        DVDRec res = new DVDRec();
        boolean doFetch = true;
        if (listener != null) {
          doFetch = listener.acceptItem(i, item.label);
          // A refusal ends the whole run, not just this item; the remaining items are never
          // fetched.
          if (!doFetch) {
            return;
          }
        }
        try {
          fetchInfo(item.asin, res);
        }
        catch(IOException e) {
            // Every failure reports a null result and null record for the item's key, then moves
            // on. One bad item never stops the rest.
            log.error("from fetchInfo", e);
            if (listener != null) listener.onRecordMerged(null, item.key, null, item.isNew);
            continue;
        }
        catch (DocumentException e) {
        	log.error("parsing xml", e);
            if (listener != null) listener.onRecordMerged(null, item.key, null, item.isNew);
            continue;
        }
        catch (Exception e) {
        	log.error("General exception in fetchInfo", e);
            if (listener != null) listener.onRecordMerged(null, item.key, null, item.isNew);
            continue;
        }
        
        // notify listener after merge
        if (listener != null) {
            // On success the listener gets the fresh result together with the caller's record, and
            // the isNew flag decides whether to copy or merge.
            listener.onRecordMerged(res, item.key, item.record, item.isNew);
        }
      }
    }
    finally {
        if (listener != null) {
          listener.onComplete();
        }
    }
  }

  /**
   * The basic lookup must run first because it fills the image URLs used below. If it returns
   * null, res keeps only the ASIN, and run still reports it as a success.
   */
  private void fetchInfo(String asin, DVDRec res) throws IOException, DocumentException {
    res.asin = asin;
    
    ImdbDownloader imdb = new ImdbDownloader();
      
    TextFetcher tech = null;
    TextFetcher pricef = null;
    TextFetcher castf = null;
    BinaryFetcher iLargef = null;
    BinaryFetcher iSmallf = null;
    // An empty URL means this store has no such page, so that fetcher stays null and its step is
    // skipped.
    if ( source.getCastCrewUrl(asin).length() > 0 )
    	castf = new TextFetcher(new URL(source.getCastCrewUrl(asin)));
    logProgress(asin, "Retrieving basic information");
    String basicInfo = source.lookupDetails(asin, res);
    if(basicInfo == null)
    	return;
    TextFetcher details = new TextFetcher(new URL(source.getProductUrl(asin)));
    if ( source.getExtraInfoUrl(asin).length() > 0)
    	tech = new TextFetcher(new URL(source.getExtraInfoUrl(asin)));
    // retrieve larger images
    
    if (!AppSettings.isDialup()) {
        if (isLargeImageEnabled()) {
          if ((res.largeImageUrl != null) && (res.largeImageUrl.length() > 0)) {
        	  iLargef = new BinaryFetcher(new URL(res.largeImageUrl));
          }
        }
        if (isSmallImageEnabled()) {
          if ((res.smallImageUrl != null) && (res.smallImageUrl.length() > 0)) {
        	  iSmallf = new BinaryFetcher(new URL(res.smallImageUrl));
          }
        }
    }
    
    // retrieve product details
    logProgress(asin, "Retrieving main page");
    String details_main_content = details.getText(); 
    if(details_main_content != null)
    	source.parseDetailPage(details_main_content, asin, res);
    
    // get more info
    if(tech != null) {
    	logProgress(asin, "Retrieving tech page");
    	String tech_info = tech.getText();
    	if(tech_info != null)
    		source.updateDetails(tech_info, res);
    }
    
    // cast crew
    if (castf != null) {
    	logProgress(asin, "Retrieving cast and crew page");
    	String cast_page_content = castf.getText(); 
    	if(cast_page_content != null)
    		source.parseCast(cast_page_content, res);
    }
    
    // on dialup the large image is only prepared after the pages are read
    
    if (AppSettings.isDialup() && isLargeImageEnabled()) {
    	if ((res.largeImageUrl != null) && (res.largeImageUrl.length() > 0)) {
    		iLargef = new BinaryFetcher(new URL(res.largeImageUrl));
    	}
    }
    
    // imdbId must be non-null here. A null raises an exception that run handles as a failed item.
    if (AppSettings.isFetchImdbPlot() && res.imdbId.length() > 0) {
        res.plot = imdb.fetchPlot(res.imdbId);
    }

    if (AppSettings.isFetchImdbAwards() && res.imdbId.length() > 0) {
        res.setAwards(imdb.fetchAwards(res.imdbId));
    }
    
    // get and save images
    if (iLargef != null) {
    	logProgress(asin,"Retrieving large image");
    	byte[] data_array = iLargef.getData();
    	// A null download is skipped without saving anything.
    	if(data_array != null)
    		DataStore.getInstance().saveLargeImage(data_array, res.largeImageFile);
    }
    
    if(AppSettings.isDialup() && isSmallImageEnabled() && res.smallImageUrl != null && res.smallImageUrl.length() > 0) 
    	iSmallf = new BinaryFetcher(new URL(res.smallImageUrl));
    if (iSmallf != null) {
    	logProgress(asin,"Retrieving small image");
    	byte[] data_array = iSmallf.getData();
    	if(data_array != null)
    	  DataStore.getInstance().saveSmallImage(data_array, res.smallImageFile);
    }
  }
  
  private void logProgress(String asin, String action) {
    log.info("asin=" + asin + ", " + action);
    if (listener == null) return;
  }

  private boolean isLargeImageEnabled() throws IOException {
    if (!enabled) return false;
    return true;
  }

  private boolean isSmallImageEnabled() throws IOException {
    if (!enabled) return false;
    return true;
  }

  /**
   * Searches the store chosen at construction.
   */
  public final List search(String keywords) {
	  return source.searchItems(keywords);
  }
  
  /**
   * Encapsulate a queued item, storing contextual information needed at the
   * end of scraping.
   */
  private static final class QueuedItem {
    final String key;
    final String label;
    final String asin;
    final DVDRec record;
    final boolean isNew;

    QueuedItem(String asin, String label, String key, DVDRec record, boolean isNew) {
      this.key = key;
      this.label = label;
      this.asin = asin;
      this.record = record;
      this.isNew = isNew;
    }
  }

}
