/*
 * Runs CoverFetchCheck and AmazonCartProxy against a local HTTP server that AppHarness starts once
 * for the class. The JVM's http.proxyHost and http.proxyPort properties point HTTP connections at
 * that server. The first test captures standard output to read the printed byte count, and the
 * second plays the browser on a free local port.
 */
package com.talrotix.util;

import static org.junit.Assert.assertTrue;

import com.talrotix.AppHarness;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

/** CoverFetchCheck's cover fetch and AmazonCartProxy's relay, through the web stand-in's store handler. */
public class StoreFetchTest
{
    /**
     * Runs once before any test, so the proxy properties are set before the first connection
     * opens.
     */
    @BeforeClass
    public static void standIn() throws Exception
    {
        int port = AppHarness.startStandIn();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(port));
    }

    @Test
    public void coverFetchCheckPrintsTheByteCountOfTheCover() throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is restored in finally, so later output goes back to the console even if
        // main throws.
        System.setOut(new PrintStream(printed, true));
        try
        {
            CoverFetchCheck.main(new String[0]);
        }
        finally
        {
            System.setOut(out);
        }
        // The output must hold one byte count with a nonzero first digit, followed by "done".
        assertTrue(printed.toString(), printed.toString().matches("(?s)read bytes: [1-9][0-9]*\\s+done\\s*"));
    }

    @Test
    public void cartProxyRelaysTheStoresAnswerToTheBrowser() throws Exception
    {
        int port;
        // Opening and closing a server socket on port 0 yields a free port for the proxy to bind.
        try (ServerSocket s = new ServerSocket(0))
        {
            port = s.getLocalPort();
        }
        // The test connects right after construction, so the constructor alone must leave the
        // proxy listening.
        new AmazonCartProxy(port);
        try (Socket browser = new Socket("127.0.0.1", port))
        {
            OutputStream out = browser.getOutputStream();
            // The blank line ends the request headers.
            out.write("GET /cart HTTP/1.0\r\nHost: 127.0.0.1\r\n\r\n".getBytes());
            out.flush();
            // readAllBytes returns only when the proxy closes the connection, and ISO-8859-1 maps
            // each byte to one char.
            String reply = new String(browser.getInputStream().readAllBytes(), "ISO-8859-1");
            assertTrue(reply, reply.startsWith("HTTP/1.1 200 OK\r\n"));
            // The body starts after the first blank line; the + 4 skips the CRLF CRLF.
            String body = reply.substring(reply.indexOf("\r\n\r\n") + 4);
            // the store's cart, holding the item the proxy posts
            assertTrue(reply, body.contains("<h1>Shopping Cart</h1>") && body.contains("0790736500"));
        }
    }
}
