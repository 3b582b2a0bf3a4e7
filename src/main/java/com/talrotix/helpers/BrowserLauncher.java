/*
 * Opens a URL in a browser by starting an external process: openUrl picks the command, either the
 * configured browser or a per-OS default, and runBrowser builds that platform's command line and
 * runs it.
 */
package com.talrotix.helpers;

import java.io.IOException;

public final class BrowserLauncher {

	private BrowserLauncher() {
		super();
	}

	public static boolean openUrl(String url) throws IOException {
		if (AppSettings.isUseBrowser()) {
			return runBrowser(AppSettings.getBrowser(), url);
		}
		String os = System.getProperty("os.name");
		if (os == null) {
			return false;
		}
		if (os.equals("Mac OS X")) {
			return runBrowser("", url);
		}
		if (os.startsWith("Windows")) {
			return runBrowser("c:\\Program Files\\Internet Explorer\\iexplore.exe", url);
		}
		return runBrowser("mozilla", url);
	}

	private static boolean runBrowser(String browser, String url) throws IOException {
		String os = System.getProperty("os.name");
		if (os == null) {
			return false;
		}
		Runtime runtime = Runtime.getRuntime();
		if (os.equals("Mac OS X")) {
			runtime.exec("/usr/bin/open " + browser + " " + url);
		} else if (os.startsWith("Windows")) {
			String prefix = "";
			// E.g. "Windows 98" has '9' at index 8, so the command runs through command.com.
			if (os.indexOf('9') > 0) {
				prefix = "command.com/c ";
			}
			runtime.exec(prefix + browser + " \"" + url + "\"");
		} else {
			runtime.exec(browser + " " + url);
		}
		return true;
	}
}
