/*
 * Starts the program with one setting and one record in its home, then opens About from the menu.
 * It checks that some label in the About window reads exactly the expected version text, that OK
 * closes the window, and that no Tip window appears.
 */
package com.talrotix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Help > About shows the about box; a collection with titles gets no first-start tip. */
public class AboutTest
{
    @Test
    public void helpAboutShowsTheAboutBox() throws Exception
    {
        AppHarness.prepareHome("homeRegionCode", "1");
        AppHarness.addRecord("Night Ferry", "N0001");
        JFrame frame = AppHarness.start();
        // invokeLater, not invokeAndWait, because the click may block the event thread while About
        // is modal; AppHarness.window then looks the window up from this thread.
        SwingUtilities.invokeLater(() -> ViewMenuTest.clickLater(frame, "About"));
        Window about = AppHarness.window("About");
        assertNotNull(about);
        boolean version = false;
        // version is ORed over every label, so one exact match anywhere passes; a label that only
        // contains the text does not.
        for (JLabel l : AppHarness.find(about, JLabel.class))
            version |= "TalroTix 3.7.1 Build 1".equals(l.getText());
        assertTrue(version);
        SwingUtilities.invokeAndWait(() -> AppHarness.button(about, "OK").doClick());
        assertFalse(about.isShowing());
        assertNull(AppHarness.window("Tip"));
    }
}
