package com.talrotix.util;

import com.talrotix.helpers.AppSettings;

import java.net.ConnectException;
import java.net.URL;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * Provides a simple means for initiating downloads of binary files from multiple threads. The
 * calling thread can retrieve the resulting data by invoking the join(millis) method on this
 * class and then retrieving the resulting data with a call to getData().
 *
 * TODO: terminate thread of execution by implementing this class as Runnable or by calling interrupt() or stop()
 */
public final class BinaryFetcher extends Thread
{
	static Logger log = Logger.getLogger(BinaryFetcher.class);

    /**
     * Stays null on a non-200 status or an exception, and while the download is still running.
     */
    private byte[] data  = null; // out
    public URL   url  = null; // in

    /** Creates a new BinaryFetcher to fetch the data located at a given URL in separate thread
      * from the currently executing thread. The getData() method must subsequently be invoked to
      * retrieve the contents of the URL.
      */
    public BinaryFetcher(URL url)
    {
        this.url = url;
        // The thread starts inside the constructor, so url must be set before start(). run() may
        // begin immediately.
        start();
    }

    /** Implementation of Thread.run(), do not invoke this method directly.
     */
    public final void run()
    {
        try
        {
          HttpClient httpClient = HttpFactory.createHttpClient();
          
          GetMethod get = HttpFactory.createGetMethod(url.toExternalForm()); 
          
          try {
          int status         = httpClient.executeMethod(get);
          
          if (status == 200) {
            data = get.getResponseBody();
            log.info("read " + data.length + " bytes");
          }
          else
            {
              log.warn("binary request returned status code " + get.getStatusText());
              
            }
          } finally {
          // Released on every path, after the body has been copied into data.
          get.releaseConnection();
          }

        } catch (ConnectException ce) {
            log.warn("connection exception opening binary stream: " + ce.toString());
        } catch (Exception e) {
	      log.warn("fetching binary "+url.toString(),e);
	      e.toString();
        }
    }

    /** Waits until this fetcher has finished loading the data and then returns the loaded
      * bytes.
      */
    public final byte[] getData()
    {
		// Dial-up gets 20 s and other connections 10 s.
		return getData(
			AppSettings.isDialup()?20000:10000
		);
    }

    /** Waits at most the given number of milliseconds until this fetcher has finished loading
      * the data and then returns the loaded bytes.
      */
    public final byte[] getData(int timeout)
    {
        try {
            // join(0) waits without limit. After a timeout the download keeps running, and
            // whatever data holds, usually null, is returned.
            join(timeout);
        } catch (InterruptedException e) {
            log.warn("Interrupted while downloading", e);
            return null;
        }

        return data;
    }

}
