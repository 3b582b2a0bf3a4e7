/*
 * Checks the parsers and clients behind the online features against the local service from
 * AppHarness.startStandIn, reached as an HTTP proxy on 127.0.0.1. settings starts that service
 * once and writes its port into the prepared home. The port is also kept in a static field so
 * aFailedConnectionGivesNothing can point the proxy at a closed port and restore it afterwards.
 * The tests cover film database searches and lookups, pages lacking a field, the title service,
 * and what each client returns when the connection fails.
 */
package com.talrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talrotix.amazon.DVDRec;
import com.talrotix.helpers.AppSettings;
import com.talrotix.imdb.ImdbDownloader;
import com.talrotix.imdb.ImdbDvdParser;
import com.talrotix.imdb.KeyLabelPair;
import com.talrotix.util.DvdService;

import java.io.IOException;
import java.util.List;

import org.dom4j.Element;
import org.junit.BeforeClass;
import org.junit.Test;

/** The parsing rules the online services rest on: film database pages, the title service, failed connections. */
public class ServiceParsingTest
{
    /**
     * The local service's port as a string, the form in which AppSettings takes the proxy port.
     */
    static String port;

    @BeforeClass
    public static void settings() throws Exception
    {
        port = "" + AppHarness.startStandIn();
        AppHarness.prepareHome("useProxy", "true", "proxyIP", "127.0.0.1", "proxyPort", port);
    }

    @Test
    public void searchesAndLookUpsOfTheFilmDatabase() throws Exception
    {
        // Search hits are KeyLabelPair entries; key holds the title's key and label its name.
        List hits = ImdbDownloader.searchTitles("Harbor");
        assertEquals(1, hits.size());
        assertEquals("0100001", ((KeyLabelPair) hits.get(0)).key);
        assertEquals("The Silver Harbor", ((KeyLabelPair) hits.get(0)).label);
        assertEquals(0, ImdbDownloader.searchTitles("Moonraker Nights").size());
        // Unknown keys and a region with no match give empty lists rather than errors.
        assertEquals(0, new ImdbDvdParser().lookupDvd("9999999").size());
        assertEquals(0, ImdbDownloader.searchByRegion("0100002", "2").size());

        DVDRec dvd = (DVDRec) new ImdbDvdParser().lookupDvd("0100002").get(0);
        assertEquals("Red Desert Kings", dvd.getTitle());
        assertEquals("1.85:1", dvd.getAspect());
        assertTrue(dvd.isAnamorphic());
        assertEquals("Dolby Digital 5.1", dvd.getAudio());
        assertEquals("R", dvd.getRating());
        assertEquals("NTSC", dvd.getFormat());
        // The record's key starts with the looked-up key followed by _1_.
        assertTrue(dvd.getImdbKey(), dvd.getImdbKey().startsWith("0100002_1_"));
    }

    @Test
    public void pagesWithAFieldMissing() throws Exception
    {
        // An awards page that lists no awards gives the empty string, and so does a title without
        // awards.
        assertEquals("", ImdbDvdParser.extractAwards("<h1>Awards for <br><strong class=\"title\">X</strong></h1><p>No awards.</p>"));
        assertEquals("", new ImdbDownloader().fetchAwards("0100002"));
        String awards = new ImdbDownloader().fetchAwards("0100001");
        // Award rows are kept as table cells, but their links are removed.
        assertTrue(awards, awards.contains("<td>Golden Reel</td>") && !awards.contains("<a href"));

        DVDRec rec = new DVDRec();
        rec.setRating("PG");
        // A page lacking a field leaves the existing rating untouched and sets the director to
        // empty.
        ImdbDvdParser.fillCoverAndDirector("<html><body>no certification, no director</body></html>", rec);
        assertEquals("PG", rec.getRating());
        assertEquals("", rec.getDirector());
        new ImdbDvdParser().fillActors("<html><body>no cast table</body></html>", rec);
        assertEquals("", rec.getActors());
    }

    @Test
    public void titleServiceAnswersWhatItKnows() throws Exception
    {
        // Two ASINs, one of them unknown, still give two dvd elements. A lone unknown ASIN gives
        // none.
        List dvds = DvdService.fetchTitles("B000A1SLVR,B0NOTHERE", "0100004").getRootElement().elements("dvd");
        assertEquals(2, dvds.size());
        DVDRec rec = new DVDRec((Element) dvds.get(0));
        assertEquals("The Silver Harbor", rec.getTitle());
        assertTrue(rec.getActors(), rec.getActors().startsWith("Adam Crane...Role 1<br>"));
        assertEquals(0, DvdService.fetchTitles("B0NOTHERE", "").getRootElement().elements("dvd").size());
    }

    @Test
    public void aFailedConnectionGivesNothing() throws Exception
    {
        int closed;
        // Taking a free port and closing it at once leaves a port on which connections should be
        // refused.
        try (java.net.ServerSocket s = new java.net.ServerSocket(0))
        {
            closed = s.getLocalPort();
        }
        AppSettings.setProxyPort("" + closed);
        try
        {
            assertEquals(0, ImdbDownloader.searchTitles("Harbor").size());
            assertEquals("", new ImdbDownloader().fetchPlot("0100001"));
            try
            {
                // Unlike the film database calls, which give empty results, fetchEggs reports the
                // failed connection with an IOException.
                DvdService.fetchEggs();
                fail("no eggs without a connection");
            }
            catch (IOException expected)
            {
            }
        }
        finally
        {
            AppSettings.setProxyPort(port);
        }
    }
}
