/*
 * Finds the first class-path entry whose name, ignoring case, is the given archive, and returns
 * its directory, "." for a bare name, or null.
 */
package com.talrotix.util;

import java.io.File;
import java.util.StringTokenizer;

public final class ClassPathLocator {

    public static String findClasspathRoot(String archiveName) {

		String classPath = System.getProperty("java.class.path");
		String pathSep   = System.getProperty("path.separator");
		StringTokenizer jars = new StringTokenizer(classPath, pathSep);

		archiveName = archiveName.toLowerCase();
		while (jars.hasMoreElements()) {
			String jar = (String) jars.nextElement();
			String lcJar = jar.toLowerCase();
			int cut = lcJar.length() - archiveName.length();
			// For "lib/App.jar" and "app.jar", cut is 4 and "lib" is returned; "myapp.jar" is
			// rejected.
			if (lcJar.endsWith(archiveName) && (cut == 0 || lcJar.charAt(cut - 1) == '/'
					|| lcJar.charAt(cut - 1) == File.separatorChar)) {
				return cut == 0 ? "." : jar.substring(0, cut - 1);
			}
		}

		return null;
   	}
}
