/*
 * Asks a remote update service about this release and acts on its XML reply. checkForUpdates
 * builds a GET query from the stored update type and the JVM and OS system properties, then parses
 * the response with dom4j. An error element ends the check, a message element is shown in a modal
 * dialog, and an updated_jar element opens an update dialog on Mac or Windows. Every failure is
 * logged and swallowed, so callers never see an exception.
 */
package com.talrotix.helpers;

import com.talrotix.dialogs.MessageDialog;
import com.talrotix.dialogs.UpdateDialog;
import com.talrotix.util.AppLogger;
import com.talrotix.util.BugReporter;
import com.talrotix.util.HttpFactory;

import java.io.StringReader;
import java.net.URLEncoder;
import java.util.Properties;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * This class asks our webserver whether our software is up to date.
 * The request sends information such as:
 *
 * (1) What version of the software do I have?
 * (2) What type of update check is this?
 * (3) Which JVM and operating system are running?
 *
 */
public class UpdateChecker {

    private static final AppLogger log = AppLogger.forClass(UpdateChecker.class);

    /**
     * Appended to the query as the type parameter exactly as given, without URL encoding.
     */
    private String updateType;

    public UpdateChecker(String type) {
        updateType = type;
    }    
    
    public void checkForUpdates() {
        Properties systemProps  = System.getProperties();
        try {
            StringBuffer url = new StringBuffer("http://www.vendor.example/updatecheck.php");
            url.append("?version=2.3.5");
            url.append("&type="+updateType);
            url.append("&jvm="+systemProps.getProperty("java.runtime.version"));
            // os.name is URL-encoded because it can contain spaces, for example "Mac OS X" becomes
            // "Mac+OS+X"; the other values are appended unencoded.
            url.append("&osname="+URLEncoder.encode(systemProps.getProperty("os.name"),"UTF-8"));
            url.append("&osver="+systemProps.getProperty("os.version"));

            log.info("Checking for update: " + url.toString());
            HttpClient client = HttpFactory.createClient();
            GetMethod method = HttpFactory.createGetMethod(url.toString());

            // A timeout or I/O failure here only logs a warning and returns, so no dialog appears
            // when the service is unreachable.
            try {
                client.executeMethod(method);
            }
            catch (Exception ex) {
                log.warn("Timeout or I/O error checking for updates: " + ex.toString());
                return;
            }
            // The body is read into a string before the connection is released, because the
            // response stream is no longer usable afterwards.
            String xml = method.getResponseBodyAsString();

            // done with the connection
            method.releaseConnection();

            Document doc = null;
            try {
                SAXReader reader = new SAXReader();
                // Every external entity or DTD reference resolves to empty input, so parsing the
                // reply fetches nothing further over the network.
                reader.setEntityResolver(new EntityResolver() {
                    public InputSource resolveEntity(String publicId, String systemId) {
                        return new InputSource(new StringReader(""));
                    }
                });
                doc = reader.read(new StringReader(xml));
                if (doc == null)
                    return;
                log.info("Update check returned: " + doc.asXML());
            } catch (DocumentException de) {
                log.errorWithThrowable("Parsing updatecheck xml", de);
                return;
            }

            // check for errors
            Element error = (Element) doc.selectSingleNode("//error");
            // An error element is printed to standard output and stops processing, so message and
            // update elements in the same reply are ignored.
            if (error != null) {
                System.out.println(error.getStringValue());
                return;
            }

            // check for messages
            Element message = (Element) doc.selectSingleNode("//message");
            if (message != null) {
                String smsg = message.getStringValue();
                // The dialog is modal, so the update check below waits until the user closes it.
                MessageDialog mDiag = new MessageDialog(AppSetup.mainFrame, true, smsg);
                mDiag.show();
            }

            // check for a new guarded jar version
            Element jarVersion = (Element) doc.selectSingleNode("//updated_jar");
            if (jarVersion != null) {
                // The update dialog appears only on Mac or Windows and only when
                // TalroTix_guarded.jar's directory is found on the classpath; a missing desc child
                // throws, which the outer catch logs.
                if (AppSetup.isMac || AppSetup.isWindows) {
                    String dir = BugReporter.findClasspathDir("TalroTix_guarded.jar");
                    if (dir == null) return;
                    String href = jarVersion.attributeValue("url");
                    String filename = jarVersion.attributeValue("filename");
                    String version  = jarVersion.attributeValue("version");
                    String text     = jarVersion.element("desc").getText();

                    UpdateDialog updLib = new UpdateDialog(AppSetup.mainFrame, false, href, filename, version, text);
                    updLib.show();
                }
            }
        }
        catch (Throwable t) {
            log.errorWithThrowable("General exception checking for updates", t);
        }
        return;
    }

}
