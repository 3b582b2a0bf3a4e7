/*
 * Sends the activity log together with an email address to the bug-report service as a multipart
 * upload, and checks whether that log contains error entries. hasErrorEntries reads the log line
 * by line, and findClasspathDir passes its lookup on to ClassPathLocator.
 */
package com.talrotix.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.MultipartPostMethod;

import com.talrotix.helpers.AppSettings;

/**
 * Bug buster.
 */
public class BugReporter {

    public void submitBugReport(String email) {
        try {
            HttpClient client = HttpFactory.createHttpClient();
            String baseUrl = "http://www.titlecatalog.example/services/bugbuster.php";
            MultipartPostMethod postMethod = new MultipartPostMethod(baseUrl);
            postMethod.addParameter("email", email);
            // The log file itself is attached as a file part named activity.log.
            postMethod.addParameter("activity.log", new File(AppSettings.getDataDir() + "/activity.log"));
            client.executeMethod(postMethod);
            postMethod.releaseConnection();
        }
        catch (Exception ex) {
            // Failures are only printed to standard error; the caller gets no sign that the report
            // was not sent.
            ex.printStackTrace();
        }
    }

    public static boolean hasErrorEntries() {
        BufferedReader rd = null;
        try {
            File logFile = new File(AppSettings.getDataDir() + "/activity.log");

            // log files larger than 100K are not scanned
            if (logFile.length() > 100000)
                return false;

            rd = new BufferedReader(new FileReader(logFile));
            String line = null;
            while (null != (line = rd.readLine())) {
                // A line counts if it contains "[ERROR]" anywhere, and the scan stops at the first
                // such line.
                if (line.indexOf("[ERROR]") != -1)
                    return true;
            }
        }
        catch (Exception ex) {
            System.err.println(ex.toString());
            return false;
        }
        finally {
            if (null != rd)
                try { rd.close(); } catch (Exception ex) {}
        }
        return false;
    }

    public static String findClasspathDir(String fname) {
        return ClassPathLocator.findClasspathRoot(fname);
    }
}
