/*
 * Checks ReportDataSource, which walks a list of DVDRec records and answers report field lookups
 * by name. It also checks DataStore.filterRecords, which keeps only titled records and sorts them
 * by a comma-separated list of fields. The field helper wraps a name in a JRDesignField because
 * getFieldValue takes a field object.
 */
package com.talrotix.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrotix.AppHarness;
import com.talrotix.amazon.DVDRec;
import com.talrotix.data.DataStore;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.sf.jasperreports.engine.design.JRDesignField;

import org.junit.Test;

public class ReportDataSourceTest
{
    private static Object field(ReportDataSource source, String name) throws Exception
    {
        JRDesignField f = new JRDesignField();
        f.setName(name);
        return source.getFieldValue(f);
    }

    @Test
    public void fieldsAreReadFromTheCurrentRecord() throws Exception
    {
        DVDRec rec = new DVDRec();
        rec.setTitle("Alien");
        rec.setAnamorphic(true);
        rec.setAudio("DTS, Dolby Digital 5.1");
        rec.setRating("R");
        rec.setDiscs("2");
        rec.setRuntime("117");
        rec.setCost("$12.99");
        ReportDataSource source = new ReportDataSource(Arrays.asList(rec));
        // next must be called before any field is read; here it moves onto the only record.
        assertTrue(source.next());
        assertEquals("Alien", field(source, "title"));
        // The audio string is split so that each format appears under its own field, and a format
        // that is absent, such as dd61, gives an empty string.
        assertEquals("DTS", field(source, "dts"));
        assertEquals("Dolby Digital 5.1", field(source, "dd51"));
        assertEquals("", field(source, "dd61"));
        // The features text is built from the anamorphic flag (16x9), the audio codes, the rating,
        // the discs and the runtime, each followed by a space.
        assertEquals("16x9 DD5.1 DTS Rated:R Discs:2 run:117 ", field(source, "features"));
        // An unset genre is reported as Unknown.
        assertEquals("Unknown", field(source, "genre"));
        // The "$12.99" text is parsed to the Double 12.99.
        assertEquals(12.99, (Double) field(source, "cost"), 0.001);
        // An unknown field name returns an empty string rather than throwing.
        assertEquals("", field(source, "no_such_field"));
        // After the only record, next returns false; an empty list returns false at once.
        assertFalse(source.next());
        assertFalse(new ReportDataSource(Collections.emptyList()).next());
    }

    private static DVDRec rec(String title, String genre, String location)
    {
        DVDRec rec = new DVDRec();
        rec.setTitle(title);
        rec.setGenre(genre);
        rec.setLocation(location);
        return rec;
    }

    @Test
    public void reportOrdersSortTheTitledRecords() throws Exception
    {
        AppHarness.prepareHome();
        List all = Arrays.asList(rec("Brazil", "Drama", "A"), rec("Alien", "Horror", "B"),
            rec("Casablanca", "Drama", "B"), rec("", "Drama", "A"));
        DataStore db = DataStore.getInstance();
        // The record with an empty title is dropped from every ordering.
        assertEquals("[Alien, Brazil, Casablanca]", titles(db.filterRecords(all, "title")));
        // Genre first puts Drama (Brazil, Casablanca) before Horror (Alien).
        assertEquals("[Brazil, Casablanca, Alien]", titles(db.filterRecords(all, "genre,title")));
        // Location A holds only Brazil once the blank title is dropped, and location B holds Alien
        // and Casablanca in title order.
        assertEquals("[Brazil, Alien, Casablanca]", titles(db.filterRecords(all, "location,title")));
    }

    private static String titles(List records)
    {
        StringBuilder b = new StringBuilder();
        for (Object r : records)
            b.append(b.length() == 0 ? "" : ", ").append(((DVDRec) r).getTitle());
        return "[" + b + "]";
    }
}
