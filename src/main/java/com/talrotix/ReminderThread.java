/*
 * Background thread that starts itself on construction, waits five seconds, and shows a dialog
 * listing overdue loans if there are any. It then loads messages.xml from the data directory, or
 * creates a default file with a daily "updatecheck" schedule if reading fails with an IOException.
 * After that it loops forever at one-minute intervals: any schedule entry whose "last" time plus
 * its frequency in days is already past triggers an update check, and the new time is written
 * straight back to the file. The thread stops only when the file cannot be parsed, when an entry's
 * date or number is malformed, or on any other exception.
 */
package com.talrotix;

import com.talrotix.amazon.DVDRec;
import com.talrotix.data.DataStore;
import com.talrotix.dialogs.MessageDialog;
import com.talrotix.helpers.AppSettings;
import com.talrotix.helpers.UpdateChecker;
import com.talrotix.util.Logger;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public final class ReminderThread extends Thread
{
    /**
     * Default-pattern formatter used both to write and to parse "last", so stored dates must be in
     * this same format. It is static, so all instances share it.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat();
    private static Calendar calendar = Calendar.getInstance();
    private Logger log;

    public ReminderThread()
    {
        log = Logger.getLogger(ReminderThread.class);
        // Starting in the constructor means creating the object is enough to run it.
        start();
    }

    public void run()
    {
        Date date;
        String message;
        setPriority(Thread.MIN_PRIORITY);
        try
        {
            // An interrupt during this delay is ignored, and the reminder check goes ahead anyway.
            sleep(5000L);
        } catch(InterruptedException ie)
        {
        }
        List list;
        // Each element is a ListItem whose value is the loaned DVDRec, and each becomes one "title
        // -- loaned to name" line.
        if((list = DataStore.getInstance().getOverdueLoans()).size() > 0)
        {
            message = new String("The following DVDs are due:\n");
            for(int j = 0; j < list.size(); j++)
            {
                ListItem listitem;
                DVDRec dvdRec = (DVDRec)(listitem = (ListItem)list.get(j)).getValue();
                message = message + dvdRec.getTitle() + " -- loaned to " + dvdRec.getLoanName() + "\n";
            }
            new MessageDialog(MainFrame.getFrame(), true, message).show();
        }
        File messageFile = new File((new StringBuilder()).append(AppSettings.getDataDir()).append("/messages.xml").toString());
        Document messageDoc = null;
        SAXReader saxReader = new SAXReader();
        // never resolve external entities
        saxReader.setEntityResolver(new EntityResolver()
        {
            public InputSource resolveEntity(String publicId, String systemId)
            {
                // Every external entity or DTD reference is resolved to an empty reader, so no
                // file or network lookup occurs.
                return new InputSource(new StringReader(""));
            }
        });
        FileReader fileReader = null;
        try
        {
            fileReader = new FileReader(messageFile);
            messageDoc = saxReader.read(fileReader);
            fileReader.close();
        }
        catch(DocumentException documentexception)
        {
        	// A file that exists but does not parse ends the thread here, before any schedule is
        	// checked.
        	log.error("loading messages.xml", documentexception);
            return;
        }
        catch(IOException ioexception)
        {
            Element schedule;
            (schedule = (messageDoc = DocumentHelper.createDocument()).addElement("root").addElement("schedule")).addAttribute("name", "updatecheck");
            schedule.addAttribute("frequency", "1");
            schedule.addAttribute("interval", "day");
            calendar.setTime(new Date());
            // Setting "last" two days back makes the new entry already due, since now minus 2 days
            // plus frequency 1 is yesterday, so the first loop pass runs the update check.
            calendar.add(Calendar.DAY_OF_YEAR, -2);
            date = calendar.getTime();
            schedule.addAttribute("last", dateFormat.format(date));
            saveMessages(messageDoc);
        }
        finally
        {
            if(fileReader != null)
            {
                try
                {
                    fileReader.close();
                }
                catch(IOException closeexception)
                {
                }
            }
        }
        try
        {
            do
            {
                Date date1 = new Date();
                // Re-selected on every pass, so changes made to the document by this loop are seen
                // next time.
                List taskList = messageDoc.selectNodes("/root/schedule");
                for(int i = 0; i < taskList.size(); i++)
                {
                    Element scheduleElement = (Element)taskList.get(i);
                    // dom4j returns null for a missing attribute, so an entry lacking any of these
                    // four ends the thread through the outer catch.
                    String taskName = scheduleElement.attribute("name").getStringValue();
                    String frequency = scheduleElement.attribute("frequency").getStringValue();
                    String interval = scheduleElement.attribute("interval").getStringValue();
                    String last = scheduleElement.attribute("last").getStringValue();
                    try
                    {
                        // The next due time is "last" plus frequency days.
                        date = dateFormat.parse(last);
                        int freq = Integer.parseInt(frequency);
                        calendar.setTime(date);
                        calendar.add(Calendar.DAY_OF_YEAR, freq);
                    }
                    catch(Exception exception)
                    {
                        // An unparseable date or frequency deletes the file and stops the thread,
                        // and the next start takes the IOException path to rebuild the defaults.
                        messageFile.delete();
                        return;
                    }
                    // Due only when the computed time is strictly earlier than this pass's
                    // timestamp.
                    if(calendar.getTime().before(date1))
                    {
                        new UpdateChecker().checkForUpdates();
                        // The new time is saved at once, so a restart does not run the same check
                        // again before the interval passes.
                        scheduleElement.attribute("last").setValue(dateFormat.format(date1));
                        saveMessages(messageDoc);
                    }
                }

                sleep(60000L);
            } while(true);
        }
        catch(Exception exception1)
        {
        	log.error("unexpected exception", exception1);
            return;
        }
    }

    /**
     * Rewrites the whole file pretty-printed. A write failure is only logged, and the in-memory
     * document keeps the change.
     */
    private void saveMessages(Document messageDoc)
    {
        FileWriter fileWriter = null;
        try
        {
            OutputFormat format = OutputFormat.createPrettyPrint();
            fileWriter = new FileWriter((new StringBuilder()).append(AppSettings.getDataDir()).append("/messages.xml").toString());
            XMLWriter xmlWriter = new XMLWriter(fileWriter, format);
            xmlWriter.write(messageDoc);
            xmlWriter.close();
        }
        catch(IOException e)
        {
        	log.error("Saving messages.xml", e);
        }
        finally
        {
            if(fileWriter != null)
            {
                try
                {
                    fileWriter.close();
                }
                catch(IOException closeexception)
                {
                }
            }
        }
    }

}
