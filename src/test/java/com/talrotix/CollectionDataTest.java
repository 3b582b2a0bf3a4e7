package com.talrotix;

import static org.junit.Assert.assertEquals;

import com.talrotix.amazon.DVDRec;
import com.talrotix.data.DataStore;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

/** The rule under the loan reminders: only overdue loans are due. */
public class CollectionDataTest
{
    /** A record read from its stored form, loaned for the given days that many days ago. */
    private static DVDRec loaned(String title, String days, int daysAgo)
    {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -daysAgo);
        Element dvd = DocumentHelper.createElement("dvd").addAttribute("title", title);
        dvd.addElement("onloan").addAttribute("name", "Ann").addAttribute("days", days)
            .addAttribute("date", new SimpleDateFormat().format(c.getTime()));
        return new DVDRec(dvd);
    }

    @Test
    public void onlyOverdueLoansAreDue() throws Exception
    {
        AppHarness.prepareHome();
        DataStore store = DataStore.getInstance();
        store.saveRecord(loaned("Late", "7", 10));
        store.saveRecord(loaned("Early", "7", 3));
        store.saveRecord(loaned("Garbled", "x", 30));
        AppHarness.addRecord("Home", "H1");
        List due = store.getOverdueLoans();
        assertEquals(1, due.size());
        assertEquals("Late", due.get(0).toString());
        // the loan survives the data file
        store.loadRecords();
        assertEquals("Late", store.getOverdueLoans().get(0).toString());
    }
}
