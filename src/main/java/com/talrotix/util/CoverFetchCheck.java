/*
 * Opens a GET connection to one fixed image URL, reads the response body a byte at a time until
 * end of stream, and prints how many bytes arrived. Any exception, including an error status
 * raised by getInputStream, is only printed as a stack trace.
 */
package com.talrotix.util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CoverFetchCheck {

    public static void main(String[] args) {
        try {
            URL u = new URL("http://images.amazon.com/images/P/B00006FD9J.01.THUMBZZZ.jpg");
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setRequestMethod("GET");
            InputStream is = conn.getInputStream();

            int ch;
            int nbytes = 0;

            while ((ch = is.read()) != -1) {
                nbytes++;
            }
            System.out.println("read bytes: " + nbytes);

            System.out.println("\ndone\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
