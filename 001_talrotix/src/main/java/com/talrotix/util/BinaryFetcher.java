/*
 * Downloads a URL's bytes on its own thread, which the constructor starts, and lets a caller wait
 * a bounded time to collect them. run fills data only on an HTTP 200 reply; any other status or a
 * failure leaves it null. Only exceptions other than ConnectException set error. getData and
 * awaitData join the thread with a timeout, so they can return null while the download is still
 * running.
 */
package com.talrotix.util;

import java.net.ConnectException;
import java.net.URL;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;

import com.talrotix.helpers.AppConfig;

public class BinaryFetcher extends Thread {
    static AppLogger log = AppLogger.forClass(BinaryFetcher.class);
    private byte[] data = null;
    public URL url = null;
    public String error = "";

    public BinaryFetcher(URL url) {
        this.url = url;
        start();
    }

    public void run() {
        try {
            HttpClient client = HttpFactory.createClient();
            GetMethod get = HttpFactory.createGetMethod(url.toExternalForm());
            try {
            if (HttpStatus.SC_OK == client.executeMethod(get)) {
                data = get.getResponseBody();
                log.info("read " + data.length + " bytes");
            } else {
                log.warn("binary request returned status code " + get.getStatusText());
            }
            } finally {
                // Released in finally so the connection is returned even when reading the body
                // throws.
                get.releaseConnection();
            }
        } catch (ConnectException ce) {
            log.warn("connection exception opening binary stream: " + ce.toString());
        } catch (Exception ex) {
            log.warnWithThrowable("fetching binary " + url.toString(), ex);
            error = ex.toString();
        }
    }

    public byte[] getData() {
        // Dial-up users get twice the wait, 20 seconds instead of 10.
        return awaitData(AppConfig.isDialup() ? 20000 : 10000);
    }

    public byte[] awaitData(int msWait) {
        try {
            this.join(msWait);
        } catch (InterruptedException ie) {
            log.warnWithThrowable("Interrupted while downloading", ie);
            return null;
        }
        return data;
    }

}
