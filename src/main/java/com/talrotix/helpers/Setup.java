/*
 * Detects the operating system once, when the class loads, and uses it to pick the default font,
 * the folder locations and the platform-specific startup code. initialize() drives startup:
 * prepareFolders finds the preferences and data folders, moves old settings, asks for a folder
 * through InstallDialog and installs bundled resources when needed. It then sets proxy and network
 * timeout system properties, logs the properties, and lets upgradeInstallation re-copy bundled
 * reports, stylesheets and web templates when the stored upgrade version is older than 3.7.1. The
 * OS flags come from the static block, while appDataPath is only correct after prepareFolders has
 * run.
 */
package com.talrotix.helpers;

import com.talrotix.dialogs.InstallDialog;
import com.talrotix.util.Logger;
import com.talrotix.util.PlatformSpecificOSX;

import java.awt.Font;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.JOptionPane;

/**
 * Determines OS-specific settings and in some cases calls platform-specific code to set things up...
 */
public final class Setup
{
    private static Logger log = Logger.getLogger(Setup.class);

    /**
     * Set by the static block when any DEBUG system property exists; initLog then also echoes log
     * output to the console.
     */
    private static boolean debugEnabled = false;

    /**
     * Read from file.separator, or "/" if that property is absent; prepareFolders uses it only for
     * the Windows and other non-Mac folder paths.
     */
    private static String fileSeparator;

    /**
     * Replaced in the static block by the object System.getProperties() returns, so later reads
     * see the JVM's own system properties.
     */
    private static Properties sysProps = new Properties();

    /**
     * True for Windows names containing 95, 98, ME, Me or NT; the data folder then goes straight
     * under the home folder instead of under My Documents.
     */
    private static boolean isLegacyWindows = false;

    /**
     * Filled on the first getDefaultFont call and returned on every later call.
     */
    private static Font defaultFont = null;

    /**
     * Preferences folder; it stays "." until prepareFolders chooses the per-OS location.
     */
    private static String appDataPath = ".";

    /**
     * Captured from user.home at class load; getDesktopPath builds on it.
     */
    private static String userHome = "/";

    /**
     * True only when os.name is exactly "Mac OS X"; UpdateChecker also reads it to decide whether
     * an update can be offered.
     */
    public static boolean isMacOs = false;

    /**
     * True for any os.name that starts with "Windows".
     */
    public static boolean isWindows = false;

    /**
     * Runs once, before any method of the class, so every method sees the OS flags already set.
     */
    static
    {
        sysProps = System.getProperties();
        userHome = (String) sysProps.get("user.home");
        String OS = (String) sysProps.get("os.name");
        if (OS == null)
            System.err.println("No os.name provided.");

        // The Mac name is matched exactly, and the legacy search uses indexOf > 0, which is enough
        // because a match can only follow the "Windows" prefix: "Windows 98" finds "98" at index 8
        // and counts as legacy, "Windows XP" matches nothing.
        if ("Mac OS X".equals(OS))
            isMacOs = true;
        else if (OS.startsWith("Windows"))
        {
            isWindows = true;
            // init if Win 95/98/Me/NT
            if (OS.indexOf("95") > 0 || OS.indexOf("98") > 0 || OS.indexOf("ME") > 0 || OS.indexOf("Me") > 0
                || OS.indexOf("NT") > 0)
                isLegacyWindows = true;
        }
        fileSeparator = sysProps.getProperty("file.separator", "/");
        if (sysProps.get("DEBUG") != null)
            debugEnabled = true;
    }

    /**
     * The first call fixes the font for the rest of the run: MS Sans Serif 11 pt on Windows,
     * Lucida Grande 12 pt elsewhere.
     */
    public static Font getDefaultFont()
    {
        if (defaultFont != null)
            return defaultFont;

        if (isWindows)
            defaultFont = new Font("MS Sans Serif", Font.PLAIN, 11);
        else
            defaultFont = new Font("Lucida Grande", Font.PLAIN, 12);
        return defaultFont;
    }

    /**
     * On macOS this loads PlatformSpecificOSX by name, creates it and calls init(); on every other
     * OS it returns without doing anything.
     */
    public static void runPlatformInit()
    {
        try
        {
            Class cls = null;
            String laf = "";
            if (isMacOs)
                laf = "PlatformSpecificOSX";

            // Only the Mac branch names a class, so every other OS leaves here.
            if (laf.length() == 0)
                return;

            if ((cls = Class.forName("com.talrotix.util." + laf)) == null)
            {
                log.error("platform-specific class " + laf + " is missing");
                return;
            }

            // The cast holds because the Mac class is the only one that can reach this point.
            PlatformSpecificOSX ready = (PlatformSpecificOSX) cls.newInstance();

            ready.init();

        }
        catch (Exception ex)
        {
            // Loading or init failures are only logged, so startup continues without the platform
            // setup.
            log.error("performing custom init", ex);
        }
    }

    /**
     * sets up folders, install files and does init
     * 
     * @return boolean
     */
    public static boolean initialize()
    {
        // When folder setup fails, the method returns false before any proxy, timeout or upgrade
        // work; prepareFolders can also end the process itself.
        if (!prepareFolders())
            return false;

        configureProxy();

        Properties props = System.getProperties();
        // Ten-second read and connect timeouts for the JDK's built-in network client, the same
        // 10000 ms that getTimeout returns.
        props.put("sun.net.client.defaultReadTimeout", "10000");
        props.put("sun.net.client.defaultConnectTimeout", "10000");
        System.setProperties(props);

        // The version literal 3.7.1 is repeated in upgradeInstallation and UpdateChecker, and all
        // copies must match for the upgrade check to compare correctly.
        log.info("TalroTix version=" + "3.7.1");
        logProperties("System Properties", props);
        logProperties("Config Properties", AppSettings.getProperties());

        // Runs last, so the settings loaded by prepareFolders and the data folder they name are
        // already in place.
        upgradeInstallation();

        return true;
    }

    /**
     * Compares the stored last-upgrade version with 3.7.1 by the major character at index 0, the
     * minor character at index 2 and the integer from index 4 on, so major and minor are each
     * expected to be one character. Example: stored "3.6.9" has the same major but '6' < '7', so
     * an upgrade runs; stored "3.7.1" matches on all three and nothing happens.
     */
    private static void upgradeInstallation()
    {
        String oldVersion = AppSettings.getLastUpgrade();

        char buildMajor = oldVersion.charAt(0);
        char buildMinor = oldVersion.charAt(2);
        int buildPatch = 0;
        try
        {
            // A patch that is missing or not a number stays 0; stored "3.7" throws here, keeps
            // patch 0, and 0 < 1 triggers the upgrade.
            buildPatch = Integer.parseInt(oldVersion.substring(4));
        }
        catch (Exception e)
        {
        }

        // The same split applied to the current version gives '3', '7' and patch 1.
        char currentMajor = "3.7.1".charAt(0);
        char currentMinor = "3.7.1".charAt(2);
        int currentPatch = 0;
        try
        {
            currentPatch = Integer.parseInt("3.7.1".substring(4));
        }
        catch (Exception e)
        {
        }

        // Major decides first, then minor, then patch, so "2.9.9" counts as older than "3.0.0".
        if (buildMajor < currentMajor || (buildMajor == currentMajor && (buildMinor < currentMinor
            || (buildMinor == currentMinor && buildPatch < currentPatch))))
        {
            // upgrade reports and stylesheets
            try
            {
                File dataFolder = new File(AppSettings.getDataDir());
                // Each copy overwrites any file of the same name in the data folder with the
                // bundled version.
                copyResource("reports.xml", dataFolder);
                copyResource("egginfo.xml", dataFolder);
                copyResource("wishlist.xsl", dataFolder);
                copyResource("dvd.xsl", dataFolder);
                // The delete result is not checked; if the file is already gone, nothing changes.
                File unused = new File(AppSettings.getDataDir() + "/quickadd_r1.xml");
                unused.delete();
            }
            catch (Exception ex)
            {
                log.error("Error updating reports.xml", ex);
            }
            // install web templates
            try
            {
                // The template folders are made first because copyResource writes to
                // dataDir/<resource path>, and FileOutputStream does not create missing parent
                // folders.
                File newDir = new File(AppSettings.getDataDir() + "/webtemplates/colorful");
                if (!newDir.exists())
                    newDir.mkdirs();
                File dataFolder = new File(AppSettings.getDataDir());
                copyResource("webtemplates/colorful/index.html", dataFolder);
                copyResource("webtemplates/colorful/listing.html", dataFolder);
                copyResource("webtemplates/colorful/details.html", dataFolder);

                newDir = new File(AppSettings.getDataDir() + "/webtemplates/BlueSmoke");
                if (!newDir.exists())
                    newDir.mkdirs();
                dataFolder = new File(AppSettings.getDataDir());
                copyResource("webtemplates/BlueSmoke/index.html", dataFolder);
                copyResource("webtemplates/BlueSmoke/listing.html", dataFolder);
                copyResource("webtemplates/BlueSmoke/details.html", dataFolder);

                newDir = new File(AppSettings.getDataDir() + "/webtemplates/BlueSmoke");
                if (!newDir.exists())
                    newDir.mkdirs();

                newDir = new File(AppSettings.getDataDir() + "/webtemplates/orange");
                if (!newDir.exists())
                    newDir.mkdirs();
                dataFolder = new File(AppSettings.getDataDir());
                copyResource("webtemplates/orange/index.html", dataFolder);
                copyResource("webtemplates/orange/listing.html", dataFolder);
                copyResource("webtemplates/orange/details.html", dataFolder);

                newDir = new File(AppSettings.getDataDir() + "/webtemplates/grey");
                if (!newDir.exists())
                    newDir.mkdirs();
                dataFolder = new File(AppSettings.getDataDir());
                copyResource("webtemplates/grey/index.html", dataFolder);
                copyResource("webtemplates/grey/listing.html", dataFolder);
                copyResource("webtemplates/grey/details.html", dataFolder);

                newDir = new File(AppSettings.getDataDir() + "/webtemplates/SimpleDynamic");
                if (!newDir.exists())
                    newDir.mkdirs();
                dataFolder = new File(AppSettings.getDataDir());
                copyResource("webtemplates/SimpleDynamic/index.html", dataFolder);
                copyResource("webtemplates/SimpleDynamic/listing.html", dataFolder);
                copyResource("webtemplates/SimpleDynamic/details.html", dataFolder);

            }
            catch (Exception e)
            {
                log.error("Error installing webtemplates", e);
            }
            // The new version is recorded and saved even when a copy step failed and was only
            // logged, so this upgrade runs once per version.
            AppSettings.setLastUpgrade("3.7.1");
            AppSettings.save();
        }
    }

    /**
     * Reads the classpath resource "/" + name and writes it to dir/name, replacing any existing
     * file; a resource absent from the classpath is skipped without error. The nested finally
     * blocks close the output stream and then the input stream, even when the copy throws.
     */
    private static void copyResource(String resource_name, File dir) throws IOException
    {
        InputStream in = Setup.class.getResourceAsStream("/" + resource_name);
        if (in != null)
        {
            File target = new File(dir.getAbsoluteFile() + "/" + resource_name);
            try
            {
                OutputStream out = new FileOutputStream(target);
                try
                {
                    copyStream(in, out);
                }
                finally
                {
                    out.close();
                }
            }
            finally
            {
                in.close();
            }
        }
    }

    /**
     * Three cases: the app's own proxy setting wins; otherwise, if the JVM was started with a
     * non-empty http.proxyHost and http.proxyPort, these are copied to proxyHost and proxyPort and
     * proxySet becomes true; otherwise proxySet is false.
     */
    private static void configureProxy()
    {
        Properties props = System.getProperties();
        String host = props.getProperty("http.proxyHost");
        String port = props.getProperty("http.proxyPort");

        if (AppSettings.isUseProxy())
        {
            props.put("proxySet", "true");
            props.put("http.proxyHost", AppSettings.getProxyIp());
            props.put("http.proxyPort", AppSettings.getProxyPort());
        }
        else if (host == null || host.length() == 0 || port == null || port.length() == 0)
        {
            props.put("proxySet", "false");
        }
        else
        {
            props.put("proxySet", "true");
            props.put("proxyHost", host);
            props.put("proxyPort", port);

        }
        System.setProperties(props);
    }

    /**
     * Works out the preferences and data folders, asking the user for the data folder when needed.
     */
    private static boolean prepareFolders()
    {
        // Returns false only when user.home is missing or the preferences folder cannot be
        // created; a cancelled folder choice or a failed install ends the process through
        // System.exit(0).
        String userFolder = null;
        if ((userFolder = (String) sysProps.get("user.home")) == null)
        {
            JOptionPane.showMessageDialog(null, "The user.home environment variable is missing");
            return false;
        }
        String folderName = null;
        // Example with home H: Mac gives preferences H/Library/Preferences and data
        // H/Documents/TalroTix; modern Windows gives H\.talrotix and H\My Documents\TalroTix;
        // legacy Windows gives data H\TalroTix; other systems give H/.talrotix and H/TalroTix.
        if (isMacOs)
        {
            appDataPath = userFolder + "/Library/Preferences";
            folderName = userFolder + "/Documents/TalroTix";
        }
        else if (isWindows)
        {
            appDataPath = userFolder + fileSeparator + ".talrotix";
            folderName = ((isLegacyWindows == true) ? userFolder + fileSeparator
                : userFolder + fileSeparator + "My Documents" + fileSeparator)
                + "TalroTix";
        }
        else
        {
            appDataPath = userFolder + "/.talrotix";
            folderName = userFolder + fileSeparator + "TalroTix";
        }

        // prefs is where settings are kept now; defaultSettings is the older location inside the
        // default data folder.
        File prefs = new File(appDataPath + "/talrotix.properties");
        File defaultSettings = new File(folderName + "/talrotix.properties");

        // settings still in the data folder: move them to the preferences folder
        if (defaultSettings.exists() && !prefs.exists())
        {
            // The preferences folder must exist before the settings can be saved there.
            File dir = new File(appDataPath);
            if (!dir.exists())
            {
                if (!dir.mkdirs())
                {
                    JOptionPane.showMessageDialog(null, "Unable to create folder " + appDataPath);
                    return false;
                }
            }

            // point to file in data folder...
            AppSettings.setConfigFile(folderName + "/talrotix.properties");
            // The data folder is set to the default folder, because the old settings were found
            // there.
            AppSettings.setDataDir(folderName);
            // delete old settings
            defaultSettings.delete();

            AppSettings.loadConfig(prefs);
            AppSettings.save();
        }
        else
            AppSettings.loadConfig(prefs);

        // if the properties file doesn't exist, we need a fresh install
        if (!prefs.exists())
        {
            // Install new
            // show a window requesting where the files should be installed
            InstallDialog p = new InstallDialog(null, true, folderName);

            // p.folder is read once show returns; a null folder means none was chosen and the
            // process exits.
            p.show();

            if (p.folder == null)
            {
                System.err.println("InstallDialog returned a null path");
                System.exit(0);
            }

            // The data folder is set before createPreferences saves it and before installFiles
            // reads it back.
            AppSettings.setDataDir(p.folder);
            if (!createPreferences())
            {
                System.exit(0);
            }
            if (!installFiles())
            {
                System.exit(0);
            }
        }
        else
        {
            // Existing settings still count as an install only if talrotix.data is in the data
            // folder; otherwise the user picks a folder again and the resources are reinstalled,
            // without creating preferences again.
            File images = new File(AppSettings.getDataDir() + "/talrotix.data");
            if (!images.exists())
            {
                // The data file does not exist.
                // Ask for the folder!
                InstallDialog p = new InstallDialog(null, true, folderName);
                p.show();

                if (p.folder == null)
                {
                    System.err.println("InstallDialog returned a null path");
                    System.exit(0);
                }

                AppSettings.setDataDir(p.folder);

                // install all resource files
                if (!installFiles())
                {
                    System.exit(0);
                }

                // Saves so the newly chosen data folder is kept for the next start.
                AppSettings.save();
            }
            else
            {
                AppSettings.loadConfig(prefs);
            }
            // On this branch the log goes to the data folder here; on a fresh install,
            // installFiles calls initLog only when it has to create folders.
            initLog(AppSettings.getDataDir());
        }
        return true;
    }

    /**
     * On systems that are neither Mac nor Windows, enables an external browser set to mozilla. It
     * makes sure the preferences folder exists, sets the next share date to two days from now and
     * saves; for example, a run at noon on day 100 stores noon on day 102.
     */
    private static boolean createPreferences()
    {
        try
        {

            if (!isMacOs && !isWindows)
            {
                // on unix default to using the mozilla browser
                AppSettings.setUseBrowser(true);
                AppSettings.setBrowser("mozilla");
            }

            // make sure the preferences folder is there
            File dir = new File(appDataPath);
            if (!dir.exists())
            {
                if (!dir.mkdirs())
                {
                    JOptionPane.showMessageDialog(null, "Cannot create preferences folder "
                        + appDataPath);
                    return false;
                }
            }

            // set next share date
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_YEAR, 2);
            AppSettings.setNextShareDate(cal.getTime());

            AppSettings.save();
            return true;
        }
        catch (Exception e)
        {
            System.err.println("Installation error: " + e.toString());
            return false;
        }
    }

    /**
     * Works only when the data folder or its images/small folder is missing; otherwise it returns
     * true without copying anything. The data folder itself is made with mkdir, so its parent must
     * already exist, and the log is moved into it right away so later setup errors land in
     * activity.log there.
     */
    private static boolean installFiles()
    {
        try
        {

            String path = AppSettings.getDataDir();
            File folder = new File(path);

            if (!folder.exists() || !(new File(path + "/images/small")).exists())
            {
                if (!folder.exists() && !folder.mkdir())
                {
                    JOptionPane.showMessageDialog(null, "Folder " + path
                        + " cannot be created", "Permission Error", JOptionPane.ERROR_MESSAGE);
                    return false;
                }

                initLog(path);

                File dz = new File(path + "/images/small");
                if (!dz.exists() && !dz.mkdirs())
                {
                    JOptionPane.showMessageDialog(null, "Folder " + dz.getAbsolutePath()
                        + " cannot be created", "Permission Error", JOptionPane.ERROR_MESSAGE);
                    return false;
                }

                dz = new File(path + "/images/large");
                if (!dz.exists() && !dz.mkdirs())
                {
                    JOptionPane.showMessageDialog(null, "Folder " + dz.getAbsolutePath()
                        + " cannot be created", "Permission Error", JOptionPane.ERROR_MESSAGE);
                    return false;
                }

                try
                {

                    copyResource("reports.xml", folder);
                    copyResource("egginfo.xml", folder);
                    copyResource("wishlist.xsl", folder);
                    copyResource("dvd.xsl", folder);

                    // webtemplates
                    File dz2 = new File(path + "/webtemplates/colorful");
                    if (!dz2.exists())
                        dz2.mkdirs();
                    copyResource("webtemplates/colorful/index.html", new File(path));
                    copyResource("webtemplates/colorful/listing.html", new File(path));
                    copyResource("webtemplates/colorful/details.html", new File(path));

                    dz2 = new File(path + "/webtemplates/orange");
                    if (!dz2.exists())
                        dz2.mkdirs();
                    copyResource("webtemplates/orange/index.html", new File(path));
                    copyResource("webtemplates/orange/listing.html", new File(path));
                    copyResource("webtemplates/orange/details.html", new File(path));

                    dz2 = new File(path + "/webtemplates/BlueSmoke");
                    if (!dz2.exists())
                        dz2.mkdirs();
                    copyResource("webtemplates/BlueSmoke/index.html", new File(path));
                    copyResource("webtemplates/BlueSmoke/listing.html", new File(path));
                    copyResource("webtemplates/BlueSmoke/details.html", new File(path));

                    dz2 = new File(path + "/webtemplates/grey");
                    if (!dz2.exists())
                        dz2.mkdirs();
                    copyResource("webtemplates/grey/index.html", new File(path));
                    copyResource("webtemplates/grey/listing.html", new File(path));
                    copyResource("webtemplates/grey/details.html", new File(path));

                    dz2 = new File(path + "/webtemplates/SimpleDynamic");
                    if (!dz2.exists())
                        dz2.mkdirs();
                    copyResource("webtemplates/SimpleDynamic/index.html", new File(path));
                    copyResource("webtemplates/SimpleDynamic/listing.html", new File(path));
                    copyResource("webtemplates/SimpleDynamic/details.html", new File(path));

                }
                catch (IOException e)
                {
                    log.error("Performing setup", e);
                    // The String array shows as one dialog line per element; returning false makes
                    // the caller exit.
                    JOptionPane.showMessageDialog(null, new String[]
                        { "Setup could not be completed.", "Please email the activity.log from your",
                            "TalroTix folder to", "support@vendor.example", }, "Setup Error",
                        JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
            return true;
        }
        catch (Exception e)
        {
            // Any other failure is printed to stderr and reported as false, which also makes the
            // caller exit.
            System.err.println("Installation error: " + e.toString());
            return false;
        }
    }

    /**
     * Mac and Windows get the Desktop folder under the home folder, joined with "/"; every other
     * system gets the home folder itself.
     */
    public static String getDesktopPath()
    {
        if (isMacOs || isWindows)
            return getUserHome() + "/Desktop";
        else
            return getUserHome();

    }

    /**
     * Copies through a 1 KB buffer until read returns -1, writing only the count bytes each read
     * returned, so a short last read of 300 bytes writes 300, not 1024. Neither stream is closed
     * here; the caller owns both.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException
    {
        byte[] b = new byte[1024];
        int count;

        while ((count = in.read(b)) != -1)
        {
            out.write(b, 0, count);
        }
    }

    /**
     * Matches the 10000 ms network timeouts that initialize sets.
     */
    public static int getTimeout()
    {
        return 10000;
    }

    private static String getUserHome()
    {
        return userHome;
    }

    /**
     * Builds one key=value line per entry and logs them all in a single info call under the
     * caption; keys and values are cast to String.
     */
    private static void logProperties(String cap, Properties prop)
    {
        Enumeration e = prop.keys();
        StringBuffer a = new StringBuffer();
        String key = null;
        String value = null;
        while (e.hasMoreElements())
        {
            key = (String) e.nextElement();
            value = (String) prop.get(key);
            a.append(key + "=" + value + "\n");
        }
        log.info(cap + ":\n" + a.toString());
    }

    /**
     * Points the logger at path/activity.log; if the file cannot be opened, that is only printed
     * and logging continues as before. The level is set to 0 either way, and console echo is
     * turned on only when DEBUG was set.
     */
    private static void initLog(String path)
    {
        try
        {
            Logger.setLogFile(path + "/activity.log");
        }
        catch (IOException e)
        {
            System.out.println("ERROR: TalroTix Cannot write to " + path + "/activity.log");
        }

        Logger.setLevel(0);

        if (!debugEnabled)
            return;
        Logger.setEchoToConsole(true);
    }

    /**
     * Private and empty, because every member is static.
     */
    private Setup()
    {
    }
}
