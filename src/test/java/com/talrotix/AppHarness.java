package com.talrotix;

import com.talrotix.amazon.DVDRec;
import com.talrotix.data.DataStore;
import com.talrotix.helpers.AppSettings;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Test helper: a fresh user.home holding the settings and a data folder, records saved through the
 * program's own DataStore, and the program started the way MainFrame.main starts it. Each test
 * class runs in a JVM of its own (see the pom), because the program keeps its state in statics.
 */
public final class AppHarness
{
    public static File home;
    public static File dataDir;

    private AppHarness()
    {
    }

    /** A fresh home with settings and an empty data folder; extra settings may be given as key, value pairs. */
    public static File prepareHome(String... settings) throws Exception
    {
        home = Files.createTempDirectory("talrotix-home").toFile();
        System.setProperty("user.home", home.getAbsolutePath());
        dataDir = new File(home, "TalroTix");
        new File(dataDir, "images/small").mkdirs();
        new File(dataDir, "images/large").mkdirs();
        File prefsDir = new File(home, ".talrotix");
        prefsDir.mkdirs();
        Properties p = new Properties();
        p.setProperty("dataDir", dataDir.getAbsolutePath());
        Calendar later = Calendar.getInstance();
        later.add(Calendar.YEAR, 1);
        p.setProperty("nextShareDate", new java.text.SimpleDateFormat().format(later.getTime()));
        p.setProperty("updateCheck", "false");
        for (int i = 0; i + 1 < settings.length; i += 2)
            p.setProperty(settings[i], settings[i + 1]);
        File propsFile = new File(prefsDir, "talrotix.properties");
        try (OutputStream out = new FileOutputStream(propsFile))
        {
            p.store(out, null);
        }
        AppSettings.loadConfig(propsFile);
        DataStore.getInstance().loadRecords();
        return home;
    }

    /** Saves a record with the given title (and asin) through DataStore, as the program does. */
    public static DVDRec addRecord(String title, String asin) throws Exception
    {
        DVDRec rec = new DVDRec();
        rec.setTitle(title);
        rec.setAsin(asin);
        DataStore.getInstance().saveRecord(rec);
        return rec;
    }

    /** Starts the program as MainFrame.main does and waits for the window. */
    public static JFrame start() throws Exception
    {
        MainFrame.main(new String[0]);
        SwingUtilities.invokeAndWait(() -> { });
        return MainFrame.getFrame();
    }

    /**
     * Starts the web stand-in (stubs/standin.py) on a free port of this machine, keeping its uploads
     * under a fresh folder, and returns the port; the process ends with the test JVM.
     */
    public static int startStandIn() throws Exception
    {
        int port;
        try (java.net.ServerSocket s = new java.net.ServerSocket(0))
        {
            port = s.getLocalPort();
        }
        File store = Files.createTempDirectory("standin-store").toFile();
        final Process p = new ProcessBuilder("python3", "stubs/standin.py", Integer.toString(port),
            store.getAbsolutePath()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        String line = new java.io.BufferedReader(new java.io.InputStreamReader(p.getInputStream())).readLine();
        if (line == null || !line.startsWith("ready"))
            throw new IllegalStateException("stand-in did not start: " + line);
        standInStore = store;
        return port;
    }

    /** Where the running stand-in keeps its uploads. */
    public static File standInStore;

    /** Every component of the given type below the container, depth first. */
    public static <T> List<T> find(Container root, Class<T> type)
    {
        List<T> found = new ArrayList<T>();
        collect(root, type, found);
        return found;
    }

    private static <T> void collect(Component c, Class<T> type, List<T> found)
    {
        if (type.isInstance(c))
            found.add(type.cast(c));
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                collect(child, type, found);
    }

    /** The first button below the container whose text is the given one, or null. */
    public static AbstractButton button(Container root, String text)
    {
        for (AbstractButton b : find(root, AbstractButton.class))
            if (text.equals(b.getText()))
                return b;
        return null;
    }

    /** The showing window whose title is the given one, waiting up to a few seconds for it. */
    public static Window window(String title) throws Exception
    {
        for (int i = 0; i < 50; i++)
        {
            for (Window w : Window.getWindows())
            {
                String t = w instanceof java.awt.Dialog ? ((java.awt.Dialog) w).getTitle()
                    : w instanceof java.awt.Frame ? ((java.awt.Frame) w).getTitle() : null;
                if (w.isShowing() && title.equals(t))
                    return w;
            }
            Thread.sleep(100);
        }
        return null;
    }
}
