/*
 * Opens the Custom Genres dialog from the Edit menu, adds one genre and removes another, then
 * confirms with ok. The test then checks the details pane's genre choices and the genre list that
 * DataStore loads.
 */
package com.talrotix;

import static com.talrotix.CollectionJobSupport.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrotix.data.DataStore;
import com.talrotix.panels.DvdEditPanel;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.Test;

/** Genres added or removed in Edit > Custom Genres show in the details pane's choices. */
public class CustomGenresTest
{
    /**
     * Reads the choices of the first combo box in the details pane one index at a time.
     */
    private static List<Object> genreChoices()
    {
        JComboBox combo = AppHarness.find(DvdEditPanel.getInstance(), JComboBox.class).get(0);
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < combo.getItemCount(); i++)
            items.add(combo.getItemAt(i));
        return items;
    }

    @Test
    public void addedAndRemovedGenresShowInDetails() throws Exception
    {
        AppHarness.prepareHome();
        AppHarness.start();
        assertTrue(genreChoices().contains("Westerns"));
        // The click is queued rather than run here because the dialog is modal; window then polls
        // until the dialog shows.
        clickLater(menuItem("Custom Genres"));
        final Window dialog = AppHarness.window("Edit Genre List");
        onEdt(() -> {
            AppHarness.find(dialog, JTextField.class).get(0).setText("Film Noir");
            AppHarness.button(dialog, "+").doClick();
            // Westerns must be selected before "-" is clicked, so that entry is the one removed.
            AppHarness.find(dialog, JList.class).get(0).setSelectedValue("Westerns", false);
            AppHarness.button(dialog, "-").doClick();
        });
        press("Edit Genre List", "ok");

        assertTrue(genreChoices().contains("Film Noir"));
        assertFalse(genreChoices().contains("Westerns"));
        // Reading through DataStore shows that the change was saved, not only displayed.
        assertTrue(DataStore.getInstance().loadGenres().contains("Film Noir"));
    }
}
