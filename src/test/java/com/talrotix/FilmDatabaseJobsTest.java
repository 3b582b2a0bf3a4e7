package com.talrotix;

import static com.talrotix.CollectionJobSupport.clickLater;
import static com.talrotix.CollectionJobSupport.menuItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrotix.amazon.DVDRec;
import com.talrotix.data.DataStore;
import com.talrotix.dialogs.panels.PatternPanel;
import com.talrotix.panels.CastPanel;
import com.talrotix.panels.DvdTablePanel;
import com.talrotix.panels.ImdbSearchPanel;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.dom4j.DocumentHelper;
import org.junit.BeforeClass;
import org.junit.Test;

/** The film database through the stand-in, pages through the browser stand-in. */
public class FilmDatabaseJobsTest
{
    /**
     * The single frame, used as event source and to find the cast panel.
     */
    static JFrame frame;
    /**
     * Passed to the browser command as its last argument; the tests expect one address per line.
     */
    static File urls;

    @BeforeClass
    public static void startProgram() throws Exception
    {
        // The returned port becomes proxyPort, with proxyIP 127.0.0.1.
        int port = AppHarness.startStandIn();
        urls = File.createTempFile("urls", ".log");
        AppHarness.prepareHome("useProxy", "true", "proxyIP", "127.0.0.1", "proxyPort", "" + port,
            "homeRegionCode", "1", "useBrowser", "true",
            "browser", new File("stubs/browser").getAbsolutePath() + " " + urls);
        frame = AppHarness.start();
    }

    /**
     * Polls up to 150 times at 100 ms, about 15 seconds, then returns one more call of done, so
     * false means the condition never held; exceptions from done propagate.
     */
    static boolean waitFor(Callable<Boolean> done) throws Exception
    {
        for (int i = 0; i < 150 && !done.call(); i++)
            Thread.sleep(100);
        return done.call();
    }

    static int selectRow(String title) throws Exception
    {
        // Compares column 0 of the model on each row and selects the last match. It returns -1 and
        // leaves the selection alone when no row matches. Model row numbers are used as view rows,
        // so view and model order must agree.
        JTable table = AppHarness.find(DvdTablePanel.getInstance(), JTable.class).get(0);
        int[] row = { -1 };
        SwingUtilities.invokeAndWait(() -> {
            for (int r = 0; r < table.getRowCount(); r++)
                if (table.getModel().getValueAt(r, 0).toString().equals(title))
                    row[0] = r;
            if (row[0] >= 0)
                table.setRowSelectionInterval(row[0], row[0]);
        });
        return row[0];
    }

    static DVDRec saveImdbRecord(String title, String imdbId) throws Exception
    {
        DVDRec rec = new DVDRec();
        rec.setTitle(title);
        rec.setImdbId(imdbId);
        DataStore.getInstance().saveRecord(rec);
        // Broadcast code 1 with the sorted titles, on the event thread, is what lets selectRow
        // find the new record.
        SwingUtilities.invokeAndWait(() -> EventBus.getInstance().broadcast(null, 1, DataStore.getInstance().getSortedTitles()));
        return rec;
    }

    static DVDRec record(String title)
    {
        // Returns the first in-memory record with exactly this title, or null.
        for (Object o : DataStore.getInstance().getRecords())
            if (((DVDRec) o).getTitle().equals(title))
                return (DVDRec) o;
        return null;
    }

    /** The data file and its journal, as the program wrote them. */
    static String saved() throws Exception
    {
        // Joins every file whose name starts with talrotix.data, so the data file and its journal
        // are both searched. listFiles has no fixed order, so callers only use contains.
        StringBuilder sb = new StringBuilder();
        for (File f : AppHarness.dataDir.listFiles())
            if (f.getName().startsWith("talrotix.data"))
                sb.append(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
        return sb.toString();
    }

    @Test
    public void imdbSearchAddsAnEditionToTheCollectionAndATitleToTheWishList() throws Exception
    {
        clickLater(menuItem("IMDB Search"));
        Container dlg = (Container) AppHarness.window("IMDB Search");
        JList[] lists = AppHarness.find(dlg, JList.class).toArray(new JList[0]);
        SwingUtilities.invokeAndWait(() -> {
            AppHarness.find(dlg, JTextField.class).get(0).setText("silver harbor");
            AppHarness.button(dlg, "search").doClick();
        });
        // The title list is the one that has items after the search, so the order of the JLists in
        // the dialog does not matter.
        JList titles = lists[0].getModel().getSize() > 0 ? lists[0] : lists[1];
        JList editions = titles == lists[0] ? lists[1] : lists[0];
        assertEquals(1, titles.getModel().getSize());
        SwingUtilities.invokeAndWait(() -> titles.setSelectedIndex(0));
        // both releases of the home region are listed
        assertEquals(2, editions.getModel().getSize());
        assertEquals("The Silver Harbor (Special Edition)", editions.getModel().getElementAt(1).toString());
        SwingUtilities.invokeAndWait(() -> {
            editions.setSelectedIndex(0);
            AppHarness.button(dlg, "Add to Collection").doClick();
            // The wish-list action is fired on the panel directly, with the titles list as source.
            AppHarness.find(dlg, ImdbSearchPanel.class).get(0).actionPerformed(new ActionEvent(titles, 0, "Add to Wish List"));
        });
        DVDRec rec = record("The Silver Harbor");
        assertEquals("The Silver Harbor", rec.getTitle());
        assertTrue(rec.getActors(), rec.getActors().startsWith("Adam Crane...Role 1<br>"));
        assertEquals("Nora Whitfield", rec.getDirector());
        assertEquals("B000A1SLVR", rec.getAsin());
        // length() is 0 for a missing file, so this also checks that the small cover file exists.
        assertTrue(new File(AppHarness.dataDir, "images/small/" + rec.getSmallImageFile()).length() > 0);
        assertTrue(selectRow("The Silver Harbor") >= 0);
        String wish = new String(Files.readAllBytes(new File(AppHarness.dataDir, "wishlist.xml").toPath()));
        assertTrue(wish, wish.contains("imdbid=\"0100001\""));
        SwingUtilities.invokeAndWait(() -> ((java.awt.Window) dlg).dispose());
    }

    @Test
    public void updateRefreshesARecordWithoutAsinFromTheFilmDatabase() throws Exception
    {
        DVDRec rec = saveImdbRecord("Lighthouse (old entry)", "0100006");
        selectRow("Lighthouse (old entry)");
        clickLater(menuItem("Update Selected Title(s)"));
        // The update runs in the background, so the test polls rec for a non-empty plot.
        assertTrue(waitFor(() -> rec.getPlot().length() > 0));
        assertTrue(rec.getActors(), rec.getActors().contains("..."));
        assertTrue(rec.getRating().length() > 0);
        // The new plot must then reach the data file or its journal.
        assertTrue(waitFor(() -> saved().contains(rec.getPlot())));
        // Scans all showing dialogs until none has the progress title.
        assertTrue("the progress window closes", waitFor(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows())
                if (w.isShowing() && w instanceof java.awt.Dialog && "Downloading from IMDB".equals(((java.awt.Dialog) w).getTitle()))
                    return false;
            return true;
        }));
    }

    @Test
    public void filmDatabaseLinksOpenTheirPages() throws Exception
    {
        DVDRec rec = saveImdbRecord("Marble City Blues", "0100009");
        rec.setActors("Kim Ostrova...Lead<br>");
        selectRow("Marble City Blues");
        SwingUtilities.invokeAndWait(() -> {
            // Three link actions run in one event-thread block: the title's IMDB page, then Find
            // at IMDB after broadcast code 3 shows rec, so that the cast table holds Kim Ostrova,
            // then the help link of a new PatternPanel.
            DvdTablePanel.getInstance().actionPerformed(new ActionEvent(frame, 0, "Go to IMDB Page"));
            EventBus.getInstance().broadcast(null, 3, rec);
            CastPanel cast = AppHarness.find(frame.getContentPane(), CastPanel.class).get(0);
            JTable actors = AppHarness.find(cast, JTable.class).get(0);
            actors.setRowSelectionInterval(0, 0);
            cast.actionPerformed(new ActionEvent(cast, 0, "Find at IMDB"));
            PatternPanel pattern = new PatternPanel(DocumentHelper.createElement("title"));
            // The label's last mouse listener is called directly, because the PatternPanel is in
            // no window.
            for (JLabel l : AppHarness.find(pattern, JLabel.class))
                if ("What's this?".equals(l.getText()))
                    l.getMouseListeners()[l.getMouseListeners().length - 1]
                        .mouseClicked(new MouseEvent(l, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
        });
        Callable<String> log = () -> new String(Files.readAllBytes(urls.toPath()));
        // At least three log lines, one for each opened page.
        assertTrue(waitFor(() -> log.call().split("\n").length >= 3));
        // The expected addresses have tt before the id 0100009 and encode the space in the actor's
        // name as +.
        assertTrue(log.call(), log.call().contains("http://www.imdb.com/title/tt0100009/combined\n"));
        assertTrue(log.call(), log.call().contains("http://www.imdb.com/find?q=Kim+Ostrova;nm=on;mx=20\n"));
        assertTrue(log.call(), log.call().contains("http://en.wikipedia.org/wiki/Regular_expressions\n"));
    }
}
