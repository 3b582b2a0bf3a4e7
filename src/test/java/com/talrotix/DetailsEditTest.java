/*
 * Drives the Details tab of a started program, mostly on the event thread. It selects the one
 * stored title, changes its location, genre, cast cells and disc cells, and commits each change by
 * calling every focus listener directly. The record is then read back through reload and compared
 * field by field. The same run then draws a long one-word plot, attaches a PNG cover and checks
 * the stored image files and panel sizes, and opens the print dialog with a click. Last, it checks
 * where disc cells that are still being edited end up. The later steps reuse the two tables
 * captured in the first block, so the steps must run in this order.
 */
package com.talrotix;

import static com.talrotix.CollectionJobSupport.reload;
import static com.talrotix.CollectionJobSupport.reloaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrotix.EventBus;
import com.talrotix.amazon.DVDRec;
import com.talrotix.data.DataStore;
import com.talrotix.dialogs.HtmlPrintDialog;
import com.talrotix.panels.AwardsPanel;
import com.talrotix.panels.CastPanel;
import com.talrotix.panels.CoverImagePanel;
import com.talrotix.panels.DiscPanel;
import com.talrotix.panels.DvdDetailsPanel;
import com.talrotix.panels.DvdEditPanel;
import com.talrotix.panels.DvdTablePanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Editing in the Details tab is saved to the data file; a cover is installed and shown. */
public class DetailsEditTest
{
    /**
     * Calls focusLost on each registered listener instead of moving real focus, so any save
     * handler runs at once on the calling thread; here it is always called inside an event-thread
     * block.
     */
    static void focusLost(Component c)
    {
        for (FocusListener l : c.getFocusListeners())
            l.focusLost(new FocusEvent(c, FocusEvent.FOCUS_LOST));
    }

    /**
     * Commits one cell the way a user would: start the editor, replace its text, stop editing so
     * the value reaches the model, then fire focus-lost on the table. The editor component must be
     * a JTextField, or the cast throws ClassCastException.
     */
    static void edit(JTable table, int row, int col, String text)
    {
        table.editCellAt(row, col);
        ((JTextField) table.getEditorComponent()).setText(text);
        table.getCellEditor().stopCellEditing();
        focusLost(table);
    }

    @Test
    public void detailEditsAreSavedAndCoverIsInstalled() throws Exception
    {
        AppHarness.prepareHome();
        DVDRec rec = new DVDRec();
        rec.setTitle("Quiet Harbour");
        rec.setAsin("Q0001");
        rec.setActors("Ann Lee...Pilot<br>Bo Kim...Cook<br>");
        rec.setDiscDetails("1|Feature<br>");
        rec.setAwards("Best Score, 1999<br>");
        rec.setExtras("Trailer<br>");
        // new char[200] holds 200 '\0' characters; replacing each with 'x' gives one 200-letter
        // word with no space, which the Summary tab must draw later.
        rec.setPlot(new String(new char[200]).replace('\0', 'x'));
        // The record is saved before start, so the program finds the title when it loads.
        DataStore.getInstance().saveRecord(rec);
        AppHarness.start();
        final DvdEditPanel details = DvdEditPanel.getInstance();
        final JTable[] tables = new JTable[2];
        SwingUtilities.invokeAndWait(() -> {
            // Row 0 is the only title, so every edit below applies to Quiet Harbour.
            AppHarness.find(DvdTablePanel.getInstance(), JTable.class).get(0).setRowSelectionInterval(0, 0);
            for (JTextField f : AppHarness.find(details, JTextField.class))
                if ("location".equals(f.getName()))
                {
                    f.setText("Shelf A");
                    focusLost(f);
                }
            // The first combo box in the details panel is taken as the genre picker.
            JComboBox genre = AppHarness.find(details, JComboBox.class).get(0);
            genre.setSelectedItem("Comedy");
            focusLost(genre);
            // The tables are kept in the array so the later block can edit the disc table again.
            tables[0] = AppHarness.find(AppHarness.find(details, CastPanel.class).get(0), JTable.class).get(0);
            tables[1] = AppHarness.find(AppHarness.find(details, DiscPanel.class).get(0), JTable.class).get(0);
            // Column 1 holds the role and column 0 the name: the expected Ann Lee...Captain<br>Bo
            // Kimura...Chef<br> joins name and role with three dots, one row per line.
            edit(tables[0], 0, 1, "Captain");
            edit(tables[0], 1, 1, "Chef");
            edit(tables[0], 1, 0, "Bo Kimura");
            // The same disc cell is edited twice and only the last text counts; with side 2 from
            // column 0 the stored value is 2|Main feature<br>.
            edit(tables[1], 0, 1, "Movie");
            edit(tables[1], 0, 1, "Main feature");
            edit(tables[1], 0, 0, "2");
            // the read-only awards and extras panes save nothing when they lose focus
            focusLost(AppHarness.find(AppHarness.find(details, AwardsPanel.class).get(0), JEditorPane.class).get(0));
            focusLost(AppHarness.find(AppHarness.find(details, DvdDetailsPanel.class).get(0), JEditorPane.class).get(0));
        });
        List<DVDRec> saved = reload();
        assertEquals(1, saved.size());
        DVDRec back = saved.get(0);
        assertEquals("Shelf A", back.getLocation());
        assertEquals("Comedy", back.getGenre());
        assertEquals("Ann Lee...Captain<br>Bo Kimura...Chef<br>", back.getActors());
        assertEquals("2|Main feature<br>", back.getDiscDetails());
        assertEquals("Best Score, 1999<br>", back.getAwards());
        assertEquals("Trailer<br>", back.getExtras());

        // the Summary tab draws a plot made of one long word
        JTabbedPane tabs = AppHarness.find(MainFrame.getFrame(), JTabbedPane.class).get(0);
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(tabs.indexOfTab("Summary")));
        // The latch is counted down by a task queued after the tab switch, so it runs only once
        // the events that the switch queued have been handled; the 10-second wait bounds a stuck
        // queue.
        CountDownLatch drawn = new CountDownLatch(1);
        SwingUtilities.invokeLater(drawn::countDown);
        assertTrue(drawn.await(10, TimeUnit.SECONDS));
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(tabs.indexOfTab("Details")));

        // a title without a cover shows the 100x170 drop spot; a cover dropped on it is installed
        // in the data folder and shown
        SwingUtilities.invokeAndWait(() -> { });
        // The empty invokeAndWait just before lets pending layout run, so the size is settled.
        assertEquals(new Dimension(100, 170), CoverImagePanel.getInstance().getSize());
        File png = new File(AppHarness.home, "harbour.png");
        // A blank 220x280 RGB image serves as the cover that is dropped.
        ImageIO.write(new BufferedImage(220, 280, BufferedImage.TYPE_INT_RGB), "png", png);
        SwingUtilities.invokeAndWait(() -> DvdTablePanel.getInstance().attachFile(png));
        DVDRec covered = reload().get(0);
        assertTrue(new File(AppHarness.dataDir, "images/large/" + covered.getLargeImageFile()).exists());
        File small = new File(AppHarness.dataDir, "images/small/" + covered.getSmallImageFile());
        // The small copy is expected at 110 pixels wide, half of the 220-pixel original.
        assertEquals(110, ImageIO.read(small).getWidth());
        SwingUtilities.invokeAndWait(() -> { });
        // With the cover shown, the panel is 140 high instead of the 170 of the empty drop spot;
        // 140 is 280 at the same ratio of 110 to 220.
        assertEquals(140, CoverImagePanel.getInstance().getHeight());

        // a click on the cover opens the print dialog with the large image
        SwingUtilities.invokeLater(() -> CoverImagePanel.getInstance().dispatchEvent(new MouseEvent(
            CoverImagePanel.getInstance(), MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
        // The click was posted with invokeLater, so the test thread stays free to look up the
        // window with the empty title.
        HtmlPrintDialog dialog = (HtmlPrintDialog) AppHarness.window("");
        assertTrue(dialog != null && AppHarness.button(dialog, "Print") != null);

        // a disc cell still being edited when another title is shown, or when a row above it is
        // deleted, keeps its text in its own title and row
        DVDRec other = AppHarness.addRecord("Rough Sea", "R0002");
        other.setDiscDetails("1|Feature<br>2|Extras<br>");
        DataStore.getInstance().updateRecord(other);
        // The second JLabel in the disc panel is used as the delete control.
        JLabel delete = AppHarness.find(AppHarness.find(details, DiscPanel.class).get(0), JLabel.class).get(1);
        SwingUtilities.invokeAndWait(() -> {
            tables[1].editCellAt(0, 1);
            ((JTextField) tables[1].getEditorComponent()).setText("Typed");
            // Broadcast code 3 with a record shows that record. Cell 0,1 of Quiet Harbour still
            // holds Typed, and the expected 2|Typed<br> shows that the pending text is saved to
            // the old title.
            EventBus.getInstance().broadcast(null, 3, other);
            tables[1].editCellAt(1, 1);
            ((JTextField) tables[1].getEditorComponent()).setText("Bonus");
            tables[1].setRowSelectionInterval(0, 0);
            // Row 0 of Rough Sea is deleted while row 1 is in editing; the expected 2|Bonus<br>
            // shows the text stays with disc 2 and 1|Feature is gone.
            delete.dispatchEvent(new MouseEvent(delete, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
            focusLost(tables[1]);
        });
        assertEquals("2|Bonus<br>", reloaded("Rough Sea").getDiscDetails());
        assertEquals("2|Typed<br>", reloaded("Quiet Harbour").getDiscDetails());
    }
}
