/*
 * Talks to the title web service and handles the XML around it. fetchTitles posts lists of ASINs
 * and IMDb ids, passes the reply to gunzipToString when the server sends gzip, and parses the
 * result into a dom4j Document. decodeNumericEntities turns decimal character references back into
 * characters. exportXml writes every title held by a DVDDataAgent to talrotix.xml in the data
 * directory, leaving out the child elements it is told to drop.
 */
package com.talrotix.util;

import com.talrotix.ColoredItem;
import com.talrotix.amazon.DvdItem;
import com.talrotix.data.DVDDataAgent;
import com.talrotix.helpers.AppConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.swing.JOptionPane;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Service (helper) class to encapsulate code that talks to the title web service.
 */
public class XmlService {
    public static AppLogger log = AppLogger.forClass(XmlService.class);

    /**
     * Looks up data for the list of titles (may be asins and/or imdb numbers).  Returns null if no document
     * was parsed from the response.
     */
    public static Document fetchTitles(String azTitles, String dvdIds)
            throws DocumentException, MalformedURLException, IOException {
        final String baseUrl = "http://www.titlecatalog.example/services/fetch_titles.php";
        HttpClient httpClient = HttpFactory.createClient();

        PostMethod post = HttpFactory.createPostMethod(baseUrl);
        // The service receives the client version, a request for compression, the Amazon locale
        // number and both id lists as form parameters.
        post.addParameter("ver", "2.3.5");
        post.addParameter("compress", "yes");
        post.addParameter("azloc", Integer.toString(AppConfig.getAmazonLocale()));
        post.addParameter("asinlist", azTitles);
        post.addParameter("imdblist", dvdIds);

        httpClient.executeMethod(post);

        String res = "";

        Header header = post.getResponseHeader("Content-Type");
        log.debug("result type is " + header.getValue());
        // The body is unzipped only when Content-Type is exactly application/x-gzip; any other
        // type is read as a plain string.
        if (header.getValue().equals("application/x-gzip")) {
            log.debug("received compressed data");
            res = gunzipToString(post.getResponseBody());
        } else {
            res = post.getResponseBodyAsString();
        }
        post.releaseConnection();

        SAXReader reader = new SAXReader();
        // Every external entity, such as a DTD named in a DOCTYPE, resolves to empty input, so
        // parsing does not fetch it over the network.
        reader.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        Document doc = null;
        try {
            StringReader strReader = new StringReader(res);

            doc = reader.read(strReader);
            if (null == doc) {
                log.error("No document returned from QuickAddService");
                return null;
            }
        }
        catch (DocumentException ex) {
            log.errorWithThrowable("Parsing shared upload xml", ex);
            throw ex;
        }
        return doc;
    }

    /**
     * Returns a string containing the decompressed byte array.
     */
    public static String gunzipToString(byte[] data)
            throws IOException {
        int bufsize = 5000;
        // The output buffer starts at four times the compressed size, for example 4000 bytes for a
        // 1000-byte input, and grows if the text expands further.
        ByteArrayOutputStream strBuf = new ByteArrayOutputStream(data.length * 4);

        byte[] buf = new byte[bufsize];
        GZIPInputStream gzipInputStream =
                new GZIPInputStream(new ByteArrayInputStream(data));
        int gzipCount = 0;
        // Reads chunks of at most 5000 bytes; read returns -1 at the end of the stream, which ends
        // the loop.
        while ((gzipCount = gzipInputStream.read(buf)) > 0) {
            strBuf.write(buf, 0, gzipCount);
        }
        gzipInputStream.close();
        // The decompressed bytes are decoded as UTF-8.
        return strBuf.toString("UTF-8");
    }

    /**
     * Convert numeric entities such as &amp;#39; to their character equivalents.
     */
    public static String decodeNumericEntities(final String data) {
        try {
            // A string without "&#" is returned as the same object, with no copy made.
            if (data.indexOf("&#") == -1)
                return data;
            StringBuffer buf = new StringBuffer(data);
            int newp = 0;
            // Each pass replaces the first reference left in buf, so the loop ends once none
            // remain.
            while (true) {
                newp = buf.indexOf("&#");
                if (newp == -1)
                    break;

                //
                // Find the terminating semicolon
                //
                boolean found = false;
                // The semicolon must lie within six characters of the ampersand, which allows at
                // most four digits. For "a&#39;b" the reference starts at 1 and the semicolon is
                // at offset 4. The digits "39" are parsed in decimal, and positions 1 to 5 are
                // replaced by that one character, giving "a'b".
                for (int i = 0; i < 7; i++)
                    if (buf.charAt(newp + i) == ';') {
                        buf.replace(newp, newp + i + 1, Character.toString((char) Integer.parseInt(buf.substring(newp + 2, newp + i))));
                        found = true;
                        break;
                    }
                // no terminating semicolon: treat as malformed
                if (!found)
                    return data;
            }
            return buf.toString();
        }
        catch (Exception ex) {
            return data;
        }
    }

    /**
     * Exports the current titles to xml.
     */
    public static void exportXml(DVDDataAgent agent, String[] excludeElements) {
        PrintWriter pw = null;
        try {
            // Each export overwrites this file completely.
            File outputFile = new File(AppConfig.getDataDir() + "/talrotix.xml");
            pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(outputFile), "ISO-8859-1"));
            if (null == pw) {
                JOptionPane.showMessageDialog(null, "Unable to write to " + outputFile.getAbsolutePath());
                return;
            }
            Document document = DocumentHelper.createDocument();
            OutputFormat format = OutputFormat.createPrettyPrint();
            format.setEncoding("ISO-8859-1");
            XMLWriter xw = new XMLWriter(pw, format);
            // The in-memory root only collects the dvd elements and is not written itself; the XML
            // declaration and the dvdlist wrapper are printed by hand around the elements.
            Element root = document.addElement("root");
            pw.println("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<dvdlist>");

            List titles = agent.getAllDvds();
            for (int i = 0; i < titles.size(); i++) {
                Element outerEle = root.addElement("dvd");
                // Each entry from getAllDvds must be a ColoredItem wrapping a DvdItem; anything
                // else throws ClassCastException, which ends the export through the catch below.
                DvdItem uexdvd = (DvdItem) ((ColoredItem) titles.get(i)).getValue();
                uexdvd.writeXml(outerEle);
                for (int exclNum = 0; exclNum < excludeElements.length; exclNum++) {
                    // element returns only the first child with that name, so later copies of a
                    // repeated excluded element are kept.
                    Element exclEle = outerEle.element(excludeElements[exclNum]);
                    if (null != exclEle)
                        outerEle.remove(exclEle);
                }
                xw.write(outerEle);
            }
            // Flushed before the closing tag is printed, so the dvd elements reach pw ahead of it.
            xw.flush();
            pw.println("</dvdlist>");
            xw.close();
            pw.close();
        }
        catch (Exception ex) {
            // Failures are only logged; the user sees no message, and a partly written file may
            // remain.
            log.errorWithThrowable("Unable to create XML export", ex);
        }
        finally {
            if (pw != null)
                pw.close();
        }
        return;
    }

}
