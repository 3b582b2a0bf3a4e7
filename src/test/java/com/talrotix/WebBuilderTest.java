/*
 * Builds web pages from the grey template through the Web Builder dialog and inspects the output
 * folder. startWithTwoTitles saves two titles with one-byte cover files under the data folder's
 * large and small image directories, and starts the main window once for the whole class. Each
 * test calls build, which fills the dialog, presses Go, waits for the ok button to become enabled
 * and returns a fresh output folder, so each test reads files from its own build.
 */
package com.talrotix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrotix.amazon.DVDRec;
import com.talrotix.data.DataStore;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** Tools > Web Builder: the installed templates become a main page, a listing and a page per title. */
public class WebBuilderTest
{
    /**
     * Shared by all tests; started once in startWithTwoTitles.
     */
    static JFrame frame;

    @BeforeClass
    public static void startWithTwoTitles() throws Exception
    {
        AppHarness.prepareHome("homeRegionCode", "1");
        // The ampersand in the second title checks that pages escape it as &amp;.
        String[] titles = { "Night Ferry", "Salt & Pepper" };
        for (int i = 0; i < titles.length; i++)
        {
            DVDRec rec = new DVDRec();
            rec.setTitle(titles[i]);
            rec.setDirector("Director " + i);
            // The bold tag in the plot is expected to be gone from the title page, which shows
            // <p>Plot 1</p>.
            rec.setPlot("<b>Plot</b> " + i);
            rec.setActors("Ada Stone...Keeper<br>");
            rec.setAudio("Dolby Digital 5.1");
            rec.setLargeImageFile("cover" + i + ".jpg");
            rec.setSmallImageFile("cover" + i + ".jpg");
            // One-byte covers are enough, since the tests only check that the files were copied.
            Files.write(new File(AppHarness.dataDir, "images/large/cover" + i + ".jpg").toPath(), new byte[] { 1 });
            Files.write(new File(AppHarness.dataDir, "images/small/cover" + i + ".jpg").toPath(), new byte[] { 2 });
            DataStore.getInstance().saveRecord(rec);
        }
        frame = AppHarness.start();
    }

    static String read(File dir, String name) throws Exception
    {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
    }

    /** Builds the site with the grey template and the given "Included images" choice, as the menu does. */
    static File build(String images) throws Exception
    {
        // A new temporary folder per build, with a site subfolder that does not exist yet, keeps
        // the outputs of different builds apart.
        File out = new File(Files.createTempDirectory("web").toFile(), "site");
        // The click is queued so the test thread can go on to wait for the dialog window.
        SwingUtilities.invokeLater(XmlExportTest.menuItem(frame.getJMenuBar(), "Web Builder")::doClick);
        Window dlg = AppHarness.window("Web Builder");
        SwingUtilities.invokeAndWait(() -> {
            List<JTextField> fields = AppHarness.find(dlg, JTextField.class);
            fields.get(0).setText(out.getPath());
            // The second field names the main page, which the tests read back as start.html.
            fields.get(1).setText("start.html");
            AppHarness.find(dlg, JComboBox.class).get(0).setSelectedItem("grey");
            // images is the label of the Included images choice: none, Small or Large.
            AppHarness.button(dlg, images).doClick();
        });
        SwingUtilities.invokeLater(AppHarness.button(dlg, "Go")::doClick);
        AbstractButton ok = null;
        // Polls for about five seconds, looking the window and button up again on each pass, until
        // ok exists and is enabled, which marks the build as finished.
        for (int i = 0; i < 50 && (ok == null || !ok.isEnabled()); i++, Thread.sleep(100))
            ok = AppHarness.button(AppHarness.window("Web Builder"), "ok");
        assertTrue(ok.isEnabled());
        SwingUtilities.invokeAndWait(ok::doClick);
        return out;
    }

    @Test
    public void includedImagesNoneCopiesNoCoverAndSmallTheSmallOnes() throws Exception
    {
        // With none, the images folder is still created but holds nothing.
        assertEquals(0, new File(build("none"), "pages/images").list().length);
        File pages = new File(build("Small"), "pages");
        assertArrayEquals(new String[] { "small" }, new File(pages, "images").list());
        assertTrue(read(pages, "title1.html").contains("src=\"images/small/cover1.jpg\""));
    }

    @Test
    public void pagesForEveryTitleWithCoversAndMainPage() throws Exception
    {
        File out = build("Large");
        // The main page is the template's index.html copied unchanged under the chosen name.
        assertEquals(read(new File(AppHarness.dataDir, "webtemplates/grey"), "index.html"), read(out, "start.html"));
        File pages = new File(out, "pages");
        String listing = read(pages, "listing.html");
        // Titles are numbered title0 and title1 in save order, and the listing uses the small
        // cover.
        assertTrue(listing, listing.contains("<a href=\"title0.html\">Night Ferry</a>")
            && listing.contains("<a href=\"title1.html\">Salt &amp; Pepper</a>")
            && listing.contains("images/small/cover1.jpg") && !listing.contains("#dvd"));
        String page = read(pages, "title1.html");
        assertTrue(page, page.contains("<h1>Salt &amp; Pepper</h1>") && page.contains("Director 1")
            && page.contains("<p>Plot 1</p>") && page.contains("<td>Ada Stone</td><td>Keeper</td>")
            && page.contains("src=\"images/large/cover1.jpg\"") && page.contains("Dolby Digital 5.1")
            && !page.contains("#dvd"));
        // Large copies both sizes of both covers.
        for (String size : new String[] { "large", "small" })
            for (int i = 0; i < 2; i++)
                assertTrue(size + i, new File(pages, "images/" + size + "/cover" + i + ".jpg").isFile());
    }
}
