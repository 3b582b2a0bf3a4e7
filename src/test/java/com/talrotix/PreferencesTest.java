/*
 * Opens Preferences through ViewMenuTest.clickLater and, all on the event thread, clicks each
 * check box named in CHECKS once. It fills the browser, proxy host and proxy port fields, picks
 * the third locale and Region 2, and presses OK. It loads talrotix.properties with
 * java.util.Properties and checks each key. It then clears the settings held in memory, loads the
 * file through AppSettings.loadConfig and reopens the dialog to see the saved values.
 */
package com.talrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrotix.helpers.AppSettings;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Every setting of Edit > Preferences is saved to talrotix.properties and read back. */
public class PreferencesTest
{
    /**
     * Each box is clicked once. The expected values show that a click flips the starting state, so
     * updateCheck ends true and canShare ends false.
     */
    static final String[] CHECKS = {"Automatically check for required program updates", "Use custom browser",
        "Share my ratings", "Enable missing data popup during filtering", "use Proxy internet connection",
        "Using dialup (56k or lower)?", "Automatically retrieve the awards list for all new/updated titles?",
        "Automatically retrieve the plot description for all new/updated titles?"};

    static Window open(JFrame frame) throws Exception
    {
        // The menu click is posted with invokeLater, so this thread can wait for the Preferences
        // window.
        SwingUtilities.invokeLater(() -> ViewMenuTest.clickLater(frame, "Preferences"));
        return AppHarness.window("Preferences");
    }

    @Test
    public void settingsAreSavedAndReadBack() throws Exception
    {
        AppHarness.prepareHome();
        JFrame frame = AppHarness.start();
        Window prefs = open(frame);
        SwingUtilities.invokeAndWait(() -> {
            for (String text : CHECKS)
                AppHarness.button(prefs, text).doClick();
            List<JTextField> fields = AppHarness.find(prefs, JTextField.class);
            // Fields are taken by position: browser, proxy host, proxy port.
            fields.get(0).setText("/usr/bin/browser");
            fields.get(1).setText("127.0.0.1");
            fields.get(2).setText("8765");
            // Index 2 is expected to be saved as amazon.locale 2.
            AppHarness.find(prefs, JComboBox.class).get(0).setSelectedIndex(2);
            AppHarness.button(prefs, "Region 2 (Japan, Europe, South Africa, and Middle East)").doClick();
            AppHarness.button(prefs, "OK").doClick();
        });
        Properties saved = new Properties();
        try (FileInputStream in = new FileInputStream(new File(AppHarness.home, ".talrotix/talrotix.properties")))
        {
            saved.load(in);
        }
        assertEquals("true", saved.getProperty("updateCheck"));
        assertEquals("true", saved.getProperty("useBrowser"));
        assertEquals("false", saved.getProperty("canShare"));
        assertEquals("false", saved.getProperty("enableMissingPopup"));
        assertEquals("true", saved.getProperty("useProxy"));
        assertEquals("true", saved.getProperty("dialup"));
        assertEquals("true", saved.getProperty("fetchImdbAwards"));
        assertEquals("false", saved.getProperty("fetchImdbPlot"));
        assertEquals("/usr/bin/browser", saved.getProperty("browser"));
        assertEquals("127.0.0.1", saved.getProperty("proxyIP"));
        assertEquals("8765", saved.getProperty("proxyPort"));
        assertEquals("2", saved.getProperty("amazon.locale"));
        assertEquals("2", saved.getProperty("homeRegionCode"));

        // read back as at the next start: the dialog shows the saved values
        AppSettings.getProperties().clear();
        // The settings were cleared just before, so the dialog can show only what loadConfig reads
        // from the file.
        AppSettings.loadConfig(new File(AppHarness.home, ".talrotix/talrotix.properties"));
        Window again = open(frame);
        // CHECKS[4] is the proxy box, saved true; CHECKS[7] is the plot box, saved false.
        assertTrue(AppHarness.button(again, CHECKS[4]).isSelected());
        assertTrue(!AppHarness.button(again, CHECKS[7]).isSelected());
        assertEquals("8765", AppHarness.find(again, JTextField.class).get(2).getText());
        assertEquals(2, AppHarness.find(again, JComboBox.class).get(0).getSelectedIndex());
        assertTrue(AppHarness.button(again, "Region 2 (Japan, Europe, South Africa, and Middle East)").isSelected());
    }
}
