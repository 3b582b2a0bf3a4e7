/*
 * Keeps the application's user settings in one static Properties table that every getter and
 * setter reads or writes. Each value is stored as text under a fixed key, and typed getters parse
 * it back, using a default when the key is absent. loadFrom (or load) records the file path and
 * reads that file into the table, and save writes the whole table back to the same path, so a load
 * must come before save. Setters only change memory; nothing reaches disk until save runs. Loading
 * also switches Swing to the system look and feel.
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

public class AppConfig {
    /**
     * Built with the default constructor, so dates are written and parsed in the default locale's
     * pattern; the same instance formats on write and parses on read.
     */
    private static SimpleDateFormat dateFormat=new SimpleDateFormat();
    
    /**
     * Shared by every accessor and by getProperties, which hands out this same object, so changes
     * made through it are saved as well.
     */
    private static Properties settings=new Properties();

    /**
     * Empty until loadFrom sets it; save opens this path, so with the empty default the output
     * stream cannot be created and save only prints an error.
     */
    public static String configPath = "";
    /** This is the default constructor. */
    private AppConfig() {
    }
    
    public static void setSumOrDetailTab(int tab)
    {
    	settings.setProperty("SumOrDetailTab",Integer.toString(tab));
    }
    
    public static int getSumOrDetailTab()
    {
    	try {
    		// Any parse failure, such as non-numeric stored text, falls back to tab 0 instead of
    		// propagating.
    		return Integer.parseInt(settings.getProperty("SumOrDetailTab","0"));
    	} catch (Exception e) {
    		return 0;
    	}
    }
    
    public static void setTabUi(boolean yes)
    {
    	settings.setProperty("tabui",Boolean.toString(yes));
    }
    
    public static boolean isTabUi()
    {
    	// Only the exact lowercase text "true" counts here, so a stored "TRUE" reads as false,
    	// unlike the Boolean.valueOf getters further down, which ignore case.
    	return settings.getProperty("tabui","false").equals("true");
    }
    
    public static void setDialup(boolean yes)
    {
    	settings.setProperty("dialup",Boolean.toString(yes));
    }
    
    public static boolean isDialup()
    {
    	return settings.getProperty("dialup","false").equals("true");
    }

    public static void setDivider(String name, int position)
    {
    	// The key is the caller's name plus "_div", e.g. "main" is stored under "main_div", so
    	// each named pane keeps its own position.
    	settings.setProperty(name+"_div",Integer.toString(position));
    }
    
    public static int getDivider(String name)
    {
    	// -1 is returned when no position was ever saved under this name.
    	return Integer.parseInt(settings.getProperty(name+"_div","-1"));
    }
    
    public static void setUserDefAlphaColumn(String colname)
    {
    	settings.setProperty("UserDefAlphaColumn",colname);
    }
    
    public static String getUserDefAlphaColumn()
    {
    	return settings.getProperty("UserDefAlphaColumn","User Rating");
    }
    
    public static void load(File path)
    {
        loadFrom(path.getAbsolutePath());
    }

    public static void loadFrom(String path)
    {
        // Set before reading so that a later save writes to the same file, even if the read below
        // fails.
        configPath = path;
        loadConfig();
    }

    public static Properties getProperties()
    {
    	return settings;
    }
    
    /**
     * A missing or unreadable file, or malformed escapes that make Properties.load throw
     * IllegalArgumentException, are ignored; the table keeps what it held, and loaded keys are
     * added over existing ones rather than replacing the table.
     */
    private static void loadConfig() {
        // Load user's settings
        FileInputStream fis=null;
        try {
            fis = new FileInputStream(configPath);
            if (fis!=null) settings.load(fis);
        }catch (java.io.IOException ioe) {
        }catch (IllegalArgumentException iae) {
        } finally {
            if (fis!=null) try { fis.close(); } catch (java.io.IOException e) { }
        }
        
        try {
            // Runs on every load whether or not the file was read; a failure to set the look and
            // feel is ignored.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception exc){}
    }

    public static void setDataDir(String path)
    {
        settings.setProperty("dataDir",path);
    }

    public static void setLastUpgrade(String s) {
    	settings.setProperty("lastUpgrade",s);
	}
    public static String getLastUpgrade() {
    	return settings.getProperty("lastUpgrade","0.0.0");
	}
    
	public static void setUseProxy(boolean b) {
		settings.setProperty("useProxy",Boolean.toString(b));
	}

	public static boolean isUseProxy() {
		return settings.getProperty("useProxy","false").equals("true");
	}
	
    
    public static String getDataDir()
    {
        // Has no default: returns null until a data directory has been set or loaded.
        return settings.getProperty("dataDir");
    }

    public static void setLastHomeUpdate(Date d)
    {
        settings.setProperty("lastHomeUpdate", dateFormat.format(d));
    }

    public static Date getLastHomeUpdate()
    {
        String d = settings.getProperty("lastHomeUpdate");
        if (d != null) {
            try {
                return dateFormat.parse(d);
            } catch (Exception exc) { }
        }
        // Reached when nothing is stored or the stored text cannot be parsed: the current time is
        // written back and returned, so the first call fixes the value that later calls return.
        Date today = new Date();
        settings.setProperty("lastHomeUpdate", dateFormat.format(today));
        return today;
    }

    public static void setNextShareDate(Date d)
    {
        settings.setProperty("nextShareDate", dateFormat.format(d));
    }

    /**
     * Same fallback as getLastHomeUpdate: a missing or unparsable value is replaced by the current
     * time, which is stored and returned.
     */
    public static Date getNextShareDate()
    {
        String d = settings.getProperty("nextShareDate");
        if (d != null) {
            try {
                return dateFormat.parse(d);
            } catch (Exception exc) {
                Date today = new Date();
                settings.setProperty("nextShareDate", dateFormat.format(today));
                return today;
            }
        }
        Date today = new Date();
        settings.setProperty("nextShareDate", dateFormat.format(today));
        return today;
    }

    public static boolean isFetchImdbAwards() {
        // Boolean.valueOf treats "true" in any letter case as true and every other text as false.
        return Boolean.valueOf(settings.getProperty("fetchImdbAwards", "false")).booleanValue();
    }

    public static void setFetchImdbAwards(boolean fetch) {
        settings.setProperty("fetchImdbAwards", Boolean.toString(fetch));
    }

    public static boolean isFetchImdbPlot() {
        return Boolean.valueOf(settings.getProperty("fetchImdbPlot", "true")).booleanValue();
    }

    public static void setFetchImdbPlot(boolean fetch) {
        settings.setProperty("fetchImdbPlot", Boolean.toString(fetch));
    }

    public static void setShareId(String s)
    {
        settings.setProperty("shareId", s);
    }
    public static String getShareId() {
        return settings.getProperty("shareId","");
    }

    public static void setAmazonShowThumbs(boolean b)
    {
        settings.setProperty("amazon.search.showthumbs", Boolean.toString(b));
    }

    public static boolean isAmazonShowThumbs()
    {
        return Boolean.valueOf(settings.getProperty("amazon.search.showthumbs","true")).booleanValue();
    }

    public static void setEnableBugBuster(boolean b)
    {
        settings.setProperty("enableBugBuster", Boolean.toString(b));
    }

    public static boolean isEnableBugBuster()
    {
        return Boolean.valueOf(settings.getProperty("enableBugBuster","true")).booleanValue();
    }

    public static void setAmazonLocale(int l)
    {
        settings.setProperty("amazon.locale", Integer.toString(l));
    }
    public static int getAmazonLocale()
    {
        // Stored as a decimal string; 0 when unset.
        return Integer.parseInt(settings.getProperty("amazon.locale", "0"));
    }

    public static void setHomeRegionCode(String code)
    {
        settings.setProperty("homeRegionCode", code);
    }

    public static String getHomeRegionCode()
    {
        return settings.getProperty("homeRegionCode","");
    }

    public static void setRegionCode(String code)
    {
        settings.setProperty("regionCode", code);
    }

    public static String getRegionCode()
    {
        // Defaults to "1", while the home region code defaults to empty.
        return settings.getProperty("regionCode", "1");
    }

    public static void setUpdateCheck(boolean b)
    {
        settings.setProperty("updateCheck", Boolean.toString(b));    
    }

    public static boolean isUpdateCheck()
    {
        return Boolean.valueOf(settings.getProperty("updateCheck", "true")).booleanValue();
    }

    public static void setUseBrowser(boolean ub)
    {
        settings.setProperty("useBrowser",Boolean.toString(ub));
    }
    
    public static boolean isUseBrowser()
    {
        return Boolean.valueOf(settings.getProperty("useBrowser", "false")).booleanValue();
    }

    public static void setBrowser(String browserPath)
    {
        settings.setProperty("browser",browserPath);
    }

    public static String getBrowser()
    {
        return settings.getProperty("browser","");
    }

    public static void setCanShare(boolean ucan)
    {
        settings.setProperty("canShare",Boolean.toString(ucan));
    }
    
    public static boolean isCanShare()
    {
        return Boolean.valueOf(settings.getProperty("canShare", "true")).booleanValue();
    }

    public static void setProxyIp(String proxyIp)
    {
        settings.setProperty("proxyIP", proxyIp);
    }

    public static String getProxyIp()
    {
        return settings.getProperty("proxyIP","");
    }

    public static void setProxyPort(String proxyPort)
    {
        settings.setProperty("proxyPort", proxyPort);
    }

    public static String getProxyPort()
    {
        return settings.getProperty("proxyPort","");
    }

    public static void setWindowPosition(Point pos)
    {
        settings.setProperty("winX",Integer.toString(pos.x));
        settings.setProperty("winY",Integer.toString(pos.y));
    }

    public static Point getWindowPosition()
    {
        // Without saved values the window is placed at (20, 20).
        int x = Integer.parseInt(settings.getProperty("winX", "20"));
        int y = Integer.parseInt(settings.getProperty("winY", "20"));
        return new Point(x, y);
    }

    public static void setWindowSize(Dimension size)
    {
        settings.setProperty("winWidth",Integer.toString(size.width));
        settings.setProperty("winHeight",Integer.toString(size.height));
    }

    public static Dimension getWindowSize()
    {
        // Without saved values the window size is 1024 by 768.
        int w = Integer.parseInt(settings.getProperty("winWidth", "1024"));
        int h = Integer.parseInt(settings.getProperty("winHeight", "768"));
        return new Dimension(w, h);
    }

    public static void setLastExportDir(String dir)
    {
        settings.setProperty("lastExportDir",dir);
    }

    public static void setLastExportFilename(String fil)
    {
        settings.setProperty("lastExportFilename",fil);
    }

    public static String getLastExportDir()
    {
        return settings.getProperty("lastExportDir","");
    }
    
    public static String getLastExportFilename()
    {
        return settings.getProperty("lastExportFilename","");
    }
    
    /**
     * Writes every key in the table under the given header comment to configPath; an IOException
     * is printed to standard error and not rethrown, so callers get no sign of a failed save.
     */
    public static void save() {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(configPath);
            settings.store(fos, "TalroTix properties");
            fos.close();
        }catch (IOException ioe)
        {
            System.err.println( "Error saving configuration file "+configPath+" : "+ioe.toString());
        } finally {
            if (fos != null) try { fos.close(); } catch (IOException e) { }
        }
    }
    
}
