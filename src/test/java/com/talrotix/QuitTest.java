/*
 * Checks that both File > Quit and closing the main window end the program with an edited location
 * saved. Each test calls runAndCheck, which starts this class's main in a separate JVM with "quit"
 * or "close" as its argument. The child prints its prepared home directory as its first line of
 * output, sets the first title's location on the event thread, then takes the chosen exit path.
 * The parent reads that line, waits for the child to end and requires exit code 0. It then reloads
 * the collection from the home's TalroTix directory and checks the saved location.
 */
package com.talrotix;

import static org.junit.Assert.assertEquals;

import com.talrotix.amazon.DVDRec;
import com.talrotix.panels.DvdTablePanel;

import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * File > Quit and closing the window end the program with the collection saved. Each runs
 * in a child JVM (both call System.exit): it edits a title's location, then quits or closes.
 */
public class QuitTest
{
    public static void main(String[] args) throws Exception
    {
        // The watchdog exits with code 2 after 30 seconds, which fails the parent's check for exit
        // code 0.
        new Thread(() -> { // a child that did not exit reports it
            try { Thread.sleep(30000); } catch (InterruptedException e) { }
            System.exit(2); }).start();
        // This must be the first line printed, because the parent reads only one line of output to
        // learn the home directory.
        System.out.println(AppHarness.prepareHome("homeRegionCode", "1").getPath());
        AppHarness.addRecord("Harbour Lights", "H0001");
        JFrame frame = AppHarness.start();
        SwingUtilities.invokeAndWait(() -> {
            AppHarness.find(DvdTablePanel.getInstance(), JTable.class).get(0).setRowSelectionInterval(0, 0);
            for (JTextField f : AppHarness.find(frame, JTextField.class))
                if ("location".equals(f.getName()))
                {
                    f.setText("Box 7");
                    DetailsEditTest.focusLost(f);
                }
            // "close" sends WINDOW_CLOSING to the frame; any other argument goes through the Quit
            // menu item.
            if (args[0].equals("close"))
                frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            else
                ViewMenuTest.clickLater(frame, "Quit");
        });
    }

    static void runAndCheck(String how) throws Exception
    {
        Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
            QuitTest.class.getName(), how).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // This blocks until the child prints its home path. The child's error stream is inherited,
        // so its failures show in the test output.
        String home = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
        if (!p.waitFor(60, TimeUnit.SECONDS))
            p.destroyForcibly();
        assertEquals(0, p.exitValue());
        AppHarness.dataDir = new File(home, "TalroTix");
        List<DVDRec> saved = CollectionJobSupport.reload();
        assertEquals(1, saved.size());
        assertEquals("Box 7", saved.get(0).getLocation());
    }

    @Test
    public void quitEndsWithTheCollectionSaved() throws Exception
    {
        runAndCheck("quit");
    }

    @Test
    public void closingTheWindowEndsWithTheCollectionSaved() throws Exception
    {
        runAndCheck("close");
    }
}
