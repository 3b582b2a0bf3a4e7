/*
 * Fetches full details for DVD records from IMDb pages and saves their cover images under the data
 * directory. Callers queue DvdInfo items with a key and call start2, which stores the listener and
 * runs the batch on a new thread. run takes over the pending list, calls fetchInfo for each item,
 * and reports the start, per-item success or error, and the end to the listener. fetchInfo fills
 * each DvdInfo in place through ImdbScraper, from the DVD, main, credits, plot and optional awards
 * pages, then downloads each image only when its file is absent. findMatches and searchImdb are
 * synchronous lookups that leave the queue alone.
 */
package com.talrotix.imdb;

import com.talrotix.LabeledValue;
import com.talrotix.amazon.DvdInfo;
import com.talrotix.amazon.FetchListener;
import com.talrotix.helpers.Config;
import com.talrotix.util.AppLogger;
import com.talrotix.util.BinaryFetcher;
import com.talrotix.util.HtmlUtil;
import com.talrotix.util.TextFetcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentException;

public class DvdInfoFetcher implements Runnable {

    private AppLogger log = AppLogger.forClass(DvdInfoFetcher.class);

    /**
     * When false, needsLargeImage and needsSmallImage both return false, so fetchInfo downloads no
     * images.
     */
    private boolean useImageCache = true;

    /**
     * Items waiting for the next run; run replaces this list with a fresh one, so queue calls made
     * after that point wait for a later run.
     */
    private ArrayList pending = new ArrayList();
    private ArrayList results = new ArrayList();
    /**
     * Set by start2; while null, run and logProgress skip every callback.
     */
    private FetchListener listener = null;

    public DvdInfoFetcher() {
    }

    public String getCombinedUrl(String key) {
        return "http://www.imdb.com/title/" + key + "/combined";
    }

    public static String getDvdUrl(String key) {
        return "http://www.imdb.com/title/" + key + "/dvd";
    }

    public String getPlotUrl(String key) {
        return "http://www.imdb.com/title/" + key + "/plotsummary";
    }

    public String getFullCreditsUrl(String key) {
        return "http://www.imdb.com/title/" + key + "/fullcredits";

    }

    public String getAwardsUrl(String key) {
        return "http://www.imdb.com/title/" + key + "/awards";
    }


    /**
     * Each run takes the items queued so far, so a later run fetches only items queued after it.
     */
    public void queue(DvdInfo p, String key) {
        pending.add(new PendingItem(p, key));
    }

    /**
     * Returns at once; the batch runs on a new thread that calls run, and it uses whatever was
     * queued when run begins.
     */
    public void start2(FetchListener listener) {
        this.listener = listener;
        new Thread(this).start();
    }

    /**
     * Same as fetchInfo, but every exception is logged and swallowed, so the caller sees failure
     * only in what was left unfilled; the item keeps every field set before the failing step.
     */
    public void fetchInfoSafely(DvdInfo p) {
        try {
            fetchInfo(p);
        } catch (IOException e) {
            log.errorWithThrowable("from fetchInfo", e);

        } catch (DocumentException e) {
            log.errorWithThrowable("parsing xml", e);

        } catch (Exception e) {
            log.errorWithThrowable("General exception in fetchInfo", e);

        }
    }

    /**
     * Synchronized, so two batches on the same fetcher never interleave; the local copy and the
     * reset of pending give this run a fixed list.
     */
    public synchronized void run() {
        ArrayList pending = this.pending;
        this.pending = new ArrayList();
        try {
            if (listener != null) {
                // Reports how many items this run holds before any fetch starts.
                listener.onStart(pending.size());
            }


            for (int i = 0; i < pending.size(); i++) {
                PendingItem pref = (PendingItem) pending.get(i);
                DvdInfo p = pref.item;
                if (listener != null) {
                    // A false reply stops the batch: later items are neither fetched nor reported
                    // through onItemLoaded, though the finally block still reports the end.
                    if (!listener.handleResponse(i, p.getImdbId(), p.getTitle())) {
                        break;
                    }
                }
                try {
                    fetchInfo(p);
                } catch (IOException e) {
                    log.errorWithThrowable("from fetchInfo", e);
                    if (listener != null) {
                        listener.onItemLoaded(i, null, "Unable to connect to IMDB.  Check Proxy settings.", pref.key,
                                null);
                    }
                    continue;
                } catch (DocumentException e) {
                    log.errorWithThrowable("parsing xml", e);
                    if (listener != null) {
                        listener.onItemLoaded(i, null, "DVD not found on IMDB (" + p.getImdbId() + ")", pref.key,
                                    null);
                    }
                    continue;
                } catch (Exception e) {
                    log.errorWithThrowable("General exception in fetchInfo", e);
                    if (listener != null) {
                        listener.onItemLoaded(i, null, e.toString(), pref.key, null);
                    }
                    continue;
                }

                if (listener != null) {
                    // On success the filled DvdInfo is passed with a null message.
                    listener.onItemLoaded(i, p, null, pref.key, null);
                }

            }


        } finally {
            // Runs however the loop ends, including a break or an unchecked exception from a
            // listener. It passes the size of this run's whole list, not the number fetched.
            if (listener != null) {
                listener.onError(pending.size());
            }
        }
    }

    /**
     * Fills info in place and also returns it. Fetchers for the main, credits and plot pages are
     * created before the first is awaited, plus the awards page when Config enables it. A bad URL
     * or a network error propagates as IOException.
     */
    public DvdInfo fetchInfo(DvdInfo info) throws
            IOException,
            DocumentException {


        ImdbScraper imdbScraper = new ImdbScraper();

        TextFetcher mainPageFetcher = null;
        TextFetcher castFetcher = null;
        TextFetcher plotFetcher = null;
        TextFetcher awardsFetcher = null;

        BinaryFetcher largeImageFetcher = null;
        BinaryFetcher smallImageFetcher = null;

        mainPageFetcher = new TextFetcher(new URL(getCombinedUrl(info.getImdbId())));


        castFetcher = new TextFetcher(new URL(getFullCreditsUrl(info.getImdbId())));

        plotFetcher = new TextFetcher(new URL(getPlotUrl(info.getImdbId())));


        if (Config.isAwardsEnabled()) {
            awardsFetcher = new TextFetcher(new URL(getAwardsUrl(info.getImdbId())));
        }

        logProgress(info.getImdbId(), "Retrieving base data");
        // Base data is copied only when the record already carries an IMDb key. The DVD page is
        // parsed again, and the entry whose key equals it supplies the release fields. Keys have
        // the form id_region_titlehash, so if the page title has changed, no entry matches and
        // these fields keep their old values.
        if (info.getImdbKey().length() > 0) {
            ArrayList baseData = new ArrayList();
            baseData = imdbScraper.fetchDvdEntries(info.getImdbId());
            boolean found = false;
            // found ends the loop at the first matching entry.
            for (int i = 0; i < baseData.size() && !found; i++) {
                DvdInfo data = (DvdInfo) baseData.get(i);

                if (data.getImdbKey().equals(info.getImdbKey())) {
                    found = true;
                    info.setTitle(data.getTitle());
                    info.setAspect(data.getAspect());
                    info.setRuntime(data.getRuntime());
                    info.setStudio(data.getStudio());
                    info.setAnamorphic(data.isAnamorphic());
                    info.setAudio(data.getAudio());
                    info.setExtras(data.getExtras());
                    info.setFormat(data.getFormat());
                    info.setDirector(data.getDirector());
                }
            }
        }

        logProgress(info.getImdbId(), "Retrieving main page");
        String mainPageXml = mainPageFetcher.awaitText();
        if (mainPageXml != null) {
            imdbScraper.fillMainPage(mainPageXml, info);
        }

        if (mainPageXml != null) {
            // Without an ASIN, the Amazon link on the main page is followed to find one, and the
            // small image file name gets the title id as a prefix. With an ASIN, both file names
            // are just the last path segment of their URLs.
            if (info.getAsin().length() == 0) {
                try {
                    // findGroup gives "" when the link is absent, so the request then goes to the
                    // bare /r/ address; any failure in this block is only logged.
                    String id = ImdbScraper.findGroup(mainPageXml, "<a href=\"/r/([a-z0-9]+?)\" title=\"DVD available at Amazon.com");
                    URL url = new URL("http://www.imdb.com/r/" + id);

                    // the redirect target carries the ASIN
                    TextFetcher tempPageFetcher = new TextFetcher(url, mainPageFetcher.getClient());
                    // Reuses the main page's client. A null body is taken as a redirect, and the
                    // ASIN is read from the Location header; for example, a location containing
                    // /ASIN/X1/ gives X1.
                    String tempPageXml = tempPageFetcher.awaitText();
                    if (tempPageXml == null) {
                        String url2 = tempPageFetcher.getLocation().getValue();
                        String asin = ImdbScraper.findGroup(url2, "/ASIN/(.*?)/");
                        if (asin.length() > 0) {
                            info.setAsin(asin);
                        }
                    }
                } catch (Exception e) {
                    log.error("Unexpected exception resolving ASIN" + e);
                }
                // For example, a small URL ending /img/abc.jpg with id tt01 gives tt01_abc.jpg; a
                // slash at position 0, or none at all, leaves the name unchanged.
                int index = info.getImgUrlSmall().lastIndexOf('/');
                if (index > 0) {
                    info.setImgSmall(info.getImdbId() + "_" + info.getImgUrlSmall().substring(index + 1));
                }

            } else {
                int index = info.getImgUrlSmall().lastIndexOf('/');
                if (index > 0) {
                    info.setImgSmall(info.getImgUrlSmall().substring(index + 1));
                }

                index = info.getImgUrlLarge().lastIndexOf('/');
                if (index > 0) {
                    info.setImgLarge(info.getImgUrlLarge().substring(index + 1));
                }
            }
        }

        logProgress(info.getImdbId(), "Retrieving credits");
        // Pages are awaited in a fixed order. A null page text skips its parse and leaves those
        // fields as they were.
        String castXml = castFetcher.awaitText();
        if (castXml != null) {
            imdbScraper.fillCast(castXml, info);
        }

        if (plotFetcher != null) {
            logProgress(info.getImdbId(), "Retrieving plot");
            String plotXml = plotFetcher.awaitText();
            if (plotXml != null) {
                info.setPlot(parsePlot(plotXml));
            }
        }


        if (awardsFetcher != null) {
            logProgress(info.getImdbId(), "Retrieving awards");
            String awardsXml = awardsFetcher.awaitText();
            if (awardsXml != null) {
                info.setAwards(imdbScraper.parseAwards(awardsXml));
            }
        }


        // Images are handled only after all the text pages, because fillMainPage may supply the
        // small URL and the naming steps above set the file names that the cache checks use.
        if (needsLargeImage(info) && info.getImgUrlLarge() != null && info.getImgUrlLarge().length() > 0) {
            largeImageFetcher = new BinaryFetcher(new URL(info.getImgUrlLarge()));
        }

        if (needsSmallImage(info) && info.getImgUrlSmall().length() > 0) {
            smallImageFetcher = new BinaryFetcher(new URL(info.getImgUrlSmall()));
        }

        if (largeImageFetcher != null) {
            logProgress(info.getImdbId(), "Retrieving large image");
            byte[] large = largeImageFetcher.getData();
            if (large != null) {
                saveLargeImage(large, info.getImgLarge());
            }
        }

        if (smallImageFetcher != null) {
            logProgress(info.getImdbId(), "Retrieving small image");
            byte[] small = smallImageFetcher.getData();
            if (small != null) {
                saveSmallImage(small, info.getImgSmall());
            }
        }

        return info;
    }

    /**
     * Logs every step and, when a listener is set, also forwards the step as a message for that
     * id.
     */
    private void logProgress(String imdbId, String s) {
        log.info("imdbid=" + imdbId + ", " + s);
        if (listener == null) return;
        listener.onMessage(imdbId, s);
    }

    /**
     * Takes the text after the first plotpar marker, skipping nine characters from the marker's
     * start, and ends it before the next </p>. Returns "" when the marker or the end tag is
     * missing; otherwise returns that HTML converted to text.
     */
    private String parsePlot(String xml) {
        int index = xml.indexOf("plotpar");
        String s = "";
        if (index != -1) {
            index += 9;
            int index2 = xml.indexOf("</p>", index);
            if (index2 > 0) {
                s = xml.substring(index, index2);
                return HtmlUtil.toText(s);
            }
        }
        return s;
    }

    /**
     * True only when caching is on, a file name is set, and no file with that name exists under
     * the data directory's images/large; an existing file must be deleted to reload it.
     */
    public boolean needsLargeImage(DvdInfo data) throws IOException {
        if (!useImageCache || data.getImgLarge().length() == 0) {
            return false;
        }

        String name = Config.getDataDir() + "/images/large/" + data.getImgLarge();
        File imgFile = new File(name);
        if (imgFile.exists()) {
            log.debug("image exists -- delete to reload");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same rule as needsLargeImage, applied to images/small.
     */
    public boolean needsSmallImage(DvdInfo data) throws IOException {
        if (!useImageCache || data.getImgSmall().length() == 0) {
            return false;
        }

        String name = Config.getDataDir() + "/images/small/" + data.getImgSmall();
        File imgFile = new File(name);
        if (imgFile.exists()) {
            log.debug("image exists -- delete to reload");
            return false;
        } else {
            return true;
        }
    }

    /**
     * An existing file returns false and is left unwritten. With null data nothing is written, yet
     * true is still returned.
     */
    public boolean saveLargeImage(byte[] data, String filename) throws IOException {
        String name = Config.getDataDir() + "/images/large/" + filename;
        File imgFile = new File(name);
        if (imgFile.exists()) {
            return false;
        } else {

            if (data != null) {
                FileOutputStream fos = new FileOutputStream(imgFile);
                try {
                    fos.write(data);
                } finally {
                    fos.close();
                }
            }

            return true;
        }
    }

    /**
     * Unlike saveLargeImage, writes over any file with that name and always returns true, even for
     * null data, where nothing is written.
     */
    public boolean saveSmallImage(byte[] data, String filename) throws IOException {
        String name = Config.getDataDir() + "/images/small/" + filename;
        File imgFile = new File(name);


        if (data != null) {
            FileOutputStream fos = new FileOutputStream(imgFile);
            try {
                fos.write(data);
            } finally {
                fos.close();
            }
        }

        return true;
    }


    /**
     * Parses the DVD page for key and keeps entries whose region string equals region exactly,
     * each labelled with its title. On pages that list regions, the entries already hold only
     * releases for Config.getRegion().
     */
    public ArrayList findMatches(String key, String region) throws IOException {
        ImdbScraper imdbScraper = new ImdbScraper();

        ArrayList toRet = new ArrayList();

        ArrayList baseData = imdbScraper.fetchDvdEntries(key);

        for (int i = 0; i < baseData.size(); i++) {
            DvdInfo data = (DvdInfo) baseData.get(i);
            if (data.getRegion().equals(region)) {
                LabeledValue p = new LabeledValue(data.getTitle(), data);
                toRet.add(p);
            }
        }

        return toRet;
    }

    /**
     * Synchronous search; the scraper returns SearchResult items, and on failure a list that may
     * be empty or partial.
     */
    public List searchImdb(String q) {

        ImdbScraper scraper = new ImdbScraper();
        return scraper.search(q);
    }

    /**
     * Pairs a queued record with the caller's key; run hands that key back in every onItemLoaded
     * call for the item.
     */
    private static class PendingItem {
        DvdInfo item;
        String key;

        PendingItem(DvdInfo item, String key) {
            this.key = key;
            this.item = item;
        }
    }

}
