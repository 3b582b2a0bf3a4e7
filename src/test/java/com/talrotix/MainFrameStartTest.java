/*
 * Prepares a home whose settings record lastUpgrade 4.0.0 and end with a malformed escape, stores
 * three titles and writes a minimal stylesheet as dvd.xsl. It then starts the program within 30
 * seconds. It expects the frame to show, dvd.xsl to keep its bytes, lastUpgrade to stay 4.0.0 and
 * the table to list exactly the three titles.
 */
package com.talrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrotix.helpers.AppSettings;
import com.talrotix.panels.DvdTablePanel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.Test;

public class MainFrameStartTest
{
    /**
     * The settings were last upgraded by a later version and hold a line with a broken escape; the
     * data folder holds the user's own dvd.xsl.
     */
    @Test(timeout = 30000)
    public void startListsTheSavedRecords() throws Exception
    {
        AppHarness.prepareHome("lastUpgrade", "4.0.0");
        AppHarness.addRecord("Alien", "B0001");
        AppHarness.addRecord("Brazil", "B0002");
        AppHarness.addRecord("Casablanca", "B0003");
        Files.write(new File(AppHarness.home, ".talrotix/talrotix.properties").toPath(),
            "bad=\\u00zz\n".getBytes(StandardCharsets.ISO_8859_1), StandardOpenOption.APPEND);
        File xsl = new File(AppHarness.dataDir, "dvd.xsl");
        String own = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"/>\n";
        Files.write(xsl.toPath(), own.getBytes(StandardCharsets.UTF_8));

        JFrame frame = AppHarness.start();
        assertTrue(frame.isShowing());
        assertEquals(own, new String(Files.readAllBytes(xsl.toPath()), StandardCharsets.UTF_8));
        assertEquals("4.0.0", AppSettings.getLastUpgrade());

        JTable table = AppHarness.find(DvdTablePanel.getInstance(), JTable.class).get(0);
        assertEquals(3, table.getRowCount());
        Set<String> titles = new HashSet<String>();
        // Titles are collected into a set, so the table's order does not matter.
        for (int r = 0; r < table.getRowCount(); r++)
            titles.add(table.getModel().getValueAt(r, 0).toString());
        assertTrue(titles.toString(), titles.contains("Alien") && titles.contains("Brazil")
            && titles.contains("Casablanca"));
    }
}
