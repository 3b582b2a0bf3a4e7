/*
 * Fetches a URL's body as text on a background thread, which the constructor starts, and hands the
 * string to the caller through awaitText. A caller may pass its own HttpClient so that several
 * fetches share one client and its cookies; otherwise run creates a client, and getClient exposes
 * it afterwards for reuse. When the reply is not HTTP 200, text stays null and the Location header
 * is kept for getLocation, so a caller can follow a redirect itself.
 */
package com.talrotix.util;

import java.net.ConnectException;
import java.net.URL;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;

import com.talrotix.helpers.AppConfig;

/**
 * Class to fetch text from a URL in another thread and hand it to the calling thread.
 */
public class TextFetcher extends Thread {
    private static AppLogger log = AppLogger.forClass(TextFetcher.class);
    public URL url = null;
    public String error = "";
    public String text = null;
    private String charset = null;
    private HttpClient client = null;
    private Header location = null;

    /**
     * Create a thread to fetch the URL and return when the thread finishes.
     */
    public TextFetcher(URL url) {
        this(url, null, null);
    }

    public TextFetcher(URL url, HttpClient client) {
        // The three-argument constructor has already stored the client and started the thread.
        this(url, null, client);
        if (null != client)
            this.client = client;
    }

    /**
     * Create a thread to fetch the URL and return when the thread finishes.
     */
    public TextFetcher(URL url, String encoding, HttpClient client) {
        this.url = url;
        this.charset = encoding;
        this.client = client;
        // start is called last so the new thread sees url, charset and client already set.
        start();
    }

    public void run() {
        try {
            log.debug("fetching page " + url.toString());
            if (null == client)
                client = HttpFactory.createClient();
            GetMethod get = HttpFactory.createGetMethod(url.toExternalForm());
            // A non-200 reply releases the connection and returns early, and error stays empty in
            // that case.
            if (HttpStatus.SC_OK != client.executeMethod(get)) {
                location = get.getResponseHeader("location");
                log.warn("text request returned status code " + get.getStatusText());
                get.releaseConnection();
                return;
            }
            try {
                // With no encoding given, HttpClient chooses the charset. Otherwise the raw bytes
                // are decoded with the named charset, and an unknown name throws
                // UnsupportedEncodingException, which the outer catch records in error.
                if (null == charset) {
                    text = get.getResponseBodyAsString();
                    log.info("read " + text.length() + " bytes");
                } else {
                    byte[] enc = get.getResponseBody();
                    log.info("read " + enc.length + " bytes");
                    text = new String(enc, charset);
                }
            } finally {
                get.releaseConnection();
            }
        } catch (ConnectException ce) {
            log.warn("connection exception opening text stream: " + ce.toString());
        } catch (Exception ex) {
            log.warnWithThrowable("fetching page " + url.toString(), ex);
            error = ex.toString();
        }
    }

    public HttpClient getClient() {
        return client;
    }

    /**
     * Wait for the characters to come in and the thread to terminate.
     */
    public String awaitText() {
        try {
            // Waits 15 seconds on dial-up and 8 otherwise; on a timeout the thread keeps running
            // and this returns text, which is null unless the body has already been read.
            this.join(AppConfig.isDialup() ? 15000 : 8000);
        } catch (InterruptedException ie) {
            log.errorWithThrowable("Interrupted while downloading", ie);
            return null;
        }
        return text;
    }

    public Header getLocation() {
        return location;
    }

}
