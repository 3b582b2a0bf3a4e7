/*
 * Drives the running main window through its store-related menu jobs. startProgram runs once: it
 * starts a local server and makes its port the proxy port, sets the browser command to a
 * stubs/browser script followed by the path of a temp urls file, seeds one record, then starts the
 * frame. The tests share the frame, the data store, the urls file and urlCount, so records and
 * wishes added by one test stay for the others. Checks poll through waitFor instead of fixed
 * sleeps, and waitForUrl returns only URLs written after its previous call.
 */
package com.talrotix;

import static com.talrotix.CollectionJobSupport.menuItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talrotix.amazon.DVDRec;
import com.talrotix.data.DataStore;
import com.talrotix.dialogs.ExportProgressDialog;
import com.talrotix.dialogs.PanelDialog;
import com.talrotix.dialogs.RepairImagesDialog;
import com.talrotix.helpers.AppSettings;
import com.talrotix.panels.AmazonSearchPanel;
import com.talrotix.panels.DvdTablePanel;
import com.talrotix.panels.WishListPanel;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The store jobs of the main window (Quick Add import, Amazon Search, Wish List, Update, Sell, Repair Images, each store) against the stand-in. */
public class AmazonStoreJobsTest
{
    /**
     * The browser command's log; waitForUrl reads each line as one opened URL and takes the last
     * one.
     */
    static File urls;
    static JFrame frame;

    @BeforeClass
    public static void startProgram() throws Exception
    {
        int port = AppHarness.startStandIn();
        urls = File.createTempFile("urls", ".log");
        AppHarness.prepareHome("useProxy", "true", "proxyIP", "127.0.0.1", "proxyPort", "" + port,
            "useBrowser", "true", "browser", new File("stubs/browser").getAbsolutePath() + " " + urls);
        // The record gets a location, which updateRecord saves; the update test later checks that
        // refreshing the record from the store keeps Shelf 2.
        DVDRec stale = AppHarness.addRecord("Old Harbor Title", "B000A1SLVR");
        stale.setLocation("Shelf 2");
        DataStore.getInstance().updateRecord(stale);
        frame = AppHarness.start();
    }

    @Test
    public void quickAddImportsTheChosenTitlesWithCovers() throws Exception
    {
        SwingUtilities.invokeLater(() -> menuItem("Quick Add").doClick());
        Window dlg = AppHarness.window("Quick Add");
        JTable list = AppHarness.find(dlg, JTable.class).get(0);
        SwingUtilities.invokeAndWait(() -> {
            // Column 1 holds the title and column 0 the check box; only rows matching one of the
            // two titles are ticked.
            AppHarness.find(dlg, JTabbedPane.class).get(0).setSelectedIndex(5);  // R - U
            for (int r = 0; r < list.getRowCount(); r++)
                if (list.getValueAt(r, 1).toString().matches("Red Desert Kings|The Clockmaker's Daughter"))
                    list.setValueAt(Boolean.TRUE, r, 0);
        });
        // the title service is out of reach while the dialog downloads, so the titles stay chosen
        // and MainMenu imports them from the store once the dialog has closed
        String port = AppSettings.getProxyPort();
        // Binding port 0 gets a free port from the system, and closing the socket right away
        // leaves a port with nothing listening, so connections to it are refused.
        String closed;
        try (java.net.ServerSocket s = new java.net.ServerSocket(0))
        {
            closed = "" + s.getLocalPort();
        }
        // On the event thread the proxy points at the refused port, OK starts the download, and
        // the loop parks up to 200 times 50 ms, about 10 s, while the dialog is visible. Only then
        // is the real port put back, so the import that follows reaches the server again.
        SwingUtilities.invokeAndWait(() -> {
            AppSettings.setProxyPort(closed);
            AppHarness.button(dlg, "OK").doClick();
            for (int i = 0; i < 200 && dlg.isVisible(); i++)
                java.util.concurrent.locks.LockSupport.parkNanos(50000000L);
            AppSettings.setProxyPort(port);
        });
        // Each chosen ASIN must become a record whose small and large cover files both exceed 100
        // bytes, showing the covers were fetched and not just named.
        for (String asin : new String[] { "B000A2RDSK", "B000A4CLCK" })
        {
            DVDRec rec = waitForRecord(asin);
            assertTrue(new File(DataStore.getInstance().smallImagePath(rec)).length() > 100);
            assertTrue(new File(DataStore.getInstance().largeImagePath(rec)).length() > 100);
        }
        assertTrue(waitFor(() -> tableTitles().contains("Red Desert Kings")));
        // No ExportProgressDialog may still be showing, so later tests do not start while one is
        // open.
        assertTrue(waitFor(() -> showing(ExportProgressDialog.class) == null));
    }

    @Test
    public void amazonSearchFindsShowsAddsWishesAndBuys() throws Exception
    {
        // Store 0 is searched for varna; the first result's title and, in the panel's first text
        // field, its list price are checked.
        AmazonSearchPanel panel = openAmazonSearch();
        JList results = search(panel, 0, "varna");
        assertEquals("Night Train to Varna", results.getModel().getElementAt(0).toString());
        JTextField listPrice = AppHarness.find(panel, JTextField.class).get(0);
        assertEquals("$11.99", listPrice.getText());

        SwingUtilities.invokeAndWait(() -> AppHarness.button(panel, "Add to Wish List").doClick());
        assertTrue(wishTitles().contains("Night Train to Varna"));
        // The browser receives a local file URI; the page read from it must post to the buy-box
        // action for this ASIN and carry an asin.B000A3NGHT field.
        SwingUtilities.invokeAndWait(() -> AppHarness.button(panel, "Buy @ Amazon").doClick());
        String buyPage = new String(Files.readAllBytes(new File(new java.net.URI(waitForUrl())).toPath()));
        assertTrue(buyPage, buyPage.contains("action=\"http://www.amazon.com/exec/obidos/dt/assoc/handle-buy-box=B000A3NGHT\"")
            && buyPage.contains("name=\"asin.B000A3NGHT\""));
        // The import runs after the click returns, so the record and its director are polled for,
        // and the title must then show up in the main table.
        SwingUtilities.invokeAndWait(() -> AppHarness.button(panel, "Add to Collection").doClick());
        assertEquals("Ilse Brandt", waitForRecord("B000A3NGHT").getDirector());
        assertTrue(waitFor(() -> tableTitles().contains("Night Train to Varna")));
    }

    @Test
    public void wishListButtonsAndPopup() throws Exception
    {
        // A store wish is a ListItem whose value is a map holding asin; it goes straight into the
        // wish list before the dialog opens.
        Map<String, String> snow = new HashMap<String, String>();
        snow.put("asin", "B000B0SNWF");
        List<ListItem> items = new ArrayList<ListItem>();
        items.add(new ListItem("Snowfall Express", snow));
        WishListPanel.getInstance().addItems(items);
        SwingUtilities.invokeLater(() -> menuItem("Wish List").doClick());
        assertTrue(waitFor(() -> showing(PanelDialog.class) != null));
        WishListPanel wish = WishListPanel.getInstance();

        // invokeLater because New item opens a modal Input dialog; its typed text becomes a wish
        // with no asin.
        SwingUtilities.invokeLater(() -> AppHarness.button(wish, "New item").doClick());
        Window input = AppHarness.window("Input");
        SwingUtilities.invokeAndWait(() -> {
            AppHarness.find(input, JTextField.class).get(0).setText("Hand Written Wish");
            AppHarness.button(input, "OK").doClick();
        });
        assertTrue(waitFor(() -> wishTitles().contains("Hand Written Wish")));

        JTable table = AppHarness.find(wish, JTable.class).get(0);
        // with no store item selected there is nothing to add
        selectAll(table, "Hand Written Wish");
        SwingUtilities.invokeAndWait(() -> AppHarness.button(wish, "Add selection(s) to cart").doClick());
        // With both selected, the cart page must hold the Snowfall field and no empty asin. field,
        // so the hand-written wish is left out of the cart.
        selectAll(table, "Snowfall Express", "Hand Written Wish");
        SwingUtilities.invokeAndWait(() -> AppHarness.button(wish, "Add selection(s) to cart").doClick());
        String cart = new String(Files.readAllBytes(new File(new java.net.URI(waitForUrl())).toPath()));
        assertTrue(cart, cart.contains("name=\"asin.B000B0SNWF\"") && !cart.contains("name=\"asin.\""));
        selectAll(table, "Snowfall Express");
        // The popup entry's command string is sent straight to actionPerformed; the URL must end
        // in YOUR_ASSOCIATE_TAG as the program builds it.
        SwingUtilities.invokeAndWait(() -> wish.actionPerformed(new java.awt.event.ActionEvent(wish, 0,
            "Display main product page in browser")));
        assertEquals("http://www.amazon.com/exec/obidos/ASIN/B000B0SNWF/YOUR_ASSOCIATE_TAG", waitForUrl());

        // Add imports the titles with an ASIN; the hand-written one stays until removed
        selectAll(table, "Snowfall Express", "Hand Written Wish");
        // Add imports only the wish with an ASIN and takes it off the wish list; the hand-written
        // one stays until Remove.
        SwingUtilities.invokeAndWait(() -> AppHarness.button(wish, "Add").doClick());
        assertEquals("Snowfall Express", waitForRecord("B000B0SNWF").getTitle());
        assertFalse(wishTitles().contains("Snowfall Express"));
        assertTrue(wishTitles().contains("Hand Written Wish"));
        selectAll(table, "Hand Written Wish");
        SwingUtilities.invokeAndWait(() -> AppHarness.button(wish, "Remove selection(s)").doClick());
        assertFalse(wishTitles().contains("Hand Written Wish"));
        // Closes the Wish List dialog so no PanelDialog is left showing for later tests.
        SwingUtilities.invokeAndWait(() -> showing(PanelDialog.class).dispose());
    }

    @Test
    public void updateSelectedRefreshesARecordWithAnAsinAndSellOpensItsPage() throws Exception
    {
        // Uses the record seeded in startProgram; Sell opens a URL built from its ASIN B000A1SLVR.
        selectInTable("Old Harbor Title");
        SwingUtilities.invokeAndWait(() -> menuItem("Sell on Amazon").doClick());
        assertEquals("http://s1.amazon.com/exec/varzea/sdp/sai-condition/B000A1SLVR/ref=dpr_sdp_sell", waitForUrl());

        SwingUtilities.invokeAndWait(() -> menuItem("Update Selected Title(s)").doClick());
        // Polled because the record changes after the menu action returns; title and director come
        // from the store, the location set earlier survives, and actors are name...role entries
        // joined by <br>.
        assertTrue(waitFor(() -> "Silver Harbor, The".equals(DataStore.getInstance().getRecord("B000A1SLVR").getTitle())));
        DVDRec rec = DataStore.getInstance().getRecord("B000A1SLVR");
        assertEquals("Nora Whitfield", rec.getDirector());
        assertEquals("Shelf 2", rec.getLocation());
        assertTrue(rec.getActors(), rec.getActors().startsWith("Adam Crane...Role 1<br>"));
    }

    @Test
    public void repairImagesFetchesMissingCovers() throws Exception
    {
        // a GIF under a .jpg name whose .gif name a folder holds: the rename fails, the record keeps its names
        DVDRec blocked = AppHarness.addRecord("Garden Behind Glass", "B0BLOCKED0");
        blocked.setSmallImageFile("B0BLOCKED0.S.jpg");
        blocked.setLargeImageFile("B0BLOCKED0.L.jpg");
        DataStore.getInstance().updateRecord(blocked);
        // For each size the .jpg file holds only GIF header bytes, and a directory with a child x
        // sits at the .gif name, so the rename to .gif cannot replace it.
        for (String name : new String[] { "small/B0BLOCKED0.S", "large/B0BLOCKED0.L" })
        {
            Files.write(new File(AppHarness.dataDir, "images/" + name + ".jpg").toPath(), "GIF89a".getBytes());
            new File(AppHarness.dataDir, "images/" + name + ".gif/x").mkdirs();
        }
        // known has a cover the server can send; lacking has an ASIN the server has no cover for.
        // Both set only a small image name.
        DVDRec known = AppHarness.addRecord("Marble City Blues", "B000A9MRBL");
        known.setSmallImageFile("B000A9MRBL.01.MZZZZZZZ.jpg");
        DVDRec lacking = AppHarness.addRecord("Not In Any Store", "B0NOSUCH00");
        lacking.setSmallImageFile("B0NOSUCH00.01.MZZZZZZZ.jpg");
        DataStore.getInstance().updateRecord(known);
        DataStore.getInstance().updateRecord(lacking);

        SwingUtilities.invokeLater(() -> menuItem("Repair Images").doClick());
        assertTrue(waitFor(() -> showing(RepairImagesDialog.class) != null));
        RepairImagesDialog dlg = (RepairImagesDialog) showing(RepairImagesDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            AppHarness.find(dlg, JCheckBox.class).get(0).setSelected(true);
            AppHarness.button(dlg, "Fix").doClick();
        });
        // Success for known is its small cover file growing past 100 bytes.
        File small = new File(AppHarness.dataDir, "images/small/B000A9MRBL.01.MZZZZZZZ.jpg");
        assertTrue(waitFor(() -> small.length() > 100));
        // the image server's answer for a cover it lacks is a GIF, which the repair renames
        assertTrue(waitFor(() -> "B0NOSUCH00.01.MZZZZZZZ.gif".equals(
            DataStore.getInstance().getRecord("B0NOSUCH00").getSmallImageFile())));
        // Both of blocked's .jpg names stay, because neither rename could take place.
        assertEquals("B0BLOCKED0.S.jpg", DataStore.getInstance().getRecord("B0BLOCKED0").getSmallImageFile());
        assertEquals("B0BLOCKED0.L.jpg", DataStore.getInstance().getRecord("B0BLOCKED0").getLargeImageFile());
        SwingUtilities.invokeAndWait(() -> dlg.dispose());
    }

    @Test
    public void eachStoreSearchesAndImports() throws Exception
    {
        AmazonSearchPanel panel = openAmazonSearch();
        // Each pair is a search word and the ASIN expected first from the store at that combo
        // index, 0 to 4.
        String[][] stores = { { "kessel", "B000A5STRM" }, { "garden", "B000A7GRDN" }, { "echoes", "B000B1ECHO" },
            { "cartographer", "B000B2LAST" }, { "pirates", "B000A8PRTS" } };
        try
        {
            for (int i = 0; i < stores.length; i++)
            {
                // The first result is a ListItem whose value map carries the asin key.
                assertEquals(stores[i][1], ((Map) ((ListItem) search(panel, i, stores[i][0]).getModel().getElementAt(0))
                    .getValue()).get("asin"));
                SwingUtilities.invokeAndWait(() -> AppHarness.button(panel, "Add to Collection").doClick());
                // After adding from store i the locale setting must equal i, for example 3 after
                // the cartographer search.
                assertEquals(i, AppSettings.getAmazonLocale());
                waitForRecord(stores[i][1]);
            }
        }
        finally
        {
            // Searching store 0 again, even when an assertion failed, leaves the shared panel and
            // locale on the first store for other tests.
            search(panel, 0, "kessel");
        }
        DataStore ds = DataStore.getInstance();
        // Store-specific fields: the garden store gives PAL and Romance, audio language names
        // differ per store, and costs start with $, EUR or CDN$ by store.
        assertEquals("0100005", ds.getRecord("B000A5STRM").getImdbId());
        assertEquals("PAL", ds.getRecord("B000A7GRDN").getFormat());
        assertEquals("Romance", ds.getRecord("B000A7GRDN").getGenre());
        assertTrue(ds.getRecord("B000B1ECHO").getAudio().startsWith("Deutsch ("));
        assertTrue(ds.getRecord("B000B2LAST").getActors().length() > 0);
        assertTrue(ds.getRecord("B000A8PRTS").getAudio().startsWith("Fran\u00e7ais ("));
        assertEquals("$", ds.getRecord("B000A5STRM").getCost().substring(0, 1));
        assertEquals("EUR", ds.getRecord("B000B1ECHO").getCost().substring(0, 3));
        assertEquals("CDN$", ds.getRecord("B000B2LAST").getCost().substring(0, 4));
    }

    // --- helpers

    static AmazonSearchPanel openAmazonSearch() throws Exception
    {
        // Clicks the menu only when no Amazon Search window is found, so repeat calls reuse the
        // open panel that getInstance returns.
        if (AppHarness.window("Amazon Search") == null)
            SwingUtilities.invokeLater(() -> menuItem("Amazon Search").doClick());
        assertNotNull(AppHarness.window("Amazon Search"));
        return AmazonSearchPanel.getInstance();
    }

    /** Picks the store in the panel's combo, searches, and shows the first result. */
    static JList search(AmazonSearchPanel panel, int store, String words) throws Exception
    {
        // The results list is taken before searching, so the same list object is read after the
        // search fills it.
        JList results = AppHarness.find(panel, JList.class).get(0);
        // an import in progress keeps Search and Add disabled until it completes
        assertTrue(waitFor(() -> AppHarness.button(panel, "Search").isEnabled()
            && AppHarness.button(panel, "Add to Collection").isEnabled()));
        // All on the event thread in one step: choose the store, put the words in every editable
        // text field, search, select row 0 and send a single click at (5,5) so the panel shows the
        // first result.
        SwingUtilities.invokeAndWait(() -> {
            ((JComboBox) AppHarness.find(panel, JComboBox.class).get(0)).setSelectedIndex(store);
            for (JTextField f : AppHarness.find(panel, JTextField.class))
                if (f.isEditable())
                    f.setText(words);
            AppHarness.button(panel, "Search").doClick();
            results.setSelectedIndex(0);
            results.dispatchEvent(new MouseEvent(results, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
        });
        // A search with no results fails here, before any caller reads element 0.
        assertTrue(results.getModel().getSize() > 0);
        return results;
    }

    /**
     * Returns the first showing window of the given type, or null; hidden or disposed windows of
     * that type are skipped.
     */
    static Window showing(Class<?> type)
    {
        for (Window w : Window.getWindows())
            if (type.isInstance(w) && w.isShowing())
                return w;
        return null;
    }

    /**
     * Polls up to 200 times with 100 ms sleeps, about 20 s, returning true at the first success
     * and false after that; an exception from check ends the wait and is thrown.
     */
    static boolean waitFor(Callable<Boolean> check) throws Exception
    {
        for (int i = 0; i < 200; i++)
        {
            if (check.call())
                return true;
            Thread.sleep(100);
        }
        return false;
    }

    /**
     * Fails with the ASIN as message if no record appears within waitFor's time.
     */
    static DVDRec waitForRecord(String asin) throws Exception
    {
        assertTrue(asin, waitFor(() -> DataStore.getInstance().getRecord(asin) != null));
        return DataStore.getInstance().getRecord(asin);
    }

    /** The last URL the browser stand-in was given, waiting for a new one. */
    static String waitForUrl() throws Exception
    {
        final int before = urlCount;
        assertTrue(waitFor(() -> urls.exists() && Files.readAllLines(urls.toPath()).size() > before));
        List<String> lines = Files.readAllLines(urls.toPath());
        urlCount = lines.size();
        return lines.get(lines.size() - 1);
    }

    /**
     * Lines of the urls file already consumed; shared across tests and 0 at start.
     */
    static int urlCount;

    /**
     * Column 0 of the main table's model holds a ListItem wrapping the DVDRec, so titles come from
     * the records themselves rather than the cell text.
     */
    static List<String> tableTitles() throws Exception
    {
        List<String> titles = new ArrayList<String>();
        JTable table = AppHarness.find(DvdTablePanel.getInstance(), JTable.class).get(0);
        for (int r = 0; r < table.getRowCount(); r++)
            titles.add(((DVDRec) ((ListItem) table.getModel().getValueAt(r, 0)).getValue()).getTitle());
        return titles;
    }

    static void selectInTable(String title) throws Exception
    {
        // If the title is missing indexOf gives -1, and setRowSelectionInterval then throws
        // IllegalArgumentException.
        int row = tableTitles().indexOf(title);
        JTable table = AppHarness.find(DvdTablePanel.getInstance(), JTable.class).get(0);
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(row, row));
    }

    /**
     * Titles are each loaded wish's toString, read from the data store rather than from the
     * dialog's table.
     */
    static List<String> wishTitles()
    {
        List<String> titles = new ArrayList<String>();
        for (Object item : DataStore.getInstance().loadWishlist())
            titles.add(item.toString());
        return titles;
    }

    /**
     * Clears first so only the named rows end up selected; rows match on column 0's toString, and
     * names with no row are ignored.
     */
    static void selectAll(JTable table, String... titles) throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {
            table.clearSelection();
            for (int r = 0; r < table.getRowCount(); r++)
                if (java.util.Arrays.asList(titles).contains(table.getModel().getValueAt(r, 0).toString()))
                    table.addRowSelectionInterval(r, r);
        });
    }
}
