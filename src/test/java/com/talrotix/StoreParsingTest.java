/*
 * Checks how the store classes behave on awkward input: a search with no hit, a connection that
 * fails, an ASIN lookup that misses, and detail or cast pages with a field removed. Every request
 * goes through the proxy settings written by standIn, so each store URL is answered by the local
 * server AppHarness starts. Tests that alter a page do so on the fetched text before handing it to
 * parseDetailPage or parseCast.
 */
package com.talrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talrotix.amazon.AmazonInfoFetcher;
import com.talrotix.amazon.AmazonProvider;
import com.talrotix.amazon.DVDRec;
import com.talrotix.amazon.ScrapeListener;
import com.talrotix.amazon.StoreSite;
import com.talrotix.helpers.AppSettings;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the store imports rest on: misses, pages with a field missing, failed connections. */
public class StoreParsingTest
{
    /**
     * Port of that local server, kept so a test that repoints the proxy can restore it.
     */
    static int port;

    @BeforeClass
    public static void standIn() throws Exception
    {
        port = AppHarness.startStandIn();
        AppHarness.prepareHome("useProxy", "true", "proxyIP", "127.0.0.1", "proxyPort", "" + port);
    }

    @Test
    public void searchWithNoHitIsEmptyAndAFailedConnectionIsNull() throws Exception
    {
        StoreSite store = new AmazonProvider();
        assertEquals(1, store.searchItems("harbor silver").size());
        assertEquals(0, store.searchItems("Harbor of Nowhere").size());
        // Binding port 0 picks a free port; closing the socket leaves nothing listening there, so
        // the search's connection fails.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        AppSettings.setProxyPort("" + closed.getLocalPort());
        closed.close();
        try
        {
            // A failed connection yields null, unlike the empty list returned for a search with no
            // hit.
            assertNull(store.searchItems("harbor"));
        }
        finally
        {
            // Restored in finally because the proxy setting is shared and the other tests in the
            // class need the server.
            AppSettings.setProxyPort("" + port);
        }
    }

    @Test
    public void lookupOfAnAsinTheStoreLacksFailsOnlyThatItem() throws Exception
    {
        final List<String> merged = new ArrayList<String>();
        AmazonInfoFetcher fetcher = new AmazonInfoFetcher();
        fetcher.enqueue("B0NOSUCH00", "Missing", "k1", null, true);
        fetcher.enqueue("B000A4CLCK", "Clockmaker", "k2", null, true);
        // join waits for the import to end, so merged holds every callback before it is checked.
        fetcher.startImport(new ScrapeListener()
        {
            public void onPageLoaded(int page) { }
            public boolean acceptItem(int itemNum, String url) { return true; }
            public void onRecordMerged(DVDRec rec, String key, DVDRec orig, boolean isNew)
            {
                merged.add(key + "=" + (rec == null ? null : rec.getTitle()));
            }
            public void onComplete() { merged.add("done"); }
        }).join();
        // The missing ASIN reports its key with a null record, the next item is still merged with
        // its title's leading article moved to the end, and onComplete comes last.
        assertEquals("[k1=null, k2=Clockmaker's Daughter, The, done]", merged.toString());
    }

    @Test
    public void pagesWithAFieldMissingLeaveItEmptyAndKeepTheRest() throws Exception
    {
        DVDRec rec = new DVDRec();
        StoreSite us = StoreSite.createForType(0);
        String page = StoreSite.fetchPage(us.getProductUrl("B000A3NGHT"));
        // Dropping the Genres line and the "DVD Features:" label empties genre and extras, while
        // the IMDb id and region, elsewhere on the page, still parse.
        us.parseDetailPage(page.replaceAll("<li><b>Genres:.*\n", "").replace("DVD Features:", ""), "B000A3NGHT", rec);
        assertEquals("", rec.getGenre());
        assertEquals("", rec.getExtras());
        assertEquals("0100003", rec.getImdbId());
        assertEquals("1", rec.getRegion());

        rec = new DVDRec();
        StoreSite uk = StoreSite.createForType(1);
        uk.parseDetailPage(StoreSite.fetchPage(uk.getProductUrl("B000A3NGHT")).replaceAll("Number of discs: \\d+", ""),
            "B000A3NGHT", rec);
        // With the disc count removed, discs reads "1".
        assertEquals("1", rec.getDiscs());
        assertEquals("PAL", rec.getFormat());
        assertNull(StoreSite.fetchPage(uk.getProductUrl("B0NOSUCH00")));

        rec = new DVDRec();
        StoreSite ca = StoreSite.createForType(3);
        // Removing the "Cast List" marker leaves actors empty, and writeTo then writes a cast
        // element with no children.
        ca.parseCast(StoreSite.fetchPage(ca.getCastCrewUrl("B000A1SLVR")).replace("Cast List", ""), rec);
        assertEquals("", rec.getActors());
        Element saved = DocumentHelper.createElement("dvd");
        rec.writeTo(saved);
        assertEquals(0, saved.element("cast").elements().size());
    }

    @Test
    public void castPagesOfEachStoreGiveTheCastInOrder() throws Exception
    {
        for (int type : new int[] { 0, 1, 3 })
        {
            StoreSite store = StoreSite.createForType(type);
            DVDRec rec = new DVDRec();
            store.parseCast(StoreSite.fetchPage(store.getCastCrewUrl("B000A1SLVR")), rec);
            // The domain is the assertion message, naming which store's cast page failed.
            assertEquals(store.getDomain(), "Adam Crane...Role 1<br>Bea Lorne...Role 2<br>Cyril Moss...Role 3<br>",
                rec.getActors());
        }
    }
}
