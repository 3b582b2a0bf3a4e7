package com.talrotix;

import static com.talrotix.CollectionJobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Window;

import javax.swing.JTextField;

import org.junit.Test;

/** Job 2: Edit > Manually Add Title saves a new title and lists it. */
public class ManualAddTitleTest
{
    @Test
    public void manualAddSavesAndLists() throws Exception
    {
        AppHarness.prepareHome();
        AppHarness.start();
        clickLater(menuItem("Manually Add Title"));
        Window dialog = AppHarness.window("Add/Edit");
        assertNotNull(dialog);
        onEdt(() -> {
            for (JTextField f : AppHarness.find(dialog, JTextField.class))
                if ("title".equals(f.getName()))
                    f.setText("Metropolis");
                else if ("director".equals(f.getName()))
                    f.setText("Fritz Lang");
        });
        press("Add/Edit", "Save");
        onEdt(() -> { });

        assertEquals(1, table().getRowCount());
        assertEquals("Metropolis", table().getValueAt(0, 0).toString());
        assertEquals("Fritz Lang", reloaded("Metropolis").getDirector());
    }
}
