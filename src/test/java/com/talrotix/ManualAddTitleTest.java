package com.talrotix;

import static com.talrotix.CollectionJobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;

import javax.swing.JTextField;

import org.junit.Test;

/** Edit > Manually Add Title saves a new title and lists it. */
public class ManualAddTitleTest
{
    @Test
    public void manualAddSavesAndLists() throws Exception
    {
        AppHarness.prepareHome("homeRegionCode", "1");
        AppHarness.start();
        addTitle("Metropolis", "Fritz Lang");

        assertEquals(1, table().getRowCount());
        assertEquals("Metropolis", table().getValueAt(0, 0).toString());
        assertEquals("Fritz Lang", reloaded("Metropolis").getDirector());

        // a title the data file cannot take is reported and not listed
        File data = new File(AppHarness.dataDir, "talrotix.data");
        assertTrue(data.delete() && data.mkdir());
        addTitle("Nosferatu", "F. W. Murnau");
        assertNotNull(AppHarness.window("Message"));
        press("Message", "OK");
        assertEquals(1, table().getRowCount());
        assertEquals("Metropolis", table().getValueAt(0, 0).toString());
    }

    /** Fills in a new title through Edit > Manually Add Title and presses Save. */
    private static void addTitle(String title, String director) throws Exception
    {
        clickLater(menuItem("Manually Add Title"));
        Window dialog = AppHarness.window("Add/Edit");
        assertNotNull(dialog);
        onEdt(() -> {
            for (JTextField f : AppHarness.find(dialog, JTextField.class))
                if ("title".equals(f.getName()))
                    f.setText(title);
                else if ("director".equals(f.getName()))
                    f.setText(director);
        });
        press("Add/Edit", "Save");
        onEdt(() -> { });
    }
}
