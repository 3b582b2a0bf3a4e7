/*
 * Seeds a three-title collection, edits one title's cast through the Edit Title dialog, then opens
 * Tools Info and checks the tallies StatisticsDialog shows in its two tables and four pie charts.
 * The collection helper saves records through DataStore before AppHarness.start, so the window
 * opens on them. The edit must be saved before Info is opened for its cast change to count. The
 * rows and pie helpers flatten a table or a chart's dataset into strings, so each expectation is a
 * single assertEquals.
 */
package com.talrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talrotix.amazon.DVDRec;
import com.talrotix.data.DataStore;
import com.talrotix.dialogs.StatisticsDialog;
import com.talrotix.panels.CastPanel;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.PieDataset;
import org.junit.Test;

public class StatisticsTest
{
    /** Saves a titled record; the cast is "name...role<br>" entries. */
    static void add(String title, String genre, String subgenre, String rating, String director,
        String aspect, String released, String cast) throws Exception
    {
        // Only the fields the dialog tallies are set before the record is saved.
        DVDRec rec = new DVDRec();
        rec.setTitle(title);
        rec.setGenre(genre);
        rec.setSubgenre(subgenre);
        rec.setRating(rating);
        rec.setDirector(director);
        rec.setAspect(aspect);
        rec.setReleaseDate(released);
        rec.setActors(cast);
        DataStore.getInstance().saveRecord(rec);
    }

    /** Three titles whose tallies the tests know: a subgenre, a blank aspect, a bare year. */
    static void collection() throws Exception
    {
        // Sci-Fi appears once as Alien's subgenre and once as Blade Runner's genre, which is why
        // the genre chart expects Sci-Fi=2.0 beside Horror=2.0; Zed Zeta has an empty role after
        // the separator.
        add("Alien", "Horror", "Sci-Fi", "R", "Scott", "2.35:1", "May 25, 1979",
            "Sigourney Weaver...Ripley<br>Yaphet Kotto...Parker<br>");
        add("Aliens", "Horror", "", "R", "Cameron", "", "July 18, 1986",
            "Sigourney Weaver...Ripley<br>Bill Paxton...Hudson<br>");
        add("Blade Runner", "Sci-Fi", "", "PG", "Scott", "2.35:1", "1982",
            "Harrison Ford...Deckard<br>Yaphet Kotto...Kananga<br>Zed Zeta...<br>");
    }

    @Test
    public void toolsInfoShowsTheCollectionsCounts() throws Exception
    {
        AppHarness.prepareHome();
        collection();
        JFrame frame = AppHarness.start();

        // a cast member added in Edit Title without a role is left out of the actor pairs
        CollectionJobSupport.select("Alien");
        CollectionJobSupport.clickLater(CollectionJobSupport.menuItem("Edit Title"));
        Window edit = AppHarness.window("Add/Edit");
        CollectionJobSupport.onEdt(() -> {
            CastPanel cast = AppHarness.find(edit, CastPanel.class).get(0);
            // Clicking the label whose tooltip is "Add a new cast member" is expected to append a
            // row and start editing it, which is why the table's editor component can be cast to a
            // text field next.
            for (JLabel l : AppHarness.find(cast, JLabel.class))
                if ("Add a new cast member".equals(l.getToolTipText()))
                    l.dispatchEvent(new MouseEvent(l, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
            JTable actors = AppHarness.find(cast, JTable.class).get(0);
            ((JTextField) actors.getEditorComponent()).setText("Tom Thumb");
            // Stopping the edit commits the typed name into the table model; without it the Save
            // below would not see Tom Thumb.
            actors.getCellEditor().stopCellEditing();
        });
        CollectionJobSupport.press("Add/Edit", "Save");
        // The added name is stored without the "..." separator, since no role was entered.
        assertEquals("Sigourney Weaver...Ripley<br>Yaphet Kotto...Parker<br>Tom Thumb<br>",
            DataStore.getInstance().getRecords().stream().filter(r -> ((DVDRec) r).getTitle().equals("Alien"))
                .map(r -> ((DVDRec) r).getActors()).findFirst().get());

        CollectionJobSupport.clickLater(CollectionJobSupport.menuItem("Info"));
        Window dialog = null;
        // Polls up to 50 times with a 100 ms sleep after each pass, about five seconds, because
        // the menu click is only queued on the event thread.
        for (int i = 0; i < 50 && dialog == null; i++, Thread.sleep(100))
            for (Window w : Window.getWindows())
                if (w instanceof StatisticsDialog && w.isShowing())
                    dialog = w;
        assertNotNull(dialog);

        List<JTable> tables = AppHarness.find(dialog, JTable.class);
        // Scott directs two titles and is the only row; Cameron, with one, is absent.
        assertEquals("[[Scott, 2]]", rows(tables.get(0)));
        // Yaphet Kotto leads with two titles; Tom Thumb and Zed Zeta, whose roles are empty, have
        // no row.
        assertEquals("[[Yaphet Kotto, 2, 2], [Sigourney Weaver, 1, 2]]", rows(tables.get(1)));

        List<ChartPanel> charts = AppHarness.find(dialog, ChartPanel.class);
        assertEquals("{R=2.0, PG=1.0}", pie(charts.get(0)));
        assertEquals("{Horror=2.0, Sci-Fi=2.0}", pie(charts.get(1)));
        // "May 25, 1979" counts in 1970's and "July 18, 1986" in 1980's, while the bare "1982"
        // falls under Unknown.
        assertEquals("{1970's=1.0, 1980's=1.0, Unknown=1.0}", pie(charts.get(2)));
        // Aliens' blank aspect is kept as its own slice with an empty key instead of being
        // dropped.
        assertEquals("{2.35:1=2.0, =1.0}", pie(charts.get(3)));

        // its close box closes the dialog alone; the main window goes on running
        final Window info = dialog;
        // invokeAndWait makes the closing event finish on the event thread before the visibility
        // checks run.
        SwingUtilities.invokeAndWait(() -> info.dispatchEvent(new WindowEvent(info, WindowEvent.WINDOW_CLOSING)));
        assertFalse(info.isShowing());
        assertTrue(frame.isShowing());
    }

    private static String rows(JTable table)
    {
        // Renders rows in the shape of a nested List.toString, e.g. [[Scott, 2]], using each
        // cell's toString.
        StringBuilder b = new StringBuilder("[");
        for (int r = 0; r < table.getRowCount(); r++)
        {
            b.append(r == 0 ? "[" : ", [");
            for (int c = 0; c < table.getColumnCount(); c++)
                b.append(c == 0 ? "" : ", ").append(table.getValueAt(r, c));
            b.append("]");
        }
        return b.append("]").toString();
    }

    private static String pie(ChartPanel panel)
    {
        // Dataset values print as doubles, which is why the expectations read 2.0 rather than 2.
        PieDataset data = ((PiePlot) panel.getChart().getPlot()).getDataset();
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < data.getItemCount(); i++)
            b.append(i == 0 ? "" : ", ").append(data.getKey(i)).append("=").append(data.getValue(i));
        return b.append("}").toString();
    }
}
