/*
 * Runs startup work on a low-priority thread that its constructor starts. After a five-second
 * pause it loads the home panel page and lists the DVD data agent's entries in a dialog. It then
 * loads messages.xml from the data directory, or creates it if it cannot be read. Once a minute it
 * walks the schedule elements and runs a ScheduledAction update check for each one whose last date
 * plus its frequency in days is already past, then writes the new date back. The date format and
 * calendar are static and shared.
 */
package com.talrotix;

import com.talrotix.amazon.DvdItem;
import com.talrotix.data.DVDDataAgent;
import com.talrotix.dialogs.MessageDialog;
import com.talrotix.helpers.AppConfig;
import com.talrotix.helpers.AppSetup;
import com.talrotix.helpers.ScheduledAction;
import com.talrotix.panels.HomePanel;
import com.talrotix.util.AppLogger;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class UpdateChecker extends Thread
{
    public UpdateChecker()
    {
        start();
    }
    
    /** repetitive message processor */
    public void run()
    {
        setPriority(Thread.MIN_PRIORITY);
        // wait a few seconds before the first check,
        // then check at minute intervals
        try { sleep(1000 * 5); } catch (InterruptedException e) { }

        // update the home panel
        updateHomePanel();

        // now check for DVDs on loan that are due to be returned
        java.util.List dues = DVDDataAgent.getInstance().getDvdList();
        // Each list entry is a ColoredItem wrapping a DvdItem. An empty list shows no dialog;
        // otherwise the dialog has one line per entry with the title and the loan name.
        if (dues.size() > 0)
        {
            // notify user
            String s = new String("The following DVDs are due:\n");
            for (int i = 0; i < dues.size(); i++)
            {
            	ColoredItem item = (ColoredItem)dues.get(i);
                DvdItem dvd = (DvdItem)item.getValue();
                s = s + dvd.getTitle() + 
                	" -- loaned to " + dvd.getLoanName() + "\n";
            }
            new MessageDialog(AppSetup.mainFrame, true, s).show();
        }
        
        File messageFile = 
            new File(AppConfig.getDataDir() + "/messages.xml");
        Document doc = null;
        SAXReader reader = new SAXReader();
        // do not resolve external entities
        try {
            // Turning both features off keeps the parser from loading external entities named in
            // the file. A parser that rejects these features keeps its defaults.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException ex) {
            // parser without support for these features
        }
        try {
            FileReader r = new FileReader(messageFile);
            try {
                doc = reader.read(r);
            } finally {
                r.close();
            }
        }
        catch (DocumentException ex)
        {
            // A file that exists but does not parse ends the thread here, so no scheduled check
            // runs in this session.
            log.errorWithThrowable("loading messages.xml", ex);
            return;
        } 
        catch (IOException ex)
        {
            // create a default document
            doc = DocumentHelper.createDocument();
            Element node = 
                doc.addElement("root").addElement("schedule");
            node.addAttribute("name", "updatecheck");
            node.addAttribute("frequency", "1");
            node.addAttribute("interval", "day");
            // compute a present date, and shift back two days
            calendar.setTime(new Date());
            calendar.add(Calendar.DAY_OF_YEAR, -2);
            Date d = calendar.getTime();
            node.addAttribute("last", dateFormat.format(d));

            // write the document
            saveMessages(doc);
        }

        try {
            while(true)
            {
                // get schedule element
                Date today = new Date();
                // A schedule element missing any of the four attributes throws on getStringValue;
                // the outer catch logs it and the thread ends.
                List elms = doc.selectNodes("/root/schedule");
                for (int i = 0; i < elms.size(); i++) {
                    Element n = (Element)elms.get(i);
                    String name = n.attribute("name").getStringValue();
                    String freq = n.attribute("frequency").getStringValue();
                    String intv = n.attribute("interval").getStringValue();
                    String last = n.attribute("last").getStringValue();

                    Date startDate = null;
                    try {
                        // last must use the same default SimpleDateFormat pattern that this code
                        // writes. A parse or number failure deletes the file, so the next run of
                        // this thread rebuilds the default schedule.
                        startDate = dateFormat.parse(last);
                        int ndays = Integer.parseInt(freq);
                        calendar.setTime(startDate);
                        calendar.add(Calendar.DAY_OF_YEAR, ndays);
                    } catch (Exception ee) {
                        // bad <schedule> element
                        messageFile.delete();
                        return;
                    }

                    // Example: last two days ago with frequency 1 gives a due date of yesterday,
                    // so the check runs. Last an hour ago gives a due date about 23 hours ahead,
                    // so it is skipped. Because last then becomes now, the next check comes
                    // frequency days later.
                    if (calendar.getTime().before(today)) {
                        new ScheduledAction(name).checkForUpdates();
                        n.attribute("last").setValue(dateFormat.format(today));
                        // If saving fails the error is only logged. The document in memory already
                        // holds the new date, so the check still does not repeat every minute.
                        saveMessages(doc);
                    }
                }

                // wait for a minute
                sleep(1000 * 60);
            }
        } catch (Exception ee) {
            log.errorWithThrowable("unexpected exception", ee);
        }
    }

    /**
     * Builds a query from the app version, the URL-encoded OS name, the OS version and the Amazon
     * locale, and passes the URL text to the home panel. Any failure is only logged, and the
     * startup work goes on.
     */
    private void updateHomePanel() {
        // call the URL
        try {
            Properties sysProps = System.getProperties();
            StringBuffer urlBuf = 
                new StringBuffer("http://www.movie-shelf.example/home.php");
            urlBuf.append("?appver=2.3.5");
            urlBuf.append("&os=" + 
                URLEncoder.encode(sysProps.getProperty("os.name"), "UTF-8"));
            urlBuf.append("&osver=" + sysProps.getProperty("os.version"));
            urlBuf.append("&azlocale=" + AppConfig.getAmazonLocale());

            URL url = new URL(urlBuf.toString());
            HomePanel.getInstance().loadHomePage(url.toExternalForm());
        } catch (Exception e) {
            log.errorWithThrowable("Updating Home panel", e);
        }

    }
    
    /**
     * Rewrites all of messages.xml with pretty-printing. The writer is closed in finally, so the
     * file handle is released even when writing fails.
     */
    private void saveMessages(Document mdoc) {
        try {
            OutputFormat format = OutputFormat.createPrettyPrint();
            FileWriter w = new FileWriter(AppConfig.getDataDir() +
                "/messages.xml");
            XMLWriter writer = new XMLWriter(w, format);
            try {
                writer.write(mdoc);
            } finally {
                writer.close();
            }
        } catch (java.io.IOException e) {
            log.errorWithThrowable("Saving messages.xml", e);
        }
    }
    
    private AppLogger log;
    {
        log = AppLogger.forClass(UpdateChecker.class);
    }

    private static SimpleDateFormat dateFormat = new SimpleDateFormat();
    private static Calendar calendar = Calendar.getInstance();
}
