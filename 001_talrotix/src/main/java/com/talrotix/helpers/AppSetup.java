package com.talrotix.helpers;

import com.talrotix.amazon.AmazonCaSource;
import com.talrotix.amazon.AmazonDeStore;
import com.talrotix.amazon.AmazonFetcher;
import com.talrotix.amazon.AmazonXmlSource;
import com.talrotix.amazon.ProductListener;
import com.talrotix.amazon.UkAmazonSource;
import com.talrotix.amazon.UsAmazonSource;
import com.talrotix.dialogs.InstallDialog;
import com.talrotix.util.AppLogger;
import com.talrotix.util.Refreshable;

import java.awt.Font;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 *  Provides platform, locale and installation settings.
 *
 */
public class AppSetup {

    private final static AppLogger log = AppLogger.forClass(AppSetup.class);

    public static ProductListener amazonClient;
    public static AmazonFetcher amazonService;
    public static JFrame mainFrame;

    // general
    private static Properties systemProps;
    private static Properties extraProps = new Properties();

    // Platform specific stuff
    public static boolean isMac = false;
    public static boolean isWindows = false;
    private static boolean isLegacyWindows = false;
    private static boolean isUnix = false;
    private static Font defaultFont;
    private static String fileSeparator;
    private static String userHome = "/";
    private static String prefsDir = ".";

    // Locale stuff
    public static String amazonHost = "amazon.com";
    public static String xmlHost = "xml.amazon.com";
    public static String localeParam = "";
    public static String productLine = "dvd";

    private static boolean debugMode = false;        // turn on with -DDEBUG=true
    public static boolean isJava13 = false;          // is Java version 1.3?
    public static String emptyString = "";
    public static boolean featureEnabled;
    public static boolean optionEnabled;

    /**
     * Not instantiable.
     */
    private AppSetup() {
    }

    /**
     * Static initializer for our class.
     */
    static {
        systemProps = System.getProperties();
        userHome = (String) systemProps.get("user.home");

        String os = (String) systemProps.get("os.name");
        if (os == null) {
            System.err.println("No os.name provided.");
        }

        if ("Mac OS X".equals(os)) {
            isMac = true;
        } else if (os.startsWith("Windows")) {
            isWindows = true;

            // set a flag if it's 95, 98, NT, or ME.
            if (os.indexOf("95") > 0 ||
                os.indexOf("98") > 0 ||
                os.indexOf("ME") > 0 ||
                os.indexOf("Me") > 0 ||
                os.indexOf("NT") > 0) {
                isLegacyWindows = true;
            }
        } else {
            isUnix = true;
        }

        // Set global variables from system properties
        fileSeparator = systemProps.getProperty("file.separator", "/");

        // turn debugMode on if DEBUG is present in system properties
        if (systemProps.get("DEBUG") != null) {
            debugMode = true;
        }

        if (systemProps.get("java.vm.version") != null) {
            String v = (String) systemProps.get("java.vm.version");
            // 1.3.1_02-b02
            isJava13 = v.startsWith("1.3");
        }
    }

    /**
     * Saves the configuration and reapplies the proxy settings.
     */
    public static void reloadConfig() {
        AppConfig.save();    // rewrite the config file.
        applyProxySettings();
    }

    /**
     * Returns an appropriate font according to the running platform.
     */
    public static Font getDefaultFont() {
        if (defaultFont != null) return defaultFont;

        if (isWindows) {
            defaultFont = new Font("MS Sans Serif", Font.PLAIN, 11);
        } else {
            defaultFont = new Font("Lucida Grande", Font.PLAIN, 10);
        }
        return defaultFont;
    }

    /**
     * The platform-specific classes have a .refresh() method that gets called
     * once (here).
     */
    public static void initPlatform() {
        try {
            String className = "";
            if (isMac) className = "PlatformSpecificOSX";

            if (className.length() == 0) return; // not needed.

            Class c = Class.forName("com.talrotix.util." + className);
            if (c == null) {
                log.error("platform-specific class " + className + " is missing");
                return;
            }
            Refreshable r = (Refreshable) c.newInstance();
            r.refresh();
        }
        catch (Exception e) {
            log.errorWithThrowable("performing custom init", e);
        }
    }

    /**
     * Returns true if initialization finished correctly.
     * Returns false if the installation could not be checked.
     */
    public static boolean initialize() {
        if (!ensureInstalled()) {
            return false;
        }

        // set proxy before creating any HTTP connections
        applyProxySettings();

        // set some system configs (so that we don't hang on a url)
        Properties p = System.getProperties();
        p.put("sun.net.client.defaultReadTimeout", "10000");
        p.put("sun.net.client.defaultConnectTimeout", "10000");
        System.setProperties(p);

        // debugging version
        log.info("TalroTix version=2.3.5");
        logProperties("System Properties", p);

        logProperties("Config Properties", AppConfig.getProperties());

        migrateLegacyFiles();

        return true;
    }

    /**
     * Old files (reports.xml was one) may need to be migrated
     * if no file exists, copy it from the package.
     */
    private static void migrateLegacyFiles() {
        String current = "2.3.5";
        String lastVersion = AppConfig.getLastUpgrade();
        char lastMajor = lastVersion.charAt(0);
        char lastMinor = lastVersion.charAt(2);
        int  lastPatch = Integer.parseInt(lastVersion.substring(4));
        char currentMajor = current.charAt(0);
        char currentMinor = current.charAt(2);
        int  currentPatch = Integer.parseInt(current.substring(4));
        boolean upgradeNeeded = lastMajor < currentMajor
                || (lastMajor == currentMajor && (lastMinor < currentMinor
                || (lastMinor == currentMinor && lastPatch < currentPatch)));

        if (!upgradeNeeded) return;    // nothing to upgrade
        try {
            File dataDir = new File(AppConfig.getDataDir());
            copyResource("reports.xml", dataDir);
            copyResource("egginfo.xml", dataDir);
            copyResource("wishlist.xsl", dataDir);
            copyResource("dvd.xsl", dataDir);
            // remove the quickadd_r1 file
            new File(AppConfig.getDataDir() + "/quickadd_r1.xml").delete();
        }
        catch (Exception e) {
            log.errorWithThrowable("Error updating reports.xml", e);
        }

        try {
            // Colorful
            File colorful = new File(AppConfig.getDataDir() + "/webtemplates/colorful");
            if (!colorful.exists()) colorful.mkdirs();
            File dataDir = new File(AppConfig.getDataDir());
            copyResource("webtemplates/colorful/index.html", dataDir);
            copyResource("webtemplates/colorful/listing.html", dataDir);
            copyResource("webtemplates/colorful/details.html", dataDir);

            // BlueSmoke
            File bluesmoke = new File(AppConfig.getDataDir() + "/webtemplates/BlueSmoke");
            if (!bluesmoke.exists()) bluesmoke.mkdirs();
            dataDir = new File(AppConfig.getDataDir());
            copyResource("webtemplates/BlueSmoke/index.html", dataDir);
            copyResource("webtemplates/BlueSmoke/listing.html", dataDir);
            copyResource("webtemplates/BlueSmoke/details.html", dataDir);
            // orange
            bluesmoke = new File(AppConfig.getDataDir() + "/webtemplates/BlueSmoke");
            if (!bluesmoke.exists()) bluesmoke.mkdirs();
            File orange = new File(AppConfig.getDataDir() + "/webtemplates/orange");
            if (!orange.exists()) orange.mkdirs();
            dataDir = new File(AppConfig.getDataDir());
            copyResource("webtemplates/orange/index.html", dataDir);
            copyResource("webtemplates/orange/listing.html", dataDir);
            copyResource("webtemplates/orange/details.html", dataDir);
            // grey
            File grey = new File(AppConfig.getDataDir() + "/webtemplates/grey");
            if (!grey.exists()) grey.mkdirs();
            dataDir = new File(AppConfig.getDataDir());
            copyResource("webtemplates/grey/index.html", dataDir);
            copyResource("webtemplates/grey/listing.html", dataDir);
            copyResource("webtemplates/grey/details.html", dataDir);
        }
        catch (Exception e) {
            log.errorWithThrowable("Error installing webtemplates", e);
        }

        // Set the 'LastUpgrade' value so as to never repeat this task.
        AppConfig.setLastUpgrade("2.3.5");
        AppConfig.save();

        return;
    }

    /**
     * copy a file inside the jar file package to the data folder
     */
    private static void copyResource(String resource, File dir) throws IOException {
        // reading from classpath
        InputStream in = AppSetup.class.getResourceAsStream("/" + resource);
        if (in != null) {
            File file = new File(dir.getAbsoluteFile() + "/" + resource);
            OutputStream out = new FileOutputStream(file);
            if (out == null) {
                JOptionPane.showMessageDialog(null,
                    dir.getAbsoluteFile() + "/" + resource + " cannot be created",
                    "Setup Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            try {
                copyStream(in, out);
            } finally {
                try {
                    in.close();
                } finally {
                    out.close();
                }
            }
        }
    }

    /**
     * Sets base urls for various parts of the application based on the
     * locale.
     */
    public static void selectLocale(String host) {
        if (host.endsWith(".com")) {
            applyLocale(0);
        } else if (host.endsWith(".uk")) {
            applyLocale(1);
        } else if (host.endsWith(".de")) {
            applyLocale(2);
        } else if (host.endsWith(".ca")) {
            applyLocale(3);
        } else if (host.endsWith(".jp")) {
            applyLocale(4);
        }
    }

    public static AmazonXmlSource createProvider() {
        applyLocale(AppConfig.getAmazonLocale());
        // 1 = UK, 2 = DE, 3 = CA, 4 = JP, anything else = US
        switch (AppConfig.getAmazonLocale()) {
            case 1:
                AppConfig.setRegionCode("2");
                return new UkAmazonSource();
            case 3:
                AppConfig.setRegionCode("1");
                return new AmazonCaSource();
            case 2:
                AppConfig.setRegionCode("2");
                return new AmazonDeStore();
            case 4:
                return null;
            default:
                AppConfig.setRegionCode("1");
                return new UsAmazonSource();
        }
    }

    private static void applyLocale(int index) {
        AppConfig.setAmazonLocale(index);
        switch (index) {
            case 2:
                amazonHost = "amazon.de";
                xmlHost = "xml-eu.amazon.com";
                localeParam = "&locale=de&";
                productLine = "dvd-de";
                break;
            case 1:
                amazonHost = "amazon.co.uk";
                xmlHost = "xml-eu.amazon.com";
                localeParam = "&locale=uk&";
                productLine = "dvd-uk";
                break;
            case 3:
                amazonHost = "amazon.co.ca";
                xmlHost = "";
                localeParam = "";
                productLine = "";
                break;
            case 4:
                amazonHost = "amazon.co.jp";
                xmlHost = "xml-jp.amazon.com";
                localeParam = "&locale=jp&";
                productLine = "dvd-jp";
                break;
            default:
                amazonHost = "amazon.com";
                xmlHost = "xml.amazon.com";
                localeParam = "";
                productLine = "dvd";
                break;
        }
    }

    /**
     * Static method to set the java properties for proxy servers based on
     * the proxy configs.
     */
    public static void applyProxySettings() {
        Properties p = System.getProperties();
        if (AppConfig.isUseProxy()) {
            p.put("proxySet", "true");
            p.put("proxyHost", AppConfig.getProxyIp());
            p.put("proxyPort", AppConfig.getProxyPort());
            System.setProperties(p);
        } else {
            p.put("proxySet", "false");
            System.setProperties(p);
        }
    }

    /**
     * Called when the system is first started, to ensure the config file is present.
     * Returns false if user.home is missing or the preferences folder cannot be created.
     *
     * An older config found in the data folder is moved to the preferences folder.
     * If the installation is incomplete, displays the install dialog.
     */
    private static boolean ensureInstalled() {
        String userHome = (String) systemProps.get("user.home");
        if (userHome == null) {
            JOptionPane.showMessageDialog(null, "The user.home environment variable is missing");
            return false;
        }

        String prefsPath = null;

        // dataPath;  == The path to the application data folder (.xml files)
        String dataPath;
        if (isMac) {
            prefsDir = userHome + "/Library/Preferences";
            dataPath = userHome + "/Documents/TalroTix";
        } else if (isWindows) {
            prefsDir = userHome + fileSeparator + ".talrotix";
            if (isLegacyWindows) {
                dataPath = userHome + fileSeparator + "TalroTix";
            } else {
                dataPath = userHome + fileSeparator + "My Documents" + fileSeparator + "TalroTix";
            }
        } else {
            prefsDir = userHome + "/.talrotix";
            dataPath = userHome + fileSeparator + "TalroTix";
        }

        // Checks the new config location first
        File config = new File(prefsDir + "/talrotix.properties");
        // if the config is not in the user's folder check the Documents folder
        File defaultConfig = new File(dataPath + "/talrotix.properties");
        if (defaultConfig.exists() && !config.exists()) {
            // need to copy the default config to the system config and re-load
            File dir = new File(prefsDir);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    JOptionPane.showMessageDialog(null, "Unable to create folder " + prefsDir);
                    return false;
                }
            }
            AppConfig.loadFrom(dataPath + "/talrotix.properties");
            AppConfig.setDataDir(dataPath);
            defaultConfig.delete();
            AppConfig.load(config);
            AppConfig.save();
        } else {
            // ok to load the config file missing or not
            AppConfig.load(config);
        }

        if (!config.exists()) {
            InstallDialog diag = new InstallDialog(null, true, dataPath);
            diag.show();
            if (diag.selectedFolder == null) {
                System.err.println("InstallDialog returned a null path");
                System.exit(0);
            }
            
            // create the config file now.
            AppConfig.setDataDir(diag.selectedFolder);
            if (!initPreferences()) {
                System.exit(0);
            }
            if (!installDataFolders()) {
                System.exit(0);
            }
        }
        else {
            // config file exists, but the data file doesn't...
            File f = new File(AppConfig.getDataDir() + "/talrotix.data");
            if (!f.exists()) {
                InstallDialog diag = new InstallDialog(null, true, dataPath);
                diag.show();
                if (diag.selectedFolder == null) {
                    System.err.println("InstallDialog returned a null path");
                    System.exit(0);
                }
                
                // create the config file now.
                AppConfig.setDataDir(diag.selectedFolder);
                
                if (!installDataFolders()) {
                    System.exit(0);
                }
                
                // All data folders ok, save config!
                AppConfig.save();
                initLog(AppConfig.getDataDir());
            } else {
                // reload the config and start the log.
                AppConfig.load (config);
                initLog(AppConfig.getDataDir());
            }
        }
        return true;
    }

    /**
     * Called from ensureInstalled when the application is first
     * executed on this machine.
     * Attempts to create the base config directory (where the properties file
     * gets written).
     */
    private static boolean initPreferences() {
        try {
            // on other platforms, use mozilla as the browser
            if (!isMac && !isWindows) {
                AppConfig.setUseBrowser(true);
                AppConfig.setBrowser("mozilla");
            }

            File baseDir = new File(prefsDir);
            if (!baseDir.exists()) {
                if (!baseDir.mkdirs()) {
                    JOptionPane.showMessageDialog(null, "Cannot create preferences folder " + prefsDir);
                    return false;
                }
            }
            
            Calendar gc = Calendar.getInstance();
            gc.add(Calendar.DAY_OF_YEAR, 2); // two days from now
            AppConfig.setNextShareDate(gc.getTime());
            AppConfig.save();    // write it out.
        }
        catch (Exception e) {
            System.err.println("Installation error: " + e.toString());
            return false;
        }
        return true;
    }

    /**
     * Creates the base application data folder (where .xml files get saved).
     * Returns false if this task failed and true if it succeeded.
     */
    private static boolean installDataFolders() {
        try {
            String dataDir = AppConfig.getDataDir();
            File dir = new File(dataDir);
            if (dir.exists()) {
                // quick test to see if setup already ran for this user.
                File test = new File(dataDir + "/images/small");
                if (test.exists()) {
                    return true;
                }
            } else {
                if (!dir.mkdir()) {
                    JOptionPane.showMessageDialog(null, "Folder " + dataDir + " cannot be created", "Permission Error", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
            // Next initialize the activity.log and continue installing
            initLog(dataDir);

            File images = new File(dataDir + "/images/small");
            if (!images.exists()) {
                if (!images.mkdirs()) {
                    JOptionPane.showMessageDialog(null, "Folder " + images.getAbsolutePath() + " cannot be created", "Permission Error", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
            images = new File(dataDir + "/images/large");
            if (!images.exists()) {
                if (!images.mkdirs()) {
                    JOptionPane.showMessageDialog(null, "Folder " + images.getAbsolutePath() + " cannot be created", "Permission Error", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }

            // then copy all files from .jar to this directory
            // Note: throws IOException
            try {
                // no need to check for folder... should exist
                copyResource("reports.xml", dir);
                copyResource("egginfo.xml", dir);
                copyResource("wishlist.xsl", dir);
                copyResource("dvd.xsl", dir);

                // colorful
                File colorful = new File(dataDir + "/webtemplates/colorful");
                if (!colorful.exists()) colorful.mkdirs();
                File baseDir = new File(dataDir);
                copyResource("webtemplates/colorful/index.html", baseDir);
                copyResource("webtemplates/colorful/listing.html", baseDir);
                copyResource("webtemplates/colorful/details.html", baseDir);
                // orange
                File orange = new File(dataDir + "/webtemplates/orange");
                if (!orange.exists()) orange.mkdirs();
                baseDir = new File(dataDir);
                copyResource("webtemplates/orange/index.html", baseDir);
                copyResource("webtemplates/orange/listing.html", baseDir);
                copyResource("webtemplates/orange/details.html", baseDir);
                // BlueSmoke
                File bluesmoke = new File(dataDir + "/webtemplates/BlueSmoke");
                if (!bluesmoke.exists()) bluesmoke.mkdirs();
                baseDir = new File(dataDir);
                copyResource("webtemplates/BlueSmoke/index.html", baseDir);
                copyResource("webtemplates/BlueSmoke/listing.html", baseDir);
                copyResource("webtemplates/BlueSmoke/details.html", baseDir);
                // grey
                File grey = new File(dataDir + "/webtemplates/grey");
                if (!grey.exists()) grey.mkdirs();
                baseDir = new File(dataDir);
                copyResource("webtemplates/grey/index.html", baseDir);
                copyResource("webtemplates/grey/listing.html", baseDir);
                copyResource("webtemplates/grey/details.html", baseDir);
            }
            catch (IOException e) {
                log.errorWithThrowable("Performing setup", e);
                JOptionPane.showMessageDialog(null,
                        new String[] {"Setup could not be completed.",
                                      "Please email the activity.log from your",
                                      "TalroTix folder to",
                                      "support@vendor.example"},
                        "Setup Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        catch (Exception e) {
            System.err.println("Installation error: " + e.toString());
            return false;
        }
        return true;
    }

    /**
     * @return the user's Desktop folder on Mac and Windows,
     * the user's home folder elsewhere.
     */
    public static String getDesktopPath() {
        if (isMac || isWindows) {
            return getUserHome() + "/Desktop";
        } else {
            return getUserHome();
        }
    }

    /**
     * Utility method to read an InputStream, write to OutputStream.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buf = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buf)) != -1) {
            outputStream.write(buf, 0, len);
        }
    }

    /**
     * @return the Amazon host name of the current locale.
     */
    public static String getAmazonHost() {
        return amazonHost;
    }

    public static int getDefaultTimeout() {
        return 10 * 1000;
    }

    /**
     * Gets the home directory of this user.
     */
    public static String getUserHome() {
        return userHome;
    }

    /**
     * Currently does nothing.
     */
    public static void attachFrame(JFrame frame) {
    }

    /**
     * converts the properties object to a nice multiline string and then writes
     * the result out.
     */
    private static void logProperties(String title, Properties p) {
        Enumeration e = p.keys();
        StringBuffer sb = new StringBuffer();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            String val = (String) p.get(key);
            sb.append(key + "=" + val + "\n");
        }
        log.info(title + ":\n" + sb.toString());
    }

    /**
     * Creates an activity.log logfile in the same dataDir
     */
    private static void initLog(String dataDir) {
        try {
            AppLogger.setLogFile(dataDir + "/activity.log");
        } catch (IOException ioex) {
            // The log file could not be created.
            System.out.println("ERROR: TalroTix Cannot write to " + dataDir + "/activity.log");
        }
        AppLogger.setLevel(0);
        if (debugMode) {
            AppLogger.setConsoleEnabled(true);
        }
    }
}
