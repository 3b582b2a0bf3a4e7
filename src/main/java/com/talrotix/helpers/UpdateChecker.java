/*
 * Sends the app version, JVM version and OS to the update server, parses the XML reply and acts on
 * it in a fixed order. An error element shows its text and ends the check; otherwise the texts of
 * all message elements share one dialog; then an updated_jar element, on Mac or Windows only,
 * opens UpdateDialog and clears upToDate. Network failures are logged and end the check quietly, a
 * reply that cannot be parsed shows a short failure dialog, and any other Throwable is logged.
 */
package com.talrotix.helpers;

import com.talrotix.MainFrame;
import com.talrotix.dialogs.UpdateDialog;
import com.talrotix.util.ClassPathLocator;
import com.talrotix.util.HttpFactory;
import com.talrotix.util.Logger;

import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * DESCRIPTION: asks the update server whether a newer version is available
 */
public final class UpdateChecker
{
    private Logger log = Logger.getLogger(UpdateChecker.class);

    /**
     * Starts true and becomes false only after an update dialog is shown; callers read it after
     * checkForUpdates returns.
     */
    public boolean upToDate = true;

    public final void checkForUpdates()
    {
        Properties props = System.getProperties();
        try
        {
            StringBuffer sb = new StringBuffer("http://updates.example/updatecheck.php");

            sb.append("?version=" + "3.7.1");
            sb.append("&jvm=" + props.getProperty("java.runtime.version"));
            // os.name is URL-encoded because it can contain spaces: "Mac OS X" becomes "Mac+OS+X".
            sb.append("&osname=" + URLEncoder.encode(props.getProperty("os.name"),"UTF-8"));
            sb.append("&osver=" + props.getProperty("os.version"));
            log.info("Checking for update: " + sb.toString());

            HttpClient httpClient = HttpFactory.createHttpClient();
            GetMethod method = HttpFactory.createGetMethod(sb.toString());

            // Receiving the XML file Error handling...
            try
            {
                // The HTTP status is not examined; whatever body comes back goes to the XML
                // parser, so an error page ends in the parse-failure dialog.
                httpClient.executeMethod(method);
            }
            catch (Exception e0)
            {
                // log the problem and give up
                log.warn("Timeout or I/O error checking for updatecheck result: " + e0.toString());
                return;
            }

            // Determine what we received...
            String response = method.getResponseBodyAsString();
            // The body is already held as a string, so the connection can be released before
            // parsing.
            method.releaseConnection();

            // OK, now is it actually an XML document?
            Document document = null;
            try
            {
                SAXReader reader = new SAXReader();
                // External entities and DTDs resolve to empty input, so the response never makes
                // the parser read a local file or URL.
                reader.setEntityResolver(new EntityResolver()
                {
                    public InputSource resolveEntity(String publicId, String systemId)
                    {
                        return new InputSource(new StringReader(""));
                    }
                });
                document = reader.read(new StringReader(response));
                // We couldn't get an XML document out of it.
                if (document == null)
                    return;
            }
            catch (DocumentException e)
            {
                JOptionPane.showMessageDialog(MainFrame.getFrame(), "Update checker failed",
                    "Message", JOptionPane.INFORMATION_MESSAGE);
                log.error("Parsing updatecheck xml", e);
                return;
            }

            /* Document contains an error message? */
            Element errorMessage = (Element) document.selectSingleNode("//error");
            // An error stops the check before any messages or update are handled.
            if (errorMessage != null)
            {
                JOptionPane.showMessageDialog(MainFrame.getFrame(), errorMessage.getText(),
                    "Message", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            Node message = document.selectSingleNode("//message");

            /* Document contains an informational message? */
            List messageList = document.selectNodes("//message");
            // All messages appear in one dialog, one line per element; two message elements give
            // two lines.
            if (messageList != null && messageList.size() > 0)
            {
                ArrayList dialogMessages = new ArrayList();
                for (int i = 0; i < messageList.size(); i++)
                {
                    message = (Node) messageList.get(i);
                    dialogMessages.add(((Element) message).getText());
                }

                String[] array = (String[]) dialogMessages.toArray(new String[dialogMessages.size()]);
                JOptionPane.showMessageDialog(MainFrame.getFrame(), array, "Message",
                    JOptionPane.INFORMATION_MESSAGE);
            }
            
            
            /* Document contains an update? */
            Element jar = (Element) document.selectSingleNode("//updated_jar");
            if (jar != null)
            {
                // On other systems an offered update is ignored and upToDate stays true.
                if (Setup.isMacOs || Setup.isWindows)
                {
                    // The located path is used only to confirm that the jar is present.
                    String path = ClassPathLocator.findClasspathRoot("TalroTix_guarded.jar");
                    if (path == null)
                    {
                        log.error("unable to locate TalroTix_guarded.jar - update not performed");
                    }
                    else
                    {
                        String downloadURL = jar.attributeValue("url");
                        String fileName = jar.attributeValue("filename");
                        String version = jar.attributeValue("version");
                        // A missing desc child makes element() return null, so this line throws;
                        // the outer catch logs it and no dialog appears.
                        String desc = jar.element("desc").getText();
    
                        UpdateDialog ud = new UpdateDialog(MainFrame.getFrame(), false,
                            downloadURL, fileName, desc);
    
                        ud.show();
                        // Cleared only after the dialog is shown, so a failure to locate the jar
                        // leaves upToDate true.
                        this.upToDate = false;
                    }
                }
            }
        }

        catch (Throwable e)
        {
            // Catching Throwable keeps any failure from reaching the caller; it is only logged.
            log.error("General exception checking for updates", e);
        }
    }

}
