/*
 * Exercises the File > Reports... dialog end to end: its option rules, PDF and HTML output, and
 * the printer preview. Two titles are saved through DataStore and the program is started. After
 * the option checks, a filter that matches nothing is stored. Each report is made through run,
 * which opens the dialog with open, picks titles and format, presses ok and answers the file
 * chooser with a name under the home directory. The output files are read back, and the printer
 * case must show a Report Viewer window holding a JRViewer.
 */
package com.talrotix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talrotix.amazon.DVDRec;
import com.talrotix.data.DataStore;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.view.JRViewer;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

public class ReportsTest
{
    @Test
    public void reportsOfAllTitlesAndOfAFilterArePreviewedAndWritten() throws Exception
    {
        AppHarness.prepareHome("homeRegionCode", "1");
        add("Casablanca", "Drama", "Curtiz");
        add("Alien", "Horror", "Scott");
        JFrame frame = AppHarness.start();

        final Window dialog = open(frame);
        // The first combo box in the dialog is taken to be the filter choice.
        final JComboBox<?> filter = AppHarness.find(dialog, JComboBox.class).get(0);
        SwingUtilities.invokeAndWait(() -> {
            AppHarness.button(dialog, "Filtered").doClick();
            AppHarness.button(dialog, "All Titles").doClick();
        });
        assertFalse(filter.isEnabled());          // All Titles disables the filter choice again
        SwingUtilities.invokeAndWait(() -> AppHarness.button(dialog, "Filtered").doClick());
        // ok is clicked with invokeLater, so the test thread is not held while the dialog's
        // handler shows its message.
        SwingUtilities.invokeLater(AppHarness.button(dialog, "ok")::doClick);
        Window message = AppHarness.window("Message");
        assertNotNull(message);          // Filtered without any stored filter is refused
        assertTrue(dialog.isShowing());
        SwingUtilities.invokeLater(AppHarness.button(message, "OK")::doClick);
        SwingUtilities.invokeAndWait(AppHarness.button(dialog, "cancel")::doClick);

        // The filter is saved only after the refusal check. From here on Filtered has one filter,
        // No Match, whose plain Title pattern matches neither saved title.
        Document filters = DocumentHelper.createDocument();
        Element criteria = filters.addElement("filters").addElement("filter").addAttribute("name", "No Match")
            .addElement("criteria").addAttribute("type", "Title").addAttribute("regex", "0");
        criteria.addElement("pattern").setText("No Such Title");
        DataStore.getInstance().saveFilters(filters);

        // The all-titles PDF must list Alien before Casablanca, following title order rather than
        // the order they were saved, and must show genre and director.
        File pdf = run(frame, "PDF", false, "all");
        String text = new PdfTextExtractor(new PdfReader(pdf.getPath())).getTextFromPage(1);
        assertTrue(text, text.indexOf("Alien") >= 0 && text.indexOf("Alien") < text.indexOf("Casablanca"));
        assertTrue(text, text.contains("Horror") && text.contains("Curtiz"));

        // The filtered HTML report uses the only stored filter, which matches nothing, so the
        // heading appears but neither title does.
        String html = new String(Files.readAllBytes(run(frame, "HTML", true, "none").toPath()), "UTF-8");
        assertTrue(html, html.contains("DVD Collection"));
        assertFalse(html, html.contains("Alien") || html.contains("Casablanca"));

        // Printer writes no file, so name is null and run returns before looking for a chooser;
        // the result is a preview window instead.
        run(frame, "Printer", false, null);
        Window viewer = AppHarness.window("Report Viewer");
        assertNotNull(viewer);
        assertFalse(AppHarness.find(viewer, JRViewer.class).isEmpty());
    }

    private static void add(String title, String genre, String director) throws Exception
    {
        DVDRec rec = new DVDRec();
        rec.setTitle(title);
        rec.setGenre(genre);
        rec.setDirector(director);
        DataStore.getInstance().saveRecord(rec);
    }

    /** File > Reports...; the dialog it opens. */
    private static Window open(JFrame frame) throws Exception
    {
        // File is taken to be the first menu of the bar; null entries, such as separators, are
        // skipped.
        JMenu file = frame.getJMenuBar().getMenu(0);
        for (int i = 0; i < file.getItemCount(); i++)
        {
            final JMenuItem item = file.getItem(i);
            if (item != null && "Reports...".equals(item.getText()))
                SwingUtilities.invokeLater(item::doClick);
        }
        return AppHarness.window("Reports");
    }

    /** File > Reports..., the first report, the given format and titles; a file chooser is answered with name. */
    private static File run(JFrame frame, String format, boolean filtered, String name) throws Exception
    {
        Window dialog = open(frame);
        SwingUtilities.invokeAndWait(() -> {
            AppHarness.button(dialog, filtered ? "Filtered" : "All Titles").doClick();
            AppHarness.button(dialog, format).doClick();
        });
        AbstractButton ok = AppHarness.button(dialog, "ok");
        SwingUtilities.invokeLater(ok::doClick);
        if (name == null)
            return null;
        File out = new File(AppHarness.home, name);
        JFileChooser chooser = null;
        // This polls up to 50 times, 100 ms apart (about five seconds), for a showing window that
        // holds a JFileChooser.
        for (int i = 0; i < 50 && chooser == null; i++, Thread.sleep(100))
            for (Window w : Window.getWindows())
                if (w.isShowing() && !AppHarness.find(w, JFileChooser.class).isEmpty())
                    chooser = AppHarness.find(w, JFileChooser.class).get(0);
        final JFileChooser fc = chooser;
        SwingUtilities.invokeAndWait(() -> {
            fc.setSelectedFile(out);
            fc.approveSelection();
        });
        // An empty invokeAndWait returns only after every event queued before it has run,
        // including the work the approval started on the event thread.
        SwingUtilities.invokeAndWait(() -> { });
        // The format adds its extension to the chosen name: all becomes all.pdf, and none becomes
        // none.htm.
        return new File(out.getPath() + ("PDF".equals(format) ? ".pdf" : ".htm"));
    }
}
