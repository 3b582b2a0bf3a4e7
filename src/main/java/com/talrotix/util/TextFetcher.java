package com.talrotix.util;

import com.talrotix.helpers.AppSettings;

import java.net.ConnectException;
import java.net.URL;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * Provides a simple means for initiating downloads of text files from multiple threads. The calling thread
 * can retrieve the resulting data by invoking the join(millis) method on this class and then retrieving
 * the resulting data with a call to getText().
 *
 * TODO: terminate thread of execution by implementing this class as Runnable or by calling interrupt() or stop()
 */
public final class TextFetcher extends Thread
{
    private static Logger log = Logger.getLogger(TextFetcher.class);
    
    public  URL         url    = null; // in
    /**
     * Set only on a 200 reply. It stays null on another status, on an exception, or while the
     * fetch is still running.
     */
    public  String      text   = null; // out

    private String      charset = null;
    private HttpClient  client  = null;
    private Header      locationHeader = null;
    
    /** Creates a new TextFetcher to fetch the data located at a given URL in separate thread
     *  from the currently executing thread. The getText() method must subsequently be invoked to
     *  retrieve the contents of the URL.
     */
    public TextFetcher(URL url)
    {
        this(url, null, null);
    }
    
    /** Creates a new TextFetcher to fetch the data located at a given URL in separate thread
     *  from the currently executing thread. The getText() method must subsequently be invoked to
     *  retrieve the contents of the URL.
     */
    public TextFetcher(URL url, HttpClient client)
    {
        this(url, null, client);
        // The caller's client is reused, so requests can share its state, such as cookies.
        if (client != null) this.client = client;
    }

    /** Creates a new TextFetcher to fetch the data located at a given URL in separate thread
      * from the currently executing thread, and using the specified character set.  The Thread is
      * started automatically and no calls to start(), run() or join() are required (or permitted)
      * on the newly instantiated TextFetcher.
      */
    public TextFetcher(URL url, String charset, HttpClient client)
    {
        this.url = url;
        this.charset = charset;
        this.client = client;

        // The thread starts inside the constructor, so every field must be assigned before
        // start(). run() may begin at once.
        start();
    }

    /** Implementation of Thread.run(), do not invoke this method directly.
     */
    public final void run()
    {
        GetMethod get = null;
        try
        {
			log.debug("fetching page " + url.toString() );
            // Without a supplied client, a fresh proxy-configured one is made and then exposed
            // through getClient.
            if(this.client==null){
				this.client   = HttpFactory.createHttpClient();
            }
            get = HttpFactory.createGetMethod(url.toExternalForm());
			int httpReturnStatus   = this.client.executeMethod(get);
			// Log an error message if the HTTP request failed
			if (httpReturnStatus != 200) {
				// The Location header is kept for non-200 replies so callers can read a redirect
				// target through getLocationHeader.
				this.locationHeader = get.getResponseHeader("location");
				log.warn("text request returned status code " + get.getStatusText() );
				return;
			}	            

            // Without a charset, HttpClient picks one from the response headers. With one, the raw
            // bytes are decoded with it.
            if (charset == null) {
                text = get.getResponseBodyAsString();
                if(text!=null)
					log.info("read " + text.length() + " bytes");
            }
            else {
				byte[] data = get.getResponseBody();
				log.info("read " + data.length + " bytes");
                text = new String(data, charset);
            }
        } catch (ConnectException ce) {
            log.warn("connection exception opening text stream: " + ce.toString());
        } catch (Exception e) {
            log.warn("fetching page "+url.toString(),e);
            e.toString();
        } finally {
            if (get != null) get.releaseConnection();
        }
    }
    public final HttpClient getClient(){
		return this.client;
	}

    /** Waits until this text fetcher has finished loading the data and then returns the loaded
      * data as a String.
      */
    public final String getText(){
    	try
		{
    		// Waits 15 s on dial-up and 8 s otherwise. If the fetch has not finished, text is
    		// usually still null and the thread keeps running.
    		if(AppSettings.isDialup()){
				join(15000);
    		}else{
				join(8000);
    		}
		} catch (InterruptedException ex) {
			log.error("Interrupted while downloading", ex);
			return null;
		}

	    return text;
    }
    public final Header getLocationHeader(){
		return this.locationHeader;
    }
}
