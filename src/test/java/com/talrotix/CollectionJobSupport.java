package com.talrotix;

import com.talrotix.amazon.DVDRec;
import com.talrotix.data.XmlDocumentFile;
import com.talrotix.panels.DvdTablePanel;

import java.awt.Component;
import java.awt.Window;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/** Test helpers for the collection work of the main window (menus, pop-up, saved data file). */
final class CollectionJobSupport
{
    private CollectionJobSupport()
    {
    }

    /** Runs the code on the event thread and waits for it. */
    static void onEdt(Runnable r) throws Exception
    {
        SwingUtilities.invokeAndWait(r);
    }

    /** Clicks the menu item later on the event thread, so a modal dialog it opens does not block the test. */
    static void clickLater(final JMenuItem item)
    {
        SwingUtilities.invokeLater(item::doClick);
    }

    /** The item with the given text in one of the main window's menus. */
    static JMenuItem menuItem(String text)
    {
        for (JMenu menu : AppHarness.find(MainFrame.getFrame().getJMenuBar(), JMenu.class))
            for (Component c : menu.getMenuComponents())
                if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
                    return (JMenuItem) c;
        throw new AssertionError("no menu item " + text);
    }

    /** The item with the given text in the table's pop-up menu. */
    static JMenuItem popupItem(String text) throws Exception
    {
        java.lang.reflect.Field f = DvdTablePanel.class.getDeclaredField("popupMenu");
        f.setAccessible(true);
        for (Component c : ((JPopupMenu) f.get(DvdTablePanel.getInstance())).getComponents())
            if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
                return (JMenuItem) c;
        throw new AssertionError("no pop-up item " + text);
    }

    static JTable table()
    {
        return AppHarness.find(DvdTablePanel.getInstance(), JTable.class).get(0);
    }

    /** Selects the table row showing the given title. */
    static void select(final String title) throws Exception
    {
        onEdt(() -> {
            JTable t = table();
            for (int r = 0; r < t.getRowCount(); r++)
                if (t.getModel().getValueAt(r, 0).toString().equals(title))
                    t.setRowSelectionInterval(r, r);
        });
    }

    /** The records as a fresh start reads them back from the data file. */
    static List<DVDRec> reload() throws Exception
    {
        return new XmlDocumentFile(AppHarness.dataDir + "/talrotix.data").load();
    }

    static DVDRec reloaded(String title) throws Exception
    {
        for (DVDRec rec : reload())
            if (rec.getTitle().equals(title))
                return rec;
        return null;
    }

    /**
     * Presses the button with the given text in the window with the given title, and waits for
     * what it does unless that opens a modal dialog.
     */
    static void press(String windowTitle, String button) throws Exception
    {
        final Window w = AppHarness.window(windowTitle);
        if (w == null)
            throw new AssertionError("no window " + windowTitle);
        SwingUtilities.invokeLater(AppHarness.button(w, button)::doClick);
        onEdt(() -> { });
    }
}
