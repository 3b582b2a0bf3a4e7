/*
 * Drives the View menu items against a four-title collection: the row-height presets, the switch
 * to the cover browser and back, and the cast/plot panel toggle. While the cover browser is shown,
 * the test reads the browser's private fields by reflection to count the titles each letter tab
 * shows and to click each cover card's hit box. Menu clicks go through click, which runs them on
 * the event thread and waits, so each assertion sees the finished change.
 */
package com.talrotix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrotix.amazon.DVDRec;
import com.talrotix.dialogs.CoverBrowserPanel;
import com.talrotix.panels.DvdEditPanel;
import com.talrotix.panels.DvdTablePanel;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The View menu switches the row size, the image view and the cast/plot tabs. */
public class ViewMenuTest
{
    /** Clicks the menu item of the main window with the given text (on the event thread). */
    static void clickLater(JFrame frame, String text)
    {
        // Runs doClick on the calling thread, so it is meant for code already on the event thread.
        CollectionJobSupport.menuItem(text).doClick();
    }

    static void click(JFrame frame, String text) throws Exception
    {
        // invokeAndWait blocks until the click has been handled.
        SwingUtilities.invokeAndWait(() -> clickLater(frame, text));
    }

    static Object field(Object o, String name) throws Exception
    {
        // getDeclaredField looks only at the object's own class, so the field must be declared
        // there and not in a superclass.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static int index(Object shelf, String name) throws Exception
    {
        // Unboxes an Integer field; a field of another type fails the cast.
        return (Integer) field(shelf, name);
    }

    @Test
    public void viewItemsChangeTheWindow() throws Exception
    {
        AppHarness.prepareHome();
        AppHarness.addRecord("Nile Crossing", "N0001");
        AppHarness.addRecord("Ice Orchard", "I0001");
        AppHarness.addRecord("Matrix Night", "M0001");
        AppHarness.addRecord("(500) Days", "D0001");
        JFrame frame = AppHarness.start();
        // Kept so the test can check later that leaving Image View restores this same pane.
        Container standard = frame.getContentPane();
        JTable table = AppHarness.find(DvdTablePanel.getInstance(), JTable.class).get(0);

        click(frame, "Standard Full");
        // Standard Full sets rows 70 pixels high; Standard Compressed later sets 21.
        assertEquals(70, table.getRowHeight());
        click(frame, "Image View");
        assertTrue(frame.getContentPane() instanceof CoverBrowserPanel);
        // A positive width shows the browser was laid out after replacing the content pane.
        assertTrue(frame.getContentPane().getWidth() > 0);
        // each letter tab shows only its titles: "#-C" the one starting with a symbol, "G-I" one,
        // "M-O" two, "S-U" none
        JTabbedPane letterTabs = AppHarness.find(frame.getContentPane(), JTabbedPane.class).get(0);
        Object shelf = AppHarness.find(frame.getContentPane(), JScrollPane.class).get(0).getViewport().getView();
        int[] shown = new int[8];
        for (int t = 0; t < 8; t++)
        {
            final int tab = t;
            SwingUtilities.invokeAndWait(() -> letterTabs.setSelectedIndex(tab));
            // Selecting on the event thread and then reading firstIndex and lastIndex gives the
            // number of titles the selected tab covers.
            shown[t] = index(shelf, "lastIndex") - index(shelf, "firstIndex");
        }
        assertArrayEquals(new int[] { 1, 0, 1, 0, 2, 0, 0, 0 }, shown);
        // the two cover-less titles of "M-O" get a card and a hit box each; clicked left to right,
        // each opens, though the first one's detail box covers the left arrow
        final JScrollPane covers = AppHarness.find(frame.getContentPane(), JScrollPane.class).get(0);
        final List<String> clicked = new ArrayList<String>();
        SwingUtilities.invokeAndWait(() -> {
            letterTabs.setSelectedIndex(4);
            try
            {
                // The image cache holds one entry per shown card, two for the two titles in M-O.
                assertEquals(2, ((Map<?, ?>) field(frame.getContentPane(), "imageCache")).size());
                // Keying by each box's x sorts the hit boxes left to right; boxes whose rec is
                // null carry no title and are skipped.
                TreeMap<Integer, Object> boxes = new TreeMap<Integer, Object>();
                for (Object box : ((Map<?, ?>) field(frame.getContentPane(), "hitBoxes")).values())
                    if (field(box, "rec") != null)
                        boxes.put(((Rectangle) field(box, "rect")).x, box);
                for (Object box : boxes.values())
                {
                    Rectangle r = (Rectangle) field(box, "rect");
                    // A click at each box's centre is sent straight to the scroll pane.
                    covers.dispatchEvent(new MouseEvent(covers, MouseEvent.MOUSE_CLICKED, 0, 0,
                        (int) r.getCenterX(), (int) r.getCenterY(), 1, false));
                    if (field(box, "selected").equals(false))
                        clicked.add(((DVDRec) field(box, "rec")).getTitle());
                }
            }
            catch (Exception e)
            {
                // Checked reflection errors are rethrown as AssertionError, which invokeAndWait
                // hands back to the test thread inside an InvocationTargetException, so the test
                // fails.
                throw new AssertionError(e);
            }
        });
        assertEquals(Arrays.asList("Matrix Night", "Nile Crossing"), clicked);
        SwingUtilities.invokeAndWait(() -> {
            // Widening the window by 40 pixels before switching back checks that the restored pane
            // is laid out to the new size, not to its old one.
            frame.setSize(frame.getWidth() + 40, frame.getHeight());
            frame.validate();
            // clickLater is called directly because this block already runs on the event thread,
            // where invokeAndWait would throw.
            clickLater(frame, "Standard Compressed");
            // the standard view is back, laid out to the window and about to be painted
            assertEquals(standard, frame.getContentPane());
            assertEquals(frame.getLayeredPane().getWidth(), standard.getWidth());
            // A non-empty dirty region means a repaint of the restored pane is queued.
            assertFalse(RepaintManager.currentManager(standard).getDirtyRegion((JComponent) standard).isEmpty());
        });
        assertEquals(21, table.getRowHeight());

        // Index 1 picks the edit panel's second tabbed pane, whose first tab is Cast.
        JTabbedPane castTabs = AppHarness.find(DvdEditPanel.getInstance(), JTabbedPane.class).get(1);
        assertEquals("Cast", castTabs.getTitleAt(0));
        // The item toggles: the first click hides the tabs and the second shows them again.
        click(frame, "Show Cast/Plot Panel");
        assertFalse(castTabs.isVisible());
        click(frame, "Show Cast/Plot Panel");
        assertTrue(castTabs.isVisible());
    }
}
