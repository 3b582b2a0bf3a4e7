/*
 * Keeps the program's settings in one shared Properties object that every static getter and setter
 * reads or writes under its own key, with booleans and numbers stored as strings. Setting the
 * config path through loadConfig or setConfigFile loads that file into the object, merging its
 * keys over any already held, and then applies the system look and feel. save writes the whole
 * object back to that same path. Getters return a fixed default when their key is absent, and
 * setters change memory only until save is called.
 */
package com.talrotix.helpers;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.swing.UIManager;

public final class AppSettings {
    /**
     * Shared by setNextShareDate and getNextShareDate; built with no pattern, so it uses the
     * default locale's short date-time pattern, and a stored date reads back only at that
     * pattern's precision.
     */
    private static SimpleDateFormat dateFormat;
    private static Properties       properties;
    /**
     * Empty until a path is set; it is public, so assigning it directly changes where save writes
     * without loading anything.
     */
    public static String            configFile;

    static {
	AppSettings.dateFormat = new SimpleDateFormat();
	AppSettings.properties = new Properties();
	AppSettings.configFile = "";
    }

    /**
     * Private, so the class is used only through its static members.
     */
    private AppSettings() {
	super();
    }

    public static void setSumOrDetailTab(int i) {
	AppSettings.properties.setProperty("SumOrDetailTab", Integer.toString(i));
    }

    public static int getSumOrDetailTab() {
	// Any parse failure, such as a hand-edited non-numeric value, falls back to 0 instead of
	// throwing.
	try {
	    return Integer.parseInt(AppSettings.properties.getProperty("SumOrDetailTab", "0"));
	} catch (Exception ex) {
	    return 0;
	}
    }

    public static void setDialup(boolean dialup) {
	AppSettings.properties.setProperty("dialup", Boolean.toString(dialup));
    }

    public static boolean isDialup() {
	String aname = AppSettings.properties.getProperty("dialup", "false");
	// Exact, case-sensitive match: "TRUE" reads as false here, unlike the getters built on new
	// Boolean(...), which ignore case.
	if (aname.equals("true")) {
	    return true;
	}
	return false;
    }

    public static void setDivider(String name, int div) {
	// Each named component gets its own key, e.g. name "main" stores under "main_div".
	AppSettings.properties.setProperty(name + "_div", Integer.toString(div));
    }

    public static int getDivider(String name) {
	// Returns -1 when the key is absent; unlike getSumOrDetailTab, a non-numeric stored value
	// throws NumberFormatException to the caller.
	return Integer.parseInt(AppSettings.properties.getProperty(name + "_div", "-1"));
    }

    public static void loadConfig(File file) {
	// Stores the absolute path, so save writes back to the same file that was read.
	AppSettings.setConfigFile(file.getAbsolutePath());
    }

    public static void setConfigFile(String configFile) {
	AppSettings.configFile = configFile;
	// Loading runs on every call, so pointing at a second file merges its keys into what is
	// already held.
	loadConfiguration();
    }

    public static Properties getProperties() {
	// Returns the shared field itself, so changes made through it are exactly what save writes.
	return AppSettings.properties;
    }

    private static void loadConfiguration() {
	FileInputStream ifs = null;
	try {
	    ifs = new FileInputStream(AppSettings.configFile);
	    // Properties.load adds or replaces keys but never removes any, so settings made before
	    // loading survive unless the file names them.
	    AppSettings.properties.load(ifs);
	    ifs.close();
	} catch (IOException ioex) {
	} catch (IllegalArgumentException iaex) {
	} finally {
	    if (ifs != null) {
		try {
		    ifs.close();
		} catch (IOException cex) {
		}
	    }
	}
	try {
	    // The look and feel is applied as a side effect of every load, and any failure to set it
	    // is ignored.
	    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	} catch (Exception ex) {
	}
    }

    public static void setDataDir(String aname) {
	AppSettings.properties.setProperty("dataDir", aname);
    }

    public static void setLastUpgrade(String aname) {
	AppSettings.properties.setProperty("lastUpgrade", aname);
    }

    public static String getLastUpgrade() {
	return AppSettings.properties.getProperty("lastUpgrade", "0.0.0");
    }

    public static void setUseProxy(boolean proxy) {
	AppSettings.properties.setProperty("useProxy", Boolean.toString(proxy));
    }

    public static boolean isUseProxy() {
	String aname = AppSettings.properties.getProperty("useProxy", "false");
	if (aname.equals("true")) {
	    return true;
	}
	return false;
    }

    public static String getDataDir() {
	// No default: returns null until a data directory has been set or loaded.
	return AppSettings.properties.getProperty("dataDir");
    }

    public static void setNextShareDate(Date d) {
	AppSettings.properties.setProperty("nextShareDate", AppSettings.dateFormat.format(d));
    }

    public static Date getNextShareDate() {
	String aname;
	Date d;
	// An absent or unparsable date is replaced by the current time, which is also stored, so later
	// calls return that same moment.
	if ((aname = AppSettings.properties.getProperty("nextShareDate")) != null) {
	    try {
		return AppSettings.dateFormat.parse(aname);
	    } catch (Exception ex) {
		d = new Date();
		AppSettings.properties.setProperty("nextShareDate", AppSettings.dateFormat.format(d));
		return d;
	    }
	}
	d = new Date();
	AppSettings.properties.setProperty("nextShareDate", AppSettings.dateFormat.format(d));
	return d;
    }

    public static boolean isFetchImdbAwards() {
	// Any value other than "true", in any case, reads as false; only an absent key gives the
	// default.
	return new Boolean(AppSettings.properties.getProperty("fetchImdbAwards", "false")).booleanValue();
    }

    public static void setFetchImdbAwards(boolean newState) {
	AppSettings.properties.setProperty("fetchImdbAwards", Boolean.toString(newState));
    }

    public static boolean isFetchImdbPlot() {
	return new Boolean(AppSettings.properties.getProperty("fetchImdbPlot", "true")).booleanValue();
    }

    public static void setFetchImdbPlot(boolean newState) {
	AppSettings.properties.setProperty("fetchImdbPlot", Boolean.toString(newState));
    }

    public static void setShareId(String shareId) {
	AppSettings.properties.setProperty("shareId", shareId);
    }

    public static String getShareId() {
	return AppSettings.properties.getProperty("shareId", "");
    }

    public static void setEnableBugBuster(boolean enableBugBuster) {
	AppSettings.properties.setProperty("enableBugBuster", Boolean.toString(enableBugBuster));
    }

    public static boolean isEnableMissingPopup() {
	return new Boolean(AppSettings.properties.getProperty("enableMissingPopup", "true")).booleanValue();
    }

    public static void setEnableMissingPopup(boolean enableMissingPopup) {
	AppSettings.properties.setProperty("enableMissingPopup", Boolean.toString(enableMissingPopup));
    }

    public static void setAmazonLocale(int locale) {
	// The number is stored as given and also picks the region code: 0 and 3 give "1", 1, 2 and 4
	// give "2", and any other number gives "1".
	AppSettings.properties.setProperty("amazon.locale", Integer.toString(locale));
	String rc = "1";
	switch (locale) {
	    case 0:
		rc = "1";
		break;
	    case 1:
		rc = "2";
		break;
	    case 2:
		rc = "2";
		break;
	    case 3:
		rc = "1";
		break;
	    case 4:
		rc = "2";
	    default:
		break;
	}
	// setRegionCode is private and called only from here, so within this class regionCode changes
	// only with the locale, by loading a file, or through getProperties.
	AppSettings.setRegionCode(rc);
    }

    public static int getAmazonLocale() {
	// A non-numeric stored locale throws NumberFormatException to the caller.
	return Integer.parseInt(AppSettings.properties.getProperty("amazon.locale", "0"));
    }

    public static void setHomeRegionCode(String code) {
	AppSettings.properties.setProperty("homeRegionCode", code);
    }

    public static String getHomeRegionCode() {
	return AppSettings.properties.getProperty("homeRegionCode", "");
    }

    private static void setRegionCode(String code) {
	AppSettings.properties.setProperty("regionCode", code);
    }

    public static String getRegionCode() {
	// Defaults to "1", the same code that locale 0 maps to.
	return AppSettings.properties.getProperty("regionCode", "1");
    }

    public static void setUpdateCheck(boolean newState) {
	AppSettings.properties.setProperty("updateCheck", Boolean.toString(newState));
    }

    public static boolean isUpdateCheck() {
	return new Boolean(AppSettings.properties.getProperty("updateCheck", "true")).booleanValue();
    }

    public static void setUseBrowser(boolean newState) {
	AppSettings.properties.setProperty("useBrowser", Boolean.toString(newState));
    }

    public static boolean isUseBrowser() {
	return new Boolean(AppSettings.properties.getProperty("useBrowser", "false")).booleanValue();
    }

    public static void setBrowser(String newState) {
	AppSettings.properties.setProperty("browser", newState);
    }

    public static String getBrowser() {
	return AppSettings.properties.getProperty("browser", "");
    }

    public static void setCanShare(boolean newState) {
	AppSettings.properties.setProperty("canShare", Boolean.toString(newState));
    }

    public static boolean isCanShare() {
	return new Boolean(AppSettings.properties.getProperty("canShare", "true")).booleanValue();
    }

    public static void setProxyIp(String newState) {
	AppSettings.properties.setProperty("proxyIP", newState);
    }

    public static String getProxyIp() {
	return AppSettings.properties.getProperty("proxyIP", "");
    }

    public static void setProxyPort(String newState) {
	AppSettings.properties.setProperty("proxyPort", newState);
    }

    public static String getProxyPort() {
	return AppSettings.properties.getProperty("proxyPort", "");
    }

    public static void setWindowPosition(Point p) {
	// Stored as two separate keys, read back one by one in getWindowPosition.
	AppSettings.properties.setProperty("winX", Integer.toString(p.x));
	AppSettings.properties.setProperty("winY", Integer.toString(p.y));
    }

    public static Point getWindowPosition() {
	// With no stored values the window sits at 20,20; stored values must be plain integers or
	// parsing throws.
	int x = Integer.parseInt(AppSettings.properties.getProperty("winX", "20"));
	int y = Integer.parseInt(AppSettings.properties.getProperty("winY", "20"));
	return new Point(x, y);
    }

    public static void setWindowSize(Dimension d) {
	AppSettings.properties.setProperty("winWidth", Integer.toString(d.width));
	AppSettings.properties.setProperty("winHeight", Integer.toString(d.height));
    }

    public static Dimension getWindowSize() {
	// Defaults to 1024 by 768 when nothing is stored.
	int width = Integer.parseInt(AppSettings.properties.getProperty("winWidth", "1024"));
	int height = Integer.parseInt(AppSettings.properties.getProperty("winHeight", "768"));
	return new Dimension(width, height);
    }

    public static void setLastExportDir(String lastExportDir) {
	AppSettings.properties.setProperty("lastExportDir", lastExportDir);
    }

    public static void setLastExportFilename(String lastExportFilename) {
	AppSettings.properties.setProperty("lastExportFilename", lastExportFilename);
    }

    public static String getLastExportDir() {
	return AppSettings.properties.getProperty("lastExportDir", "");
    }

    public static String getLastExportFilename() {
	return AppSettings.properties.getProperty("lastExportFilename", "");
    }

    public static void save() {
	FileOutputStream ofs = null;
	try {
	    // Overwrites the config file with every key currently held, including ones only read from
	    // the file or added through getProperties.
	    ofs = new FileOutputStream(AppSettings.configFile);
	    // The comment string becomes the file's header line, followed by a timestamp line.
	    AppSettings.properties.store(ofs, "TalroTix properties");
	    ofs.close();
	} catch (IOException ioex) {
	    // A write failure is printed on standard error and not thrown, so callers cannot tell the
	    // save failed.
	    System.err.println("Error saving configuration file " + AppSettings.configFile + " : " + ioex.toString());
	} finally {
	    if (ofs != null) {
		try {
		    ofs.close();
		} catch (IOException cex) {
		}
	    }
	}
    }
}
