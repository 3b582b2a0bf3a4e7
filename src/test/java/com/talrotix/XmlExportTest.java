/*
 * Exports the collection to talrotix.xml through File, Export, Collection as XML, and reads the
 * file back with dom4j to see which parts each dialog choice keeps. startWithTwoTitles saves two
 * titles carrying every part the dialog can leave out and starts the main window once. export
 * drives the dialog and returns the dvd elements. The menuItem search is also used by the Web
 * Builder and XSL export tests, and the last test puts a directory where the file goes to check
 * the error path.
 */
package com.talrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talrotix.amazon.DVDRec;
import com.talrotix.data.DataStore;

import java.awt.Window;
import java.io.File;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.BeforeClass;
import org.junit.Test;

/** File > Export > Collection as XML: the parts left out in the dialog are missing from talrotix.xml. */
public class XmlExportTest
{
    /**
     * Shared by all tests in the class.
     */
    static JFrame frame;

    @BeforeClass
    public static void startWithTwoTitles() throws Exception
    {
        AppHarness.prepareHome("homeRegionCode", "1");
        for (String title : new String[] { "Night Ferry", "Paper Rockets" })
        {
            DVDRec rec = new DVDRec();
            rec.setTitle(title);
            rec.setPlot("Plot of " + title);
            rec.setAwards("Prize for " + title);
            rec.setExtras("Commentary");
            // The pound sign checks that a non-ASCII character survives the export.
            rec.setCost("\u00a37.99");
            rec.setActors("Ada Stone...Keeper<br>");
            rec.setLargeImageFile(title + ".jpg");
            // includeAllKeepsEveryPart expects "Press up", the part after "|", as the eggitem
            // text.
            rec.setEggInfo(new String[] { "Menu|Press up" });
            DataStore.getInstance().saveRecord(rec);
        }
        frame = AppHarness.start();
    }

    /** The menu item with the given text anywhere under the menu element. */
    static JMenuItem menuItem(MenuElement parent, String text)
    {
        // Depth-first over the menu tree, returning the first item whose text matches, or null
        // when none does.
        for (MenuElement e : parent.getSubElements())
        {
            if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText()))
                return (JMenuItem) e;
            JMenuItem found = menuItem(e, text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** Runs the export from the menu, ticking the given boxes of "Include specific data" (none: include all). */
    static List<Element> export(String... keep) throws Exception
    {
        SwingUtilities.invokeLater(menuItem(frame.getJMenuBar(), "Collection as XML")::doClick);
        // The export dialog is looked up by an empty title.
        Window dlg = AppHarness.window("");
        if (keep.length > 0)
            SwingUtilities.invokeAndWait(() -> {
                // The mode toggle comes first; the boxes named in keep are ticked after it.
                AppHarness.button(dlg, "Include specific data (all others included by default)").doClick();
                for (String box : keep)
                    AppHarness.button(dlg, box).doClick();
            });
        // Queued, since the click is followed by a Message window the test must then find.
        SwingUtilities.invokeLater(AppHarness.button(dlg, "ok")::doClick);
        Window done = AppHarness.window("Message");
        SwingUtilities.invokeAndWait(() -> AppHarness.button(done, "OK").doClick());
        List<Element> dvds = new SAXReader().read(new File(AppHarness.dataDir, "talrotix.xml"))
            .getRootElement().elements("dvd");
        // Both saved titles must be written whatever parts are left out.
        assertEquals(2, dvds.size());
        return dvds;
    }

    @Test
    public void leftOutPartsAreMissingFromTheFile() throws Exception
    {
        // With Cast List and Details ticked, cast and extras stay, while plot, awards, egg info
        // and every image element are dropped.
        for (Element dvd : export("Cast List", "Details"))
        {
            assertEquals("Ada Stone", dvd.element("cast").element("actor").attributeValue("name"));
            assertEquals("Commentary", dvd.elementText("extras"));
            for (String gone : new String[] { "plot", "awards", "egginfo", "imgLarge", "imgSmall",
                "imgUrlLarge", "imgUrlSmall" })
                assertNull(gone, dvd.element(gone));
        }
    }

    @Test
    public void includeAllKeepsEveryPart() throws Exception
    {
        List<Element> dvds = export();
        // The dvd elements follow save order, so Night Ferry comes first.
        assertEquals("Night Ferry", dvds.get(0).attributeValue("title"));
        Element dvd = dvds.get(1);
        assertEquals("Plot of Paper Rockets", dvd.elementText("plot"));
        assertEquals("Prize for Paper Rockets", dvd.elementText("awards"));
        assertEquals("Paper Rockets.jpg", dvd.elementText("imgLarge"));
        assertEquals("\u00a37.99", dvd.elementText("cost"));
        assertEquals("Press up", dvd.element("egginfo").elementText("eggitem"));
        assertNotNull(dvd.element("cast"));
    }

    @Test
    public void unwritableFileShowsTheError() throws Exception
    {
        File xml = new File(AppHarness.dataDir, "talrotix.xml");
        // Replacing the file with a directory of the same name makes the write fail.
        xml.delete();
        assertTrue(xml.mkdir());
        try
        {
            SwingUtilities.invokeLater(menuItem(frame.getJMenuBar(), "Collection as XML")::doClick);
            Window dlg = AppHarness.window("");
            SwingUtilities.invokeLater(AppHarness.button(dlg, "ok")::doClick);
            Window error = AppHarness.window("Export");
            assertNotNull(error);
            SwingUtilities.invokeAndWait(() -> AppHarness.button(error, "OK").doClick());
            // The dialog may close a little after the error is dismissed, so the check waits up to
            // about five seconds.
            for (int i = 0; i < 50 && dlg.isShowing(); i++)
                Thread.sleep(100);
            assertFalse(dlg.isShowing());
        }
        finally
        {
            // Deleting the now empty directory in finally lets the other tests in the class write
            // the file again, whatever order JUnit runs them in.
            xml.delete();
        }
    }
}
