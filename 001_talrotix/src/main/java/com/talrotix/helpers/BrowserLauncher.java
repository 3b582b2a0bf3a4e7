package com.talrotix.helpers;

import java.io.IOException;

public class BrowserLauncher {

    private BrowserLauncher() {}

    /**
     * A browser the user configured takes priority over detection by operating system. Returns
     * false when "os.name" is missing.
     */
    public static boolean open(String url) throws IOException
    {
        // If the user has set a specific browser, use it
        if (AppConfig.isUseBrowser())
            return launch(AppConfig.getBrowser(), url);

        String osName = System.getProperty("os.name");
        if (osName == null)
            return false;
        if (osName.equals("Mac OS X")) {
            // The browser name is empty, so the command becomes "/usr/bin/open" plus the URL. The
            // system then picks the handler.
            return launch("", url);
        }
        else if (osName.startsWith("Windows")) {
            return launch("c:\\Program Files\\Internet Explorer\\iexplore.exe", url);
        } // Consider all others should fit Unix
        return launch("mozilla", url);
    }
    
    public static boolean launch(String browser, String url) throws IOException
    {
        // Get the operating system name.
        String osName = System.getProperty("os.name");
        if (osName == null)
            return false;

        Runtime rt = Runtime.getRuntime();
        if (osName.equals("Mac OS X")) {
            rt.exec("/usr/bin/open "+browser+" "+url);
        } else if (osName.startsWith("Windows")) {
            // quote the URL so that it may contain spaces
            String quoteChar = "\"";
            String slash = "";
            // The '9' must come after the first character. For example, "Windows 98" gets the
            // command.com prefix and "Windows XP" does not.
            if (osName.indexOf('9') > 0)
                slash="command.com/c ";
            rt.exec(slash+browser+" " + quoteChar + url + quoteChar);
        } else {
            // Assume UNIX
            rt.exec(browser+" "+url);
        }
        // True only means the process was started. The method does not wait for it or check its
        // exit status.
        return true;
    }

}
