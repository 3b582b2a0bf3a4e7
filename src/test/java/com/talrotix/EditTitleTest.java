/*
 * Starts the program with one stored title, selects it and opens Edit Title from the menu. On the
 * event thread it sets the studio and location fields and the thx check box, which it finds by
 * component name, and then presses Save. The empty onEdt call waits for Save to be handled before
 * the record is read back.
 */
package com.talrotix;

import static com.talrotix.CollectionJobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.Test;

/** Edit > Edit Title saves the changed properties of the selected title. */
public class EditTitleTest
{
    @Test
    public void editTitleSavesChanges() throws Exception
    {
        AppHarness.prepareHome();
        AppHarness.addRecord("Nosferatu", "N1");
        AppHarness.start();
        select("Nosferatu");
        clickLater(menuItem("Edit Title"));
        Window dialog = AppHarness.window("Add/Edit");
        onEdt(() -> {
            for (JTextField f : AppHarness.find(dialog, JTextField.class))
                if ("studio".equals(f.getName()))
                    f.setText("Prana");
                else if ("location".equals(f.getName()))
                    f.setText("Shelf 2");
            for (JCheckBox b : AppHarness.find(dialog, JCheckBox.class))
                if ("thx".equals(b.getName()))
                    b.setSelected(true);
        });
        press("Add/Edit", "Save");
        onEdt(() -> { });

        // Exactly one record must remain, so editing must not add a copy.
        assertEquals(1, reload().size());
        assertEquals("Prana", reloaded("Nosferatu").getStudio());
        assertEquals("Shelf 2", reloaded("Nosferatu").getLocation());
        assertTrue(reloaded("Nosferatu").isThx());
    }
}
