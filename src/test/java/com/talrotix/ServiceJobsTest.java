/*
 * Starts the program once for the whole class and drives its network jobs: Easter egg fetching,
 * opening the home page, update checks and downloads, bug reports, collection sharing and Quick
 * Add. All traffic goes through proxy settings pointing at the local HTTP service that
 * AppHarness.startStandIn starts. startProgram writes those settings, a share date one day back
 * and twelve titles, then stores the started frame in FilmDatabaseJobsTest.frame. The tests reuse
 * that class's helpers record, saved and waitFor. The tests share one program and its settings, so
 * aNewerVersionIsOfferedAndDownloaded sets the proxy port back at its end.
 */
package com.talrotix;

import static com.talrotix.CollectionJobSupport.clickLater;
import static com.talrotix.CollectionJobSupport.menuItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.talrotix.amazon.DVDRec;
import com.talrotix.dialogs.BugReportDialog;
import com.talrotix.dialogs.UpdateDialog;
import com.talrotix.helpers.AppSettings;
import com.talrotix.helpers.Setup;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Quick Add list, the title service, update check, share and bug uploads. */
public class ServiceJobsTest
{
    /**
     * This is the log the browser command receives as its argument; the home-page test reads back
     * the links it opened.
     */
    static File urls;

    @BeforeClass
    public static void startProgram() throws Exception
    {
        int port = AppHarness.startStandIn();
        urls = File.createTempFile("urls", ".log");
        // A share date one day in the past makes the share upload due at start, which
        // theCollectionIsSharedAtStartAndItsIdKept waits for.
        Calendar past = Calendar.getInstance();
        past.add(Calendar.DAY_OF_YEAR, -1);
        AppHarness.prepareHome("useProxy", "true", "proxyIP", "127.0.0.1", "proxyPort", "" + port,
            "homeRegionCode", "1", "useBrowser", "true",
            "browser", new File("stubs/browser").getAbsolutePath() + " " + urls,
            "nextShareDate", new java.text.SimpleDateFormat().format(past.getTime()));
        // enough titles for the share upload, which skips a collection under 1000 characters
        for (int i = 0; i < 12; i++)
            AppHarness.addRecord("Title number " + i, i == 0 ? "B000A1SLVR" : i == 2 ? "B000A2RDSK" : "B0TEST00" + (10 + i));
        FilmDatabaseJobsTest.frame = AppHarness.start();
    }

    @Test
    public void easterEggsAreFetchedForTheCollection() throws Exception
    {
        DVDRec rec = FilmDatabaseJobsTest.record("Title number 0");
        clickLater(menuItem("Update Easter Eggs"));
        Container dlg = (Container) AppHarness.window("Easter Egg Synchronizer");
        // the progress is shown on the event thread only
        List<String> offThread = new java.util.concurrent.CopyOnWriteArrayList<String>();
        JProgressBar bar = AppHarness.find(dlg, JProgressBar.class).get(0);
        bar.addChangeListener(e -> { if (!SwingUtilities.isEventDispatchThread()) offThread.add("progress"); });
        for (JComponent c : AppHarness.find(dlg, JComponent.class))
            c.addPropertyChangeListener(e -> { if (!SwingUtilities.isEventDispatchThread()) offThread.add(e.getPropertyName()); });
        SwingUtilities.invokeAndWait(() -> AppHarness.button(dlg, "Start").doClick());
        // The job counts as done when a Close button appears in the dialog.
        assertTrue(FilmDatabaseJobsTest.waitFor(() -> AppHarness.button(dlg, "Close") != null));
        assertEquals("[]", offThread.toString());
        // Title 0 gets one egg entry that starts with the egg's name and where it is found, joined
        // by |. Title 2 gets none.
        assertEquals(1, rec.getEggInfo().length);
        assertTrue(rec.getEggInfo()[0], rec.getEggInfo()[0].startsWith("Hidden outtake|On the menu"));
        assertEquals(0, FilmDatabaseJobsTest.record("Title number 2").getEggInfo().length);
        assertTrue(FilmDatabaseJobsTest.saved().contains("<eggitem title=\"Hidden outtake\">"));
        SwingUtilities.invokeAndWait(() -> ((Window) dlg).dispose());
    }

    @Test
    public void homePageUpdateCheckAndBugReport() throws Exception
    {
        clickLater(menuItem("Go to TalroTix Home"));
        // The script writes each URL followed by a newline, so this exact content means the menu
        // opened one link, and only that one.
        assertTrue(FilmDatabaseJobsTest.waitFor(() -> new String(Files.readAllBytes(urls.toPath())).equals("http://www.movie-shelf.example\n")));

        clickLater(menuItem("Check for Updates"));
        Window current = AppHarness.window("Update Check");
        assertNotNull("the version sent is the catalog's: up to date", current);
        SwingUtilities.invokeAndWait(current::dispose);

        clickLater(menuItem("Submit Bug/Comment"));
        BugReportDialog bug = null;
        // This polls up to 50 times, 100 ms apart, for a showing BugReportDialog.
        for (int i = 0; i < 50 && bug == null; i++, Thread.sleep(100))
            for (Window w : Window.getWindows())
                if (w instanceof BugReportDialog && w.isShowing())
                    bug = (BugReportDialog) w;
        BugReportDialog dlg = bug;
        SwingUtilities.invokeAndWait(() -> {
            AppHarness.find(dlg, JTextField.class).get(0).setText("fan@mail.example");
            AppHarness.button(dlg, "Submit").doClick();
        });
        // The local service stores the first bug report under bugs/1, with the e-mail address and
        // the uploaded activity log.
        File sent = new File(AppHarness.standInStore, "bugs/1");
        assertEquals("fan@mail.example", new String(Files.readAllBytes(new File(sent, "email.txt").toPath())));
        String log = new String(Files.readAllBytes(new File(sent, "activity.log").toPath()));
        // The uploaded log must be non-empty and a prefix of the program's own activity.log, which
        // may have grown since the upload.
        assertTrue(log.length() > 0 && new String(Files.readAllBytes(new File(AppHarness.dataDir, "activity.log").toPath())).startsWith(log));
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloaded() throws Exception
    {
        // a stand-in whose catalog carries a newer version than the program sends
        File stubs = Files.createTempDirectory("stubs").toFile();
        // Only the service scripts are copied; catalog.json is written separately below with its
        // version changed.
        for (String f : new String[] { "standin.py", "stores.py", "services.py" })
            Files.copy(new File("stubs", f).toPath(), new File(stubs, f).toPath());
        String catalog = new String(Files.readAllBytes(new File("stubs/catalog.json").toPath()), "UTF-8");
        // replaceFirst changes only the first "version" value in the catalog, setting it to 3.8.0.
        Files.write(new File(stubs, "catalog.json").toPath(), catalog.replaceFirst("\"version\": \"[^\"]*\"", "\"version\": \"3.8.0\"").getBytes("UTF-8"));
        int port;
        // Binding port 0 gets a free port from the system; the socket is closed right away so the
        // Python server can take that port.
        try (java.net.ServerSocket s = new java.net.ServerSocket(0))
        {
            port = s.getLocalPort();
        }
        Process p = new ProcessBuilder("python3", new File(stubs, "standin.py").getPath(), "" + port, stubs.getPath()).start();
        try
        {
            // Reading the server's first output line holds the test until the server is up.
            new java.io.BufferedReader(new java.io.InputStreamReader(p.getInputStream())).readLine();
            // The current port is kept so it can be restored once this test is done.
            String proxyPort = AppSettings.getProxyPort();
            AppSettings.setProxyPort("" + port);
            // the offer is made where the program installs itself (Windows or macOS, its jar on the class path)
            Setup.isWindows = true;
            File install = Files.createTempDirectory("install").toFile();
            // The test expects the download to land beside this class path entry as
            // TalroTix_guarded.jar.tmp inside the temporary install directory.
            System.setProperty("java.class.path", System.getProperty("java.class.path") + File.pathSeparator + install + "/TalroTix_guarded.jar");
            clickLater(menuItem("Check for Updates"));
            Window offer = AppHarness.window("Software Update");
            assertNotNull(offer);
            SwingUtilities.invokeAndWait(() -> AppHarness.button(offer, "install").doClick());
            File jar = new File(install, "TalroTix_guarded.jar.tmp");
            assertTrue(FilmDatabaseJobsTest.waitFor(() -> AppHarness.window("Message") != null));
            // The downloaded file must be a jar whose manifest names version 3.8.0.
            String manifest = new String(new java.util.zip.ZipFile(jar).getInputStream(new java.util.zip.ZipEntry("META-INF/MANIFEST.MF")).readAllBytes());
            assertTrue(manifest, manifest.contains("Implementation-Version: 3.8.0"));
            Window installed = AppHarness.window("Message");
            SwingUtilities.invokeAndWait(() -> AppHarness.button(installed, "OK").doClick());

            // a download the update server lacks (404) is no update
            install("http://updates.example/download/TalroTix_guarded.jar?version=3.7.9");
            // awaitDownloads lets the download thread end before the test checks that no .tmp file
            // was left.
            awaitDownloads();
            assertFalse("an error page is no update", jar.exists());

            // an update server that sends the update in chunks, with no length, or cuts it short;
            // it answers for the web once the start's share upload is done
            assertTrue(FilmDatabaseJobsTest.waitFor(() -> AppSettings.getShareId().length() > 0));
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", ex -> {
                // A length of 0 makes HttpServer send the body chunked with no length. For
                // short.jar it declares 100 bytes but sends only the 14 of "chunked update", so
                // the body ends early.
                ex.sendResponseHeaders(200, ex.getRequestURI().getPath().endsWith("short.jar") ? 100 : 0);
                ex.getResponseBody().write("chunked update".getBytes());
                ex.close();
            });
            server.start();
            // The JDK server now receives the proxied requests; it matches on the request path, so
            // it does not matter which host was asked for.
            AppSettings.setProxyPort("" + server.getAddress().getPort());
            try
            {
                install("http://updates.example/download/TalroTix_guarded.jar");
                Window done = AppHarness.window("Message");
                assertNotNull(done);
                SwingUtilities.invokeAndWait(() -> AppHarness.button(done, "OK").doClick());
                // A chunked body with no length is kept whole as the update file.
                assertEquals("chunked update", new String(Files.readAllBytes(jar.toPath())));
                install("http://updates.example/download/short.jar");
                awaitDownloads();
                assertFalse("a download cut short is no update", jar.exists());
            }
            finally
            {
                server.stop(0);
            }
            AppSettings.setProxyPort(proxyPort);
        }
        finally
        {
            p.destroy();
        }
    }

    /** Waits up to 5 seconds for each update download still running. */
    private static void awaitDownloads() throws Exception
    {
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getClass().getSimpleName().equals("UpdateDownloader"))
                t.join(5000);
    }

    private static void install(String url) throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {
            // Each call builds a new offer for the given URL, shows it and accepts it, all in one
            // event-thread task.
            UpdateDialog offer = new UpdateDialog(null, false, url, "TalroTix_guarded.jar", "");
            offer.setVisible(true);
            AppHarness.button(offer, "install").doClick();
        });
    }

    @Test
    public void theCollectionIsSharedAtStartAndItsIdKept() throws Exception
    {
        // The share upload runs in the background at start, so the test waits until an id is
        // known.
        assertTrue(FilmDatabaseJobsTest.waitFor(() -> AppSettings.getShareId().length() > 0));
        String id = AppSettings.getShareId();
        String shared = new String(Files.readAllBytes(new File(AppHarness.standInStore, "share/" + id + ".xml").toPath()), "UTF-8");
        // The shared XML must carry title 11's ASIN, B0TEST00 followed by 10 + 11 = 21.
        assertTrue(shared, shared.contains("asin=\"B0TEST0021\""));
        // The id must also be written to the home's .talrotix/talrotix.properties; the write may
        // lag behind, hence the wait.
        assertTrue(FilmDatabaseJobsTest.waitFor(() -> new String(Files.readAllBytes(new File(AppHarness.home, ".talrotix/talrotix.properties").toPath())).contains("shareId=" + id)));
    }

    @Test
    public void quickAddListsTheCatalogTitlesOfTheHomeRegion() throws Exception
    {
        clickLater(menuItem("Quick Add"));
        Container dlg = (Container) AppHarness.window("Quick Add");
        JTable table = AppHarness.find(dlg, JTable.class).get(0);
        // The first tab lists the single catalog title for home region 1.
        assertEquals(1, table.getRowCount());
        assertEquals("A Garden in Winter", table.getValueAt(0, 1).toString());
        // no catalog title starts with V to Z; the last tab lists the one starting after z, with an accent
        SwingUtilities.invokeAndWait(() -> AppHarness.find(dlg, JTabbedPane.class).get(0).setSelectedIndex(6));
        assertEquals(1, table.getRowCount());
        assertEquals("\u00c9t\u00e9 at Lighthouse Nine", table.getValueAt(0, 1).toString());
        SwingUtilities.invokeAndWait(() -> ((Window) dlg).dispose());
    }
}
