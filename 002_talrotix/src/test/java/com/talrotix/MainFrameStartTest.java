package com.talrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrotix.panels.DvdTablePanel;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.Test;

public class MainFrameStartTest
{
    @Test
    public void startListsTheSavedRecords() throws Exception
    {
        AppHarness.prepareHome();
        AppHarness.addRecord("Alien", "B0001");
        AppHarness.addRecord("Brazil", "B0002");
        AppHarness.addRecord("Casablanca", "B0003");

        JFrame frame = AppHarness.start();
        assertTrue(frame.isShowing());

        JTable table = AppHarness.find(DvdTablePanel.getInstance(), JTable.class).get(0);
        assertEquals(3, table.getRowCount());
        Set<String> titles = new HashSet<String>();
        for (int r = 0; r < table.getRowCount(); r++)
            titles.add(table.getModel().getValueAt(r, 0).toString());
        assertTrue(titles.toString(), titles.contains("Alien") && titles.contains("Brazil")
            && titles.contains("Casablanca"));
    }
}
