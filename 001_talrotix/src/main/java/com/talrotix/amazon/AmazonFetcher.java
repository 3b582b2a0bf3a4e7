/*
 * Works through a queue of product lookups on a background thread, filling a fresh DvdItem for
 * each from the configured store's XML and pages and from IMDb, and reporting progress and
 * outcomes to a ProductListener. Callers queue work with addRequest and clear it with
 * clearRequests, then call startFetch, which installs the listener and calls run while holding the
 * fetcher's lock, so a second fetch waits for the first to finish. The store chosen by initStore
 * is shared by every URL builder and fetch. Helper methods also build a self-submitting buy page
 * as a temporary HTML file and manage cover images cached under the data directory's images/large
 * and images/small folders.
 */
package com.talrotix.amazon;

import com.talrotix.helpers.AppConfig;
import com.talrotix.helpers.AppSetup;
import com.talrotix.util.AmazonHttpFactory;
import com.talrotix.util.AppLogger;
import com.talrotix.util.BinaryFetcher;
import com.talrotix.util.TextFetcher;
import com.talrotix.util.XmlService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.dom4j.DocumentException;

/**
 * 
 * This is a thread which iterates over a list of requests and
 * calls out to amazon.com and imdb.com to retrieve information
 * on each.
 */
public class AmazonFetcher
    implements Runnable
{
    private AppLogger log = AppLogger.forClass(AmazonFetcher.class);
    
    // when false, no images are downloaded
    private boolean downloadImages = true;   
    
    /**
     * One queued lookup; item is the caller's own object, handed back beside the freshly filled
     * item when the lookup succeeds.
     */
    private class Request
    {
        Request(String inAsin, String inTitle, String inTag, DvdItem inItem)
        {
            this.tag = inTag;
            this.title = inTitle;
            this.asin = inAsin;
            this.item = inItem;
        }
        
        private String asin;
        private String title;
        private String tag;   // used for parent to track request (ex: old dvd # or new row)
        private DvdItem item;
    }

    /**
     * run processes these in insertion order, and a request's position is the index passed to
     * every listener callback.
     */
    private ArrayList requests  = new ArrayList();
    private ArrayList asinList  = new ArrayList();
    /**
     * Set by startFetch before run; run and logProgress skip all callbacks while it is null.
     */
    private ProductListener listener = null;
    
    public AmazonFetcher()
    {
        // The provider must exist before any URL builder runs, since they all dereference store.
        initStore();
    }

    /**
     * simple utility method to return a URL for just visiting a particular Asin at the store
     */
    public String asinUrl(String asin)
    {
        return "http://www." + store.domain() + "/exec/obidos/ASIN/" + asin + "/";   
    }

    /**
     * URL for a particular Asin at the store, with the associate tag appended
     */
    public String asinUrlWithTag(String asin)
    {
        return "http://www." + store.domain() + "/exec/obidos/ASIN/" + asin + "/" + store.associateTag();   
    }

    
    public String imdbPlotUrl(String imdbId)
    {
        return "http://www.imdb.com/title/tt" + imdbId + "/plotsummary";
    }

    public String imdbAwardsUrl(String imdbId)
    {
        return "http://www.imdb.com/title/tt" + imdbId + "/awards";
    }

    public void clearRequests()
    {
        requests.clear();
        asinList.clear();
    }
    
    public void addRequest(String asin, String title, String tag, DvdItem item)
    {
        requests.add(new Request(asin, title, tag, item));
    }

	/**
	 * The fetcher's lock is taken before the listener is swapped, so the listener is not replaced
	 * while another run holds the lock; run is also synchronized and re-enters the same lock.
	 */
	public Thread startFetch(ProductListener listener)
	{
        final ProductListener runListener = listener;
		Thread x = new Thread(new Runnable() {
			public void run()
			{
				synchronized (AmazonFetcher.this)
				{
					AmazonFetcher.this.listener = runListener;
					AmazonFetcher.this.run();
				}
			}
		});
		x.start();
		return x;
	}
	
    /**
     * Reports onStart with the request count, then fetches each request into a new DvdItem and
     * reports it through onItemLoaded with the index, the item or error text, the tag and the
     * caller's item. A failed request is reported and skipped, not rethrown.
     */
    public synchronized void run()
    {
        try
        {
            if (listener != null)
                listener.onStart(requests.size());
            
            for (int i = 0; i < requests.size(); i++)
            {
                Request request = (Request) requests.get(i);
                DvdItem item = new DvdItem();
    
                // A false answer from handleResponse stops the whole batch; the finally block
                // still runs.
                if (listener != null && !listener.handleResponse(i, request.asin, request.title))
                	return; 
                
                // IOException is caught before the general Exception so network faults get their
                // own message; a DocumentException reports the ASIN as not found.
                try
                {
                    fetchDvdInfo(request.asin, item);
                } catch (IOException e)
                {
                    log.errorWithThrowable("from fetchInfo", e);
                    if (listener != null)
                	listener.onItemLoaded(i, null,  "Unable to connect to Amazon.  Check Proxy settings.", request.tag, null);
                    continue;
                } catch (DocumentException e)
                {
                    log.errorWithThrowable("parsing xml", e);
                    if (listener != null)
                        listener.onItemLoaded(i, null, "DVD not found on Amazon (" + request.asin + ")", request.tag, null);
                    continue;
                } catch (Exception e)
                {
                    log.errorWithThrowable("General exception in fetchInfo", e);
                    if (listener != null)
                        listener.onItemLoaded(i, null, e.toString(), request.tag, null);
                    continue;
                }
                // Also reached when the store returned no XML; the item then carries only its
                // asin.
                if (listener != null)
                	listener.onItemLoaded(i, item, null, request.tag, request.item);
            }
        } finally    // safe guard to notify when thread has completed
        {
            // Runs on every exit, including the early stop and unchecked errors, as the completion
            // signal with the request count.
            if (listener != null)
                listener.onError(requests.size());
        }
    }

    public String usedOffersUrl(String asin)
    {
        // http://s1.amazon.com/exec/varzea/sdp/sai-condition/B00004ZD6H/ref=dpr_sdp_sell
        return "http://s1." + store.domain() + "/exec/varzea/sdp/sai-condition/" + asin + "/ref=dpr_sdp_sell";
    }
            
    /**
     * Tries a remote redirect first: a ping with two-second connect and read timeouts, where only
     * a 200 reply produces a form that posts the ASINs there. Any other status or any exception
     * leaves the buffer empty and selects the local form. The HTML is written to a temp file
     * deleted at JVM exit and its file URL is returned, or "" if writing fails.
     */
    public String buildBuyPage(String asin[])
    {
        StringBuffer form = new StringBuffer();
        try {
            HttpClient httpClient = AmazonHttpFactory.createClient();
            GetMethod gm = AmazonHttpFactory.createGetMethod("http://www.filmshelf.example/services/ping.txt");
            httpClient.setConnectionTimeout(2000);
            httpClient.setTimeout(2000);
            int sc = httpClient.executeMethod(gm);
            // Only the status code is used, so the connection is released before acting on it.
            gm.releaseConnection();
            log.debug("buy get status=" + sc);

            if (sc == 200)
            {
                // Joins the ASINs with commas, e.g. {"A1","B2"} becomes "A1,B2".
                StringBuffer asinString = new StringBuffer();
                for (int x = 0; x < asin.length; x++)
                {
                    asinString.append(asin[x]);
                    if (x < asin.length -1)
                        asinString.append(',');
                }
                
                form.append("<html><body>");
                form.append("<form name=\"buy\" method=\"POST\" action=\"http://www.filmshelf.example/services/amazon_redir.php\">");
                form.append("<input type=\"hidden\" name=\"asin\" value=\"" + asinString.toString() + "\">");
                form.append("<input type=\"hidden\" name=\"azurl\" value=\"" + store.domain() + "\">");
                form.append("<input type=\"hidden\" name=\"associd\" value=\"" + store.associateTag() + "\">");
                form.append("<input type=\"hidden\" name=\"devtoken\" value=\"YOUR_DEV_TOKEN\">");
                form.append("<input type=\"hidden\" name=\"submit.add-to-cart\" value=\"Buy From Amazon\">");
                form.append("</form>");
                form.append("<script language=\"javascript\">");
                form.append("document.buy.submit();");
                form.append("</script>");
                form.append("</body></html>");
            }
        } catch (Exception e)
        {
            log.warnWithThrowable("unable to redirect via filmshelf.example -- falling back to local redir", e);
        }
        
        if (form.length() == 0)
        {
            form.append("<html><body>");
            // The local form needs at least one element, since asin[0] goes into the action URL;
            // null or empty entries get no field, and each other ASIN becomes an asin.<ASIN> field
            // with value 1.
            form.append("<form name=\"buy\" method=\"POST\" action=\"http://www." + store.domain() + "/exec/obidos/dt/assoc/handle-buy-box=" + asin[0] + "\">");
            for (int i = 0; i < asin.length; i++)
            {
                if (asin[i] == null || asin[i].length() == 0) continue;
                form.append("<input type=\"hidden\" name=\"asin." + asin[i] + "\" value=\"1\">");
            }
            form.append("<input type=\"hidden\" name=\"tag-value\" value=\"" + store.associateTag() + "\">");
            form.append("<input type=\"hidden\" name=\"tag_value\" value=\"" + store.associateTag() + "\">");
            form.append("<input type=\"hidden\" name=\"dev-tag-value\" value=\"YOUR_DEV_TOKEN\">");
            form.append("<input type=\"hidden\" name=\"submit.add-to-cart\" value=\"Buy From Amazon\">");
            form.append("</form>");
            form.append("<script language=\"javascript\">");
            form.append("document.buy.submit();");
            form.append("</script>");
            form.append("</body></html>");
        }
        
        try {
            // createTempFile picks a new name on each call, so repeated buy pages do not overwrite
            // each other.
            File f = File.createTempFile("filmshelf", ".html");
            f.deleteOnExit();
            FileWriter x = new FileWriter(f);
            try {
                x.write(form.toString());
            } finally {
                x.close();
            }
            URL url = f.toURL();  //File.toURL is being deprecated -- not sure best way to go here...            
            return url.toString();
        }
        catch (Exception ex)
        {
            log.errorWithThrowable("Amazon buy page", ex);
            return "";
        }
    }
    
    /**
     * Sets asin, fills the item from the store's XML, then from the main page (acceptPage), the
     * tech-info page (fillPage) and the contents page (fillCast), in that order because the
     * store's later parsers read fields the earlier ones set. Plot and awards come from IMDb when
     * an IMDb id was found, and images are saved only when the shouldFetch checks allow. Returns
     * early with only asin set when no XML comes back.
     */
    public void fetchDvdInfo(String asin, DvdItem item)
    throws IOException, DocumentException
    {
        item.asin = asin;
        
        BinaryFetcher fetchLargeImage = null;
        BinaryFetcher fetchSmallImage = null;
        URL imageSrc = null;
        URL smallImageSrc = null;
        
        // The three page fetchers are built before the XML lookup and read later with awaitText.
        TextFetcher dvdPage = new TextFetcher(new URL(asinUrl(asin)));
        TextFetcher fetchTechPage = new TextFetcher(new URL(store.techInfoUrl(asin)));
        TextFetcher fetchCastPage = new TextFetcher(new URL(store.contentsUrl(asin)));

        logProgress(asin, "Retrieving basic information");
        String xml = store.fetchAsinXml(asin);
        
        if (xml == null) return;   // not found
        
        store.fillFromXml(xml, item);
        
                
        // Outside dialup mode the image fetchers are created right after the XML parse, before the
        // page reads; in dialup mode their creation waits until after the contents page.
        if (!AppConfig.isDialup())
        {
            // The large image also needs a non-null URL from the XML.
            if (shouldFetchLarge(item) && item.imgUrlLarge != null)
                fetchLargeImage = new BinaryFetcher(new URL(item.imgUrlLarge));
            if (shouldFetchSmall(item))
                fetchSmallImage = new BinaryFetcher(new URL(item.imgUrlSmall));
        }

        logProgress(asin, "Retrieving main page");
        String html = dvdPage.awaitText();

        if (html != null)
            store.acceptPage(html, asin, item);
        
        logProgress(asin, "Retrieving technical details page");
        html = fetchTechPage.awaitText();

        if (html != null)
            store.fillPage(html, asin, item);

        // get imdb plot if we can

        TextFetcher fetchPlotPage = null;
        TextFetcher fetchAwardsPage = null;
        
        // Requires imdbId to be non-null after the parses; an empty id skips both IMDb pages, and
        // awards also need the config switch.
        if (item.imdbId.length() > 0)
        {
            fetchPlotPage = new TextFetcher(new URL(imdbPlotUrl(item.imdbId)));
            if (AppConfig.isFetchImdbAwards())
                fetchAwardsPage = new TextFetcher(new URL(imdbAwardsUrl(item.imdbId)));
        }
        
        logProgress(asin, "Retrieving contents page");
        html = fetchCastPage.awaitText();
        
        if (html != null)
            store.fillCast(html, asin, item);
        
        
        

        if (AppConfig.isDialup() && shouldFetchLarge(item) && item.imgUrlLarge != null)
            fetchLargeImage = new BinaryFetcher(new URL(item.imgUrlLarge));

        if (fetchLargeImage != null)
        {
            logProgress(asin, "Retrieving large image");
            byte[] imgData = fetchLargeImage.getData();
            // A null download saves nothing; the file name comes from the item, not from the URL.
            if (imgData != null)
                saveLargeImage(imgData, item.imgLarge);
        }

        if (AppConfig.isDialup() && shouldFetchSmall(item))
            fetchSmallImage = new BinaryFetcher(new URL(item.imgUrlSmall));
        
        if (fetchSmallImage != null)
        {
            logProgress(asin, "Retrieving small image");
            byte[] imgData = fetchSmallImage.getData();
            if (imgData != null)
                saveSmallImage(imgData, item.imgSmall);
        }

        if (fetchPlotPage != null)
        {
            html = fetchPlotPage.awaitText();
            // Plot becomes empty when the page has no plot paragraph.
            item.plot = extractPlot(html);
        }
        if (fetchAwardsPage != null)
        {
            html = fetchAwardsPage.awaitText();
            item.setAwards(store.extractAwards(html));
        }
    }    

    /**
     * Always logs, and forwards the message only while a listener is installed, so a direct call
     * to fetchDvdInfo notifies whichever listener an earlier startFetch left in place, if any.
     */
    private void logProgress(String asin, String msg)
    {
        log.info("asin=" + asin + ", " + msg);
        if (listener == null) return;
        listener.onMessage(asin, msg);
    }

    /** 
     * fetch and return the IMDB awards data for a particular movie
     * 
     * @param imdbId
     * @return the text found on imdb (with the HTML) handily stripped and pruned out
     */
    public String fetchAwards(String imdbId)
    {
        // A null or empty id and any failure during the fetch or parse all return an empty string.
        if (imdbId == null || imdbId.length() == 0)
            return "";
        
        String data = null;
        
        try {
            URL imgSource = new URL(imdbAwardsUrl(imdbId));
            TextFetcher fetchAwardsPage = new TextFetcher(imgSource);
            data = fetchAwardsPage.awaitText();
            return store.extractAwards(data);
        } catch (Exception mue)
        {
            log.errorWithThrowable("fetching imdb awards for " + imdbId, mue);
            return "";
        }
    }
    
    
    /**
     * Returns the text of the first plotpar paragraph with numeric entities decoded. For <p
     * class="plotpar">A man.</p> the start moves past the keyword plus two characters (the quote
     * and >), landing on A, and the text runs to the next </p>, giving "A man."; the result is an
     * empty string when html is null or either marker is missing.
     */
    private String extractPlot(String html)
    {
        if (html == null) return "";
        
        String keyword = "plotpar";   //<p class="plotpar">
        
        int start = html.indexOf(keyword);
        if (start != -1)
        {
            start += keyword.length() + 2;  // 2 = rest of marker (">)  </p>
            int end = html.indexOf("</p>", start);
            if (end > 0)
            {
                String plot = html.substring(start, end);
                return XmlService.decodeNumericEntities(plot);
            }
        }
        
        return "";
    }
    
    /**
     * Returns false when downloads are off or images/large/<imgLarge> already exists under the
     * data directory, so deleting that file forces a reload.
     */
    public boolean shouldFetchLarge(DvdItem item)
    	throws IOException
    {
        if (!downloadImages)   // don't need them
            return false;
        
        String fileName = AppConfig.getDataDir() + "/images/large/" + item.imgLarge;
        
        File f = new File(fileName);
        
        if (f.exists())
        {
            log.debug("image exists -- delete to reload");
            return false;
        }
        
        return true;
    }

    /**
     * Same rule as shouldFetchLarge, checked against images/small/<imgSmall>.
     */
    public boolean shouldFetchSmall(DvdItem item)
	throws IOException
	{
        if (!downloadImages)   // don't need them
            return false;
	    
	    String fileName = AppConfig.getDataDir() + "/images/small/" + item.imgSmall;
	    
	    File f = new File(fileName);
	    
	    if (f.exists())
	    {
	        log.debug("image exists -- delete to reload");
	        return false;
	    }
	    
	    return true;
	}

    /**
     * Never overwrites: an existing file returns false without writing. Otherwise returns true,
     * even when data is null and nothing is written.
     */
    public boolean saveLargeImage(byte[] data, String imageName)
    	throws IOException
    {
        String fileName = AppConfig.getDataDir() + "/images/large/" + imageName;
        
        File f = new File(fileName);
        
        if (f.exists())
        {
            return false;
        }
        
        FileOutputStream out;
        if (data != null)
        {
        	out = new FileOutputStream(f);
        	out.write(data);
        	out.close();
        }
        
        return true;
    }

    /**
     * Unlike saveLargeImage, overwrites an existing file and returns true whenever no exception is
     * thrown.
     */
    public boolean saveSmallImage(byte[] data, String imageName)
	throws IOException
	{
		String fileName = AppConfig.getDataDir() + "/images/small/" + imageName;
		
		File f = new File(fileName);
	    if (data != null)
		{
			FileOutputStream out = new FileOutputStream(f);
			out.write(data);
			out.close();
		}
		
		return true;
	}
    
    /**
     * Removes each cached image whose name is non-empty; the result of delete is ignored, so a
     * missing file raises no error.
     */
    public void deleteImages(DvdItem item)
    {
        if (item.getImgSmall().length() > 0)
        {
            File png = new File(AppConfig.getDataDir() + "/images/small/" + item.getImgSmall());
            png.delete();
        }
        if (item.getImgLarge().length() > 0)
        {
            File png = new File(AppConfig.getDataDir() + "/images/large/" + item.getImgLarge());
            png.delete();
        }
    }
    
    /**
     * Delegates to the static helper on AmazonXmlSource; the selected store plays no part.
     */
    public String fetchPage(String targetUrl)
    	throws IOException
    {
        return AmazonXmlSource.fetchUrl(targetUrl);
    }

	public byte[] fetchBytes(String targetUrl)
		throws IOException
	{
	    return AmazonXmlSource.fetchBytes(targetUrl);
	}

	/**
	 * Passes the ASIN to the current store's search.
	 */
	public List lookupResults(String asin) {
        return store.search(asin);
	}
	
    /**
     * Replaces the provider; later URLs, buy pages and fetches use the new store.
     */
    public void initStore()
    {
        store = AppSetup.createProvider();
    }

    private AmazonXmlSource store;
}
