/*
 * Starts with Vertigo already loaned to Ann for 0 days and Psycho not loaned. It sets and clears
 * Psycho's loan from the Edit menu and then from the pop-up menu, and reads the stored record back
 * after each step. Entries with an empty name or 0 days are answered by a Message dialog that the
 * test dismisses. At the end it expects a Message window that names Vertigo and not Psycho.
 */
package com.talrotix;

import static com.talrotix.CollectionJobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talrotix.amazon.DVDRec;
import com.talrotix.data.DataStore;

import java.awt.Window;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Test;

/** Loans set and cleared from the Edit menu and the pop-up; due loans reported at start. */
public class LoanTest
{
    /**
     * Fills the name and day fields of the loan dialog and presses ok; it looks the dialog up
     * again on each call.
     */
    private static void loan(String name, String days) throws Exception
    {
        Window dialog = AppHarness.window("Mark as loaned...");
        final List<JTextField> fields = AppHarness.find(dialog, JTextField.class);
        onEdt(() -> { fields.get(0).setText(name); fields.get(1).setText(days); });
        press("Mark as loaned...", "ok");
    }

    /** The loan menu items follow the loan state of the title when it is selected. */
    private static void reselectPsycho() throws Exception
    {
        select("Vertigo");
        select("Psycho");
    }

    @Test
    public void loanAndReturn() throws Exception
    {
        AppHarness.prepareHome();
        DVDRec due = AppHarness.addRecord("Vertigo", "V1");
        due.setLoaned("Ann", "0");
        DataStore.getInstance().updateRecord(due);
        AppHarness.addRecord("Psycho", "P1");
        AppHarness.start();

        select("Psycho");
        clickLater(menuItem("Set Borrowed..."));
        loan("", "7");
        press("Message", "OK");          // an empty name is refused
        loan("Bob", "0");
        // The 0-day entry left nothing stored.
        assertFalse(reloaded("Psycho").isLoaned());
        press("Message", "OK");          // days outside 1..99 are refused
        loan("Bob", "7");
        assertEquals("Bob", reloaded("Psycho").getLoanName());
        assertEquals("7", reloaded("Psycho").getLoanDays());
        reselectPsycho();
        clickLater(menuItem("Set Returned"));
        // Waits until Set Returned has been handled before reading back.
        onEdt(() -> { });
        assertFalse(reloaded("Psycho").isLoaned());

        reselectPsycho();
        clickLater(popupItem("Mark as Loaned"));
        loan("Cy", "3");
        assertEquals("Cy", reloaded("Psycho").getLoanName());
        reselectPsycho();
        clickLater(popupItem("Mark as Returned"));
        onEdt(() -> { });
        assertFalse(reloaded("Psycho").isLoaned());

        // The window is looked up a second time, since the reminder may not be showing at the
        // first lookup.
        Window reminder = AppHarness.window("Message");
        if (reminder == null)
            reminder = AppHarness.window("Message");
        assertNotNull(reminder);
        String text = AppHarness.find(reminder, JTextArea.class).get(0).getText();
        assertTrue(text, text.contains("Vertigo -- loaned to Ann") && !text.contains("Psycho"));
    }
}
