package com.talrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.talrotix.dialogs.StatisticsDialog;

import java.awt.Window;

import javax.swing.JTable;

import org.junit.Test;

public class StatisticsMainTest
{
    @Test
    public void mainOpensTheDialogOnTheSavedCollection() throws Exception
    {
        AppHarness.prepareHome();
        StatisticsTest.collection();
        new Thread(() -> StatisticsDialog.main(new String[0])).start();
        Window dialog = null;
        for (int i = 0; i < 50 && dialog == null; i++, Thread.sleep(100))
            for (Window w : Window.getWindows())
                if (w instanceof StatisticsDialog && w.isShowing())
                    dialog = w;
        assertNotNull(dialog);
        assertEquals("Scott", AppHarness.find(dialog, JTable.class).get(0).getValueAt(0, 0));
    }
}
