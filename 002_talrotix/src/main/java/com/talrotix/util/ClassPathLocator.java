package com.talrotix.util;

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
			if (lcJar.endsWith(archiveName)) {
				// Matching is case-insensitive. The name plus one separator is cut, so
				// "lib/app.jar" with "app.jar" gives "lib". Returns null if nothing matches.
				return jar.substring(0, jar.length() - archiveName.length() - 1);
			}
		}

		return null;
   	}
}
